/*
 * Occupies a rectangle with a NextPageButton component. It has no data element, label or style,
 * and reset() is the last step.
 */
package ch.talterio.jastine.widget;

import ch.talterio.jastine.form.item.FormField;
import ch.talterio.jastine.form.item.NextPageButton;
import ch.talterio.jastine.gui.VisualFormPage;

import java.awt.Rectangle;

public class Spacer extends FormField {

    /**
     * Unlike Placeholder, this does not call setEditable.
     */
    public Spacer(VisualFormPage page, int xpos, int ypos, int width, int height) {

        this.setArea(new Rectangle(xpos, ypos, width, height));
        NextPageButton item = new NextPageButton();
        this.setComponent(item);
        this.reset();

    }

    public Spacer self() {
        return this;
    }
}
