/*
 * A text panel acting as a form field that returns its inner text field's text as its value and
 * forwards validation, commit and cancel to a CommitHandler parent. The input verifier is set on
 * the inner text field rather than on the panel, so focus checks apply to the component that
 * receives typing.
 */
package ch.talterio.jastine.form.component;

import ch.talterio.jastine.ui.form.component.layout.LayoutElement;
import ch.talterio.jfw.swing.CommitHandler;
import ch.talterio.jfw.swing.JfwTextPanel;

import java.awt.Component;
import java.awt.Insets;

import javax.swing.InputVerifier;

public class TextField extends JfwTextPanel implements LayoutElement, CommitHandler {
    public Object getValue() {
        return this.getTextField().getText();
    }

    /**
     * A rejecting parent gives false and keeps the dirty flag, while an accepting parent clears
     * it; with no handler parent the result is true and the flag is untouched.
     */
    public boolean checkValid() {
        if (this.getParent() instanceof CommitHandler) {
            if (!((CommitHandler) this.getParent()).checkValid()) {
                return false;
            }

            this.setDirty(false);
        }

        return true;
    }

    public void notifyCommit() {
        if (this.getParent() instanceof CommitHandler) {
            ((CommitHandler) this.getParent()).notifyCommit();
        }

    }

    public void notifyCancel() {
        if (this.getParent() instanceof CommitHandler) {
            ((CommitHandler) this.getParent()).notifyCancel();
        }

    }

    public void setInputVerifier(InputVerifier verifier) {
        this.getTextField().setInputVerifier(verifier);
    }

    public InputVerifier getInputVerifier() {
        return this.getTextField().getInputVerifier();
    }

    public Component getChildAt(int index) {
        // Index 0 is the panel, index 1 its inner text field, and any other index gives null.
        return 0 == index ? this : (1 == index ? this.getTextField() : null);
    }

    public boolean isEditableElement() {
        return true;
    }

    public boolean isValidatable() {
        return true;
    }

    public boolean isLargeEnough(int width, int height) {
        return width >= 5 ? height >= 5 : false;
    }

    public Insets getMarginInsets() {
        return new Insets(0, 0, 0, 0);
    }
}
