/*
 * Creates a form field whose component is a PageLinkButton wired to a pair of link accessors. The
 * field is placed in a given rectangle and bound to a data element. The shorter constructor passes
 * a null label and delegates to the full one.
 */
package ch.talterio.jastine.widget;

import ch.talterio.jastine.form.item.FormField;
import ch.talterio.jastine.form.item.PageLinkButton;
import ch.talterio.jastine.gui.VisualFormPage;
import ch.talterio.jastine.link.LinkAccessor;
import ch.talterio.jastine.link.LinkState;
import ch.talterio.jastine.model.DataElement;

import java.awt.Rectangle;

public class Chooser extends FormField {

    public Chooser(VisualFormPage page, int xpos, int ypos, int width, int height, DataElement field, LinkAccessor GET, LinkAccessor SET, LinkState is) {
        this(page, xpos, ypos, width, height, field, null, GET, SET, is);
    }

    /**
     * The GET and SET accessors are handed to the button before it becomes the field's component.
     * The field is then bound to its data element, labelled and marked editable, and reset() runs
     * last.
     */
    public Chooser(VisualFormPage page, int xpos, int ypos, int width, int height,
                   DataElement field, String text, LinkAccessor GET, LinkAccessor SET, LinkState is) {

        this.setArea(new Rectangle(xpos, ypos, width, height));
        PageLinkButton item = new PageLinkButton();
        item.setAccessors(GET, SET);
        this.setComponent(item);

        this.setDataElement(field);
        this.setLabel(text);
        this.setEditable(true);
        this.reset();
    }


    public Chooser self() {
        return this;
    }
}
