/*
 * A non-focusable drawing surface with absolute child positioning that supplies no form value and
 * always returns null.
 */
package ch.talterio.jastine.form.component;

import ch.talterio.jfw.swing.JfwCanvas;

public class Canvas extends JfwCanvas implements ch.talterio.jastine.form.item.FormComponent {
    public Canvas() {
        this.setFocusable(false);
        this.setLayout(null);
    }

    public Object getFormValue() {
        return null;
    }
}
