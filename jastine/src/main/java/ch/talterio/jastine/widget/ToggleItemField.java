/*
 * Creates a form field holding a ToggleItem in a rectangle, bound to a data element with an
 * optional label and marked editable. The shorter constructors default width and height to 19 and
 * text to null, chaining into the full constructor.
 */
package ch.talterio.jastine.widget;

import ch.talterio.jastine.form.item.FormField;
import ch.talterio.jastine.form.item.ToggleItem;
import ch.talterio.jastine.gui.VisualFormPage;
import ch.talterio.jastine.model.DataElement;

import java.awt.Rectangle;

public class ToggleItemField extends FormField {

    /**
     * Omitting width gives a 19 by 19 area.
     */
    public ToggleItemField(VisualFormPage page, int xpos, int ypos, DataElement field) {
        this(page, xpos, ypos, 19, field);
    }

    public ToggleItemField(VisualFormPage page, int xpos, int ypos, int width, DataElement field) {
        this(page, xpos, ypos, width, 19, field, null);
    }

    public ToggleItemField(VisualFormPage page, int xpos, int ypos, int width, int height, DataElement field) {
        this(page, xpos, ypos, width, height, field, null);
    }

    /**
     * setStyle is not called here, so the field keeps the style it has by default. reset() runs
     * after binding, labelling and marking the field editable.
     */
    public ToggleItemField(VisualFormPage page, int xpos, int ypos, int width, int height, DataElement field, String text) {

        this.setArea(new Rectangle(xpos, ypos, width, height));
        ToggleItem item = new ToggleItem();
        this.setComponent(item);
        this.setDataElement(field);
        this.setLabel(text);
        this.setEditable(true);
        this.reset();
    }


    public ToggleItemField self() {
        return this;
    }
}
