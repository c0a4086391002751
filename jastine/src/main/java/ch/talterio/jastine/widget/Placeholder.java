/*
 * Reserves a rectangle on a form page with a PlaceholderItem component. The field is marked
 * editable and has no data element or label.
 */
package ch.talterio.jastine.widget;

import ch.talterio.jastine.form.item.FormField;
import ch.talterio.jastine.gui.form.item.PlaceholderItem;
import ch.talterio.jastine.gui.VisualFormPage;

import java.awt.Rectangle;

public class Placeholder extends FormField {

    /**
     * The area is set before the item is created and installed, and reset() runs last.
     */
    public Placeholder(VisualFormPage page, int xpos, int ypos, int width, int height) {

        this.setArea(new Rectangle(xpos, ypos, width, height));
        PlaceholderItem item = new PlaceholderItem();
        this.setComponent(item);
        this.setEditable(true);
        this.reset();
    }

    public Placeholder self() {
        return this;
    }
}
