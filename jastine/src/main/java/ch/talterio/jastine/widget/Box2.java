package ch.talterio.jastine.widget;

import ch.talterio.jastine.form.item.CheckCell;
import ch.talterio.jastine.form.item.FormField;
import ch.talterio.jastine.gui.VisualFormPage;
import ch.talterio.jastine.model.DataElement;

import java.awt.Rectangle;

/**
 * Form field backed by a CheckCell, bound to one data element.
 */
public class Box2 extends FormField {

    /**
     * Uses 19 for both width and height, which gives a square cell.
     */
    public Box2(VisualFormPage page, int xpos, int ypos, DataElement field) {
        this(page, xpos, ypos, 19, field);
    }

    public Box2(VisualFormPage page, int xpos, int ypos, int width, DataElement field) {
        this(page, xpos, ypos, width, 19, field, null);
    }

    public Box2(VisualFormPage page, int xpos, int ypos, int width, int height, DataElement field) {
        this(page, xpos, ypos, width, height, field, null);
    }

    /**
     * Sets the area first, then attaches the component, binds the field and label, and calls reset
     * last, once everything is configured.
     */
    public Box2(VisualFormPage page, int xpos, int ypos, int width, int height, DataElement field, String text) {

        this.setArea(new Rectangle(xpos, ypos, width, height));
        CheckCell item = new CheckCell();
        this.setComponent(item);
        this.setDataElement(field);
        this.setLabel(text);
        this.reset();
    }


    public Box2 self() {
        return this;
    }
}
