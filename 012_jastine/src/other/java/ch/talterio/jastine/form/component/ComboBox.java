/*
 * A combo box for forms whose value is either the selected number, with numbers below 1 meaning no
 * value, or the selected text. Selection changes inside a form element are validated by the parent
 * and answered with commit or cancel. When the model is an ItemListModel, a leading empty item
 * with id 0 is kept in step with the nullable flag. Both setModel and setNullable drive this
 * through syncPending, which limits the work to moments when the model or the flag has changed.
 */
package ch.talterio.jastine.form.component;

import ch.talterio.jastine.ui.form.component.layout.LayoutElement;
import ch.talterio.jfw.model.ItemListModel;
import ch.talterio.jfw.model.ListItem;
import ch.talterio.jfw.swing.CommitHandler;
import ch.talterio.jfw.widgets.JfwComboBox;
import ch.talterio.jfw.widgets.JfwTextField;

import java.awt.Component;
import java.awt.Insets;
import java.awt.event.ItemEvent;

import javax.swing.ComboBoxModel;
import javax.swing.border.EmptyBorder;

public class ComboBox extends JfwComboBox implements LayoutElement {
    private boolean nullable = true;
    /**
     * Starts true so the first synchronization runs; it is reset only after an ItemListModel has
     * actually been adjusted.
     */
    private boolean syncPending = true;
    private static final String UI_CLASS_ID = "JstFormCompComboBoxUI";

    /**
     * Narrows the editor border to one pixel left and right; the cast requires the editor
     * component to be a JfwTextField.
     */
    public ComboBox() {
        ((JfwTextField) this.getEditor().getEditorComponent()).setBorder(new EmptyBorder(0, 1, 0, 1));
    }

    public String getUIClassID() {
        return "JstFormCompComboBoxUI";
    }

    public Object getValue() {
        if (this.isNumericValue()) {
            int number = this.getSelectedNumber();
            // A selected number of 0 or less yields null; 3 yields 3.0.
            return number < 1 ? null : new Double(number);
        } else {
            return this.getSelectedText();
        }
    }

    @Override
    public void itemStateChanged(ItemEvent event) {
        super.itemStateChanged(event);
        if (this.isDirty() && this.getParent() instanceof FormElement) {
            if (((FieldComponent) this.getParent()).validateInput()) {
                this.notifyCommit();
            } else {
                this.notifyCancel();
            }
        }

    }

    public boolean checkValid() {
        if (this.getParent() instanceof CommitHandler) {
            if (((CommitHandler) this.getParent()).checkValid()) {
                this.setDirty(false);
                return true;
            } else {
                return false;
            }
        } else {
            return true;
        }
    }

    @Override
    public void setModel(ComboBoxModel model) {
        super.setModel(model);
        // A new model is always synchronized with the nullable setting.
        this.syncPending = true;
        this.syncNullItem();
    }

    public void setNullable(boolean nullable) {
        // Only a real change marks a sync as pending, so passing the current value again leaves
        // the model alone.
        if (nullable != this.nullable) {
            this.syncPending = true;
        }

        this.nullable = nullable;
        this.syncNullItem();
    }

    // Adds or removes the empty leading item so the model matches the nullable setting.
    private void syncNullItem() {
        if (this.syncPending && this.getModel() instanceof ItemListModel) {
            ItemListModel model = (ItemListModel) this.getModel();
            if (this.isNullable()) {
                // Inserts only when the top is not already an id-0 item, so repeated syncs never
                // stack empty entries.
                if (model.getSize() == 0 || ((ListItem) model.getElementAt(0)).getId() != 0) {
                    model.insertItemAt(new ListItem(), 0);
                }
            } else if (model.getSize() > 0 && ((ListItem) model.getElementAt(0)).getId() == 0) {
                model.removeItemAt(0);
            }

            // For a model that is not an ItemListModel the flag stays set, so a later call tries
            // again.
            this.syncPending = false;
        }

    }

    public boolean isNullable() {
        return this.nullable;
    }

    public Component getChildAt(int index) {
        // Index 0 is the combo itself, index 1 its editor component or null, and from index 2 on
        // the Swing children shifted by two; an out-of-range index returns null.
        if (0 == index) {
            return this;
        } else if (1 == index) {
            return null == this.getEditor() ? null : this.getEditor().getEditorComponent();
        } else {
            try {
                return this.getComponent(index - 2);
            } catch (ArrayIndexOutOfBoundsException e) {
                return null;
            }
        }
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
