/*
 * Places a FormDateField in a rectangle as an editable form field bound to a data element,
 * optionally with a custom date pattern. Every constructor ends in init(), either directly or
 * through another constructor. Height 19 and a null label or pattern fill in whatever the caller
 * omits.
 */
package ch.talterio.jastine.widget;

import ch.talterio.jastine.form.item.FormDateField;
import ch.talterio.jastine.form.item.FormField;
import ch.talterio.jastine.gui.VisualFormPage;
import ch.talterio.jastine.model.DataElement;

import java.awt.Rectangle;

public class DateLabel extends FormField {

    public DateLabel(VisualFormPage page, int xpos, int ypos, int width, DataElement field) {
        this(page, xpos, ypos, width, field, null);
    }

    /**
     * Uses height 19 and no custom pattern.
     */
    public DateLabel(VisualFormPage page, int xpos, int ypos, int width, DataElement field, String text) {
        init(xpos, ypos, width, 19, field, text, null);
    }

    public DateLabel(VisualFormPage page, int xpos, int ypos, int width, int height, DataElement field, String text) {
        this(page, xpos, ypos, width, height, field, text, null);
    }

    public DateLabel(VisualFormPage page, int xpos, int ypos, int width, int height, DataElement field, String text, String customDateFormat) {
        init(xpos, ypos, width, height, field, text, customDateFormat);

    }

    /**
     * Shared setup for all constructors. A null customDateFormat keeps the FormDateField's own
     * format. Any pattern is applied before the item is installed as the component, and reset()
     * runs last, after binding and labelling.
     */
    private void init(int xpos, int ypos, int width, int height, DataElement field, String text, String customDateFormat) {
        this.setArea(new Rectangle(xpos, ypos, width, height));
        FormDateField item = new FormDateField();

        if (customDateFormat != null)
            item.setCustomDateFormat(customDateFormat);
        this.setComponent(item);
        this.setDataElement(field);
        this.setLabel(text);
        this.setEditable(true);
        this.setStyle(256);
        this.reset();
    }

    public DateLabel self() {
        return this;
    }
}
