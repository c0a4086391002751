/*
 * Places a ComboItem in a rectangle as a form field bound to a data element, with an optional
 * label. The overloads default width and height to 19 and the label to null, passing editable on
 * to the full constructor.
 */
package ch.talterio.jastine.widget;

import ch.talterio.jastine.form.item.ComboItem;
import ch.talterio.jastine.form.item.FormField;
import ch.talterio.jastine.gui.VisualFormPage;
import ch.talterio.jastine.model.DataElement;

import java.awt.Rectangle;

public class Toggle extends FormField {

    /**
     * Without a width argument, the field is a 19 by 19 square.
     */
    public Toggle(VisualFormPage page, int xpos, int ypos, DataElement field, boolean editable) {
        this(page, xpos, ypos, 19, field, editable);
    }

    public Toggle(VisualFormPage page, int xpos, int ypos, int width, DataElement field, boolean editable) {
        this(page, xpos, ypos, width, 19, field, null, editable);
    }

    public Toggle(VisualFormPage page, int xpos, int ypos, int width, int height, DataElement field, boolean editable) {
        this(page, xpos, ypos, width, height, field, null, editable);
    }

    /**
     * Setup order matches the other widgets: area, component, data element, label, editable flag,
     * style 256, and then reset().
     */
    public Toggle(VisualFormPage page, int xpos, int ypos, int width, int height, DataElement field, String text, boolean editable) {

        this.setArea(new Rectangle(xpos, ypos, width, height));
        ComboItem item = new ComboItem();
        this.setComponent(item);
        this.setDataElement(field);
        this.setLabel(text);
        this.setEditable(true);
        this.setStyle(256);
        this.reset();
    }


    public Toggle self() {
        return this;
    }
}
