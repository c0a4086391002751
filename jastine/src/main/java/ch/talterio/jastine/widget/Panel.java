/*
 * Builds a label-style form field around a FormLabel, with optional text, background color and
 * indent. Eight convenience constructors supply height 19, null text or color, and indent 2, then
 * delegate to the full constructor. The full constructor does all of the configuration.
 */
package ch.talterio.jastine.widget;

import ch.talterio.jastine.form.item.FormField;
import ch.talterio.jastine.form.item.FormLabel;
import ch.talterio.jastine.gui.VisualFormPage;
import ch.talterio.jastine.model.DataElement;

import java.awt.Color;
import java.awt.Rectangle;

public class Panel extends FormField {

    /**
     * Defaults are height 19, no text, no background color and indent 2.
     */
    public Panel(VisualFormPage page, int xpos, int ypos, int width, DataElement field) {
        this(page, xpos, ypos, width, 19, field, null, null, 2);
    }

    public Panel(VisualFormPage page, int xpos, int ypos, int width, DataElement field, Color c) {
        this(page, xpos, ypos, width, 19, field, null, c, 2);
    }

    public Panel(VisualFormPage page, int xpos, int ypos, int width, DataElement field, String text) {
        this(page, xpos, ypos, width, 19, field, text, null, 2);
    }

    public Panel(VisualFormPage page, int xpos, int ypos, int width, DataElement field, String text, Color c) {
        this(page, xpos, ypos, width, 19, field, text, c, 2);
    }

    public Panel(VisualFormPage page, int xpos, int ypos, int width, int height, DataElement field) {
        this(page, xpos, ypos, width, height, field, null, null, 2);
    }


    /**
     * The only short form that lets the caller choose the indent; text and color stay null.
     */
    public Panel(VisualFormPage page, int xpos, int ypos, int width, int height, DataElement field, int indent) {
        this(page, xpos, ypos, width, height, field, null, null, indent);
    }

    public Panel(VisualFormPage page, int xpos, int ypos, int width, int height, DataElement field, String text) {
        this(page, xpos, ypos, width, height, field, text, null, 2);
    }

    public Panel(VisualFormPage page, int xpos, int ypos, int width, int height, DataElement field, String text, Color c) {
        this(page, xpos, ypos, width, height, field, text, c, 2);
    }


    /**
     * A non-null color makes the field itself opaque and paints it with that background. With
     * null, opacity and background are not touched. The indent is set on the FormLabel before it
     * becomes the component.
     */
    public Panel(VisualFormPage page, int xpos, int ypos, int width, int height, DataElement field, String text, Color c, int indent) {
        FormLabel item = new FormLabel();
        if (c != null) {
            this.setOpaque(true);
            this.setBackground(c);
        }
        item.setIndent(indent);
        this.setArea(new Rectangle(xpos, ypos, width, height));
        this.setComponent(item);
        this.setDataElement(field);
        this.setLabel(text);
        // This widget calls setFlags with 256, where the other widgets here call setStyle. It also
        // never calls setEditable.
        this.setFlags(256);
        this.reset();
    }

    public Panel self() {
        return this;
    }

}
