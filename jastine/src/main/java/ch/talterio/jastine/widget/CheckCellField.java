/*
 * Builds a form field that hosts a CheckCell component inside a fixed rectangle and binds it to a
 * data element. The shorter constructors only fill in defaults and chain to the full constructor,
 * which does all of the setup.
 */
package ch.talterio.jastine.widget;

import ch.talterio.jastine.form.item.CheckCell;
import ch.talterio.jastine.form.item.FormField;
import ch.talterio.jastine.gui.VisualFormPage;
import ch.talterio.jastine.model.DataElement;

import java.awt.Rectangle;

public class CheckCellField extends FormField {

    /**
     * Width and height both default to 19, so the cell is a 19 by 19 square at the given position.
     */
    public CheckCellField(VisualFormPage page, int xpos, int ypos, DataElement field) {
        this(page, xpos, ypos, 19, field);
    }

    /**
     * Height defaults to 19 and no label text is set.
     */
    public CheckCellField(VisualFormPage page, int xpos, int ypos, int width, DataElement field) {
        this(page, xpos, ypos, width, 19, field, null);
    }

    public CheckCellField(VisualFormPage page, int xpos, int ypos, int width, int height, DataElement field) {
        this(page, xpos, ypos, width, height, field, null);
    }

    /**
     * Setup runs in a fixed order: area, then component, then data element and label, with reset()
     * called last. Neither setEditable nor setStyle is called here.
     */
    public CheckCellField(VisualFormPage page, int xpos, int ypos, int width, int height, DataElement field, String text) {

        this.setArea(new Rectangle(xpos, ypos, width, height));
        CheckCell item = new CheckCell();
        this.setComponent(item);
        this.setDataElement(field);
        this.setLabel(text);
        this.reset();
    }


    public CheckCellField self() {
        return this;
    }
}
