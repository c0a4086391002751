/*
 * Wraps the form package's DateField item as a positioned, editable form field bound to a data
 * element. Two full constructors do the setup. One takes an explicit date pattern. The other takes
 * a flag that, when true, takes the pattern from the tax model's date format 3. The other
 * overloads fill in height 19, a null label or a false flag and route to one of these two.
 */
package ch.talterio.jastine.widget;

import ch.talterio.jastine.TaxManager;
import ch.talterio.jastine.form.item.FormField;
import ch.talterio.jastine.gui.VisualFormPage;
import ch.talterio.jastine.model.DataElement;

import java.awt.Rectangle;

public class DateField extends FormField {

    /**
     * Delegates with useDefaultDateFormat false, so no custom pattern is set on the item.
     */
    public DateField(VisualFormPage page, int xpos, int ypos, int width, int height, DataElement field) {
        this(page, xpos, ypos, width, height, field, false);
    }

    /**
     * Height defaults to 19, and the explicit pattern goes to the String-pattern constructor.
     */
    public DateField(VisualFormPage page, int xpos, int ypos, int width, DataElement field, String text, String customDateFormat) {
        this(page, xpos, ypos, width, 19, field, text, customDateFormat);
    }

    /**
     * The field is first built with no default pattern. A non-null customDateFormat is then
     * applied afterwards through getOwner(), cast to the form item DateField.
     */
    public DateField(VisualFormPage page, int xpos, int ypos, int width, DataElement field, String customDateFormat) {
        this(page, xpos, ypos, width, field, false);
        if (customDateFormat != null)
            ((ch.talterio.jastine.form.item.DateField) this.getOwner()).setCustomDateFormat(customDateFormat);
    }

    public DateField(VisualFormPage page, int xpos, int ypos, int width, DataElement field) {
        this(page, xpos, ypos, width, field, false);
    }

    /**
     * Height defaults to 19 and no label is set.
     */
    public DateField(VisualFormPage page, int xpos, int ypos, int width, DataElement field, boolean useDefaultDateFormat) {
        this(page, xpos, ypos, width, 19, field, useDefaultDateFormat);
    }

    public DateField(VisualFormPage page, int xpos, int ypos, int width, DataElement field, String text,
                     boolean useDefaultDateFormat) {
        this(page, xpos, ypos, width, 19, field, text, useDefaultDateFormat);
    }

    public DateField(VisualFormPage page, int xpos, int ypos, int width, int height, DataElement field,
                     boolean useDefaultDateFormat) {
        this(page, xpos, ypos, width, height, field, null, useDefaultDateFormat);
    }

    /**
     * A null customDateFormat leaves the item's format untouched. A non-null pattern is set before
     * the data element is bound.
     */
    public DateField(VisualFormPage page, int xpos, int ypos, int width, int height, DataElement field, String text,
                     String customDateFormat) {

        this.setArea(new Rectangle(xpos, ypos, width, height));
        ch.talterio.jastine.form.item.DateField item = new ch.talterio.jastine.form.item.DateField();
        this.setComponent(item);
        if (customDateFormat != null)
            item.setCustomDateFormat(customDateFormat);
        this.setDataElement(field);
        this.setLabel(text);
        this.setEditable(true);
        // This style value of 256 is also passed by TextField, Toggle and DateLabel.
        this.setStyle(256);
        this.reset();
    }

    public DateField(VisualFormPage page, int xpos, int ypos, int width, int height, DataElement field, String text, boolean useDefaultDateFormat) {

        this.setArea(new Rectangle(xpos, ypos, width, height));
        ch.talterio.jastine.form.item.DateField item = new ch.talterio.jastine.form.item.DateField();
        this.setComponent(item);
        // When the flag is true, the pattern comes from the shared TaxManager instance: date
        // format 3 of its tax model data, turned into a string with toPattern() for
        // setCustomDateFormat.
        if (useDefaultDateFormat)
            item.setCustomDateFormat(TaxManager.getInstance().getTaxModelData().getDateFormat(3).toPattern());
        this.setDataElement(field);
        this.setLabel(text);
        this.setEditable(true);
        this.setStyle(256);
        this.reset();
    }


    public DateField self() {
        return this;
    }
}
