/*
 * Creates a text form field whose FormTextField content is right-aligned. It is placed in a
 * rectangle and bound to a data element, with an optional label. The short constructors default
 * height to 19 and text to null and chain to the full one.
 */
package ch.talterio.jastine.widget;

import ch.talterio.jastine.form.item.FormField;
import ch.talterio.jastine.form.item.FormTextField;
import ch.talterio.jastine.gui.VisualFormPage;
import ch.talterio.jastine.model.DataElement;

import javax.swing.SwingConstants;
import java.awt.Rectangle;

public class RightLabel extends FormField {

    public RightLabel(VisualFormPage page, int xpos, int ypos, int width, DataElement field) {
        this(page, xpos, ypos, width, 19, field);
    }

    public RightLabel(VisualFormPage page, int xpos, int ypos, int width, int height, DataElement field) {
        this(page, xpos, ypos, width, height, field, null);
    }

    public RightLabel(VisualFormPage page, int xpos, int ypos, int width, DataElement field, String text) {
        this(page, xpos, ypos, width, 19, field, text);
    }

    /**
     * Alignment is set on the item before it is installed as the component. Style 1 is used here,
     * whereas TextField passes 256 for the same FormTextField item.
     */
    public RightLabel(VisualFormPage page, int xpos, int ypos, int width, int height, DataElement field, String text) {

        this.setArea(new Rectangle(xpos, ypos, width, height));
        FormTextField item = new FormTextField();
        item.setHorizontalAlignment(SwingConstants.RIGHT);
        this.setComponent(item);
        this.setDataElement(field);
        this.setLabel(text);
        this.setEditable(true);
        this.setStyle(1);
        this.reset();
    }


    public RightLabel self() {
        return this;
    }
}
