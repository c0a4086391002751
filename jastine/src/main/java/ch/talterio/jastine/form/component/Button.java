/*
 * A non-focusable button for forms that reports its displayed text as its form value.
 */
package ch.talterio.jastine.form.component;

import ch.talterio.jfw.gui.JfwButton;

public class Button extends JfwButton implements ch.talterio.jastine.form.item.FormComponent {
    public Button() {
        this.setFocusable(false);
    }

    public Object getFormValue() {
        return this.getText();
    }
}
