/*
 * Shows an image in a form field backed by a PageImagePanel. The field is created with a zero-size
 * area at the given position and is optionally bound to a data element. setImage passes the image
 * to the panel retrieved through getOwner().
 */
package ch.talterio.jastine.widget;

import ch.talterio.jastine.form.item.FormField;
import ch.talterio.jastine.form.item.PageImagePanel;
import ch.talterio.jastine.gui.ChangeNotifier;
import ch.talterio.jastine.model.DataElement;

import java.awt.Image;
import java.awt.Rectangle;

public class ImageView extends FormField {

    public ImageView(ChangeNotifier page, int xpos, int ypos) {
        this(page, xpos, ypos, null);
    }


    /**
     * A null field skips setDataElement entirely, so the three-argument constructor yields a view
     * with no data element.
     */
    public ImageView(ChangeNotifier page, int xpos, int ypos, DataElement field) {
        PageImagePanel item = new PageImagePanel();
        this.setArea(new Rectangle(xpos, ypos, 0, 0));
        this.setComponent(item);
        if (field != null)
            this.setDataElement(field);
        this.reset();
    }

    /**
     * Only the image reaches the panel. getOwner() is cast to PageImagePanel, the component type
     * installed by the constructor.
     */
    public void setImage(Image image, double tx, double ty) {
        ((PageImagePanel) this.getOwner()).setImage(image);
    }

    public ImageView self() {
        return this;
    }


}
