/*
 * Holds a row of image buttons in a transparent panel with no layout manager and places that panel
 * just right of a form field. Buttons are registered once with addButton and all share the panel's
 * VisibilityModel: setModel rebinds the panel and its listener and passes the same model to every
 * button. positionNear scales the buttons by the field's factor, sizes the panel to fit them,
 * centres it vertically against the field and lays the buttons out side by side. The panel starts
 * hidden and is shown by its listener while the model is shown or locked.
 */
package ch.talterio.jastine.border;

import ch.talterio.jastine.form.item.FormField;

import java.awt.Dimension;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JPanel;

public class ButtonPanel extends JPanel {
    /**
     * Show and hide events run the same rule: the panel is visible while the model is shown or
     * locked.
     */
    private VisibilityModel.VisibilityListener listener = new VisibilityModel.VisibilityListener() {
        public void onShow(VisibilityModel model) {
            ButtonPanel.this.setVisible(model.isShown() || model.isLocked());
        }

        public void onHide(VisibilityModel model) {
            ButtonPanel.this.setVisible(model.isShown() || model.isLocked());
        }
    };
    private VisibilityModel model;

    /**
     * Die Buttons-Liste.
     */
    private final List buttons = new ArrayList();

    /**
     * Erzeugt ein Standard-ButtonPanel.
     */
    public ButtonPanel() {
        setOpaque(false);
        // There is no layout manager because positionNear sets the bounds of the panel and of
        // every child itself.
        setLayout(null);
        setFocusable(false);
        setRequestFocusEnabled(false);
        setBorder(null);

        // The panel stays hidden until the listener reports a shown or locked model.
        setVisible(false);
    }

    public boolean isOpaque() {
        return(false);
    }

    /**
     * The argument is ignored, so every call, including the one in the constructor, keeps the
     * panel transparent.
     */
    public void setOpaque(boolean opaque) {
        super.setOpaque(false);
    }

    private void scaleButtons(double scale) {
        for(int i = buttons.size() - 1; i >= 0; --i)
            ((ImageButton) buttons.get(i)).setScale(scale);
    }

    public void setModel(VisibilityModel newModel) {
        // Passing the current model again does nothing. The old model is unbound first so it no
        // longer drives this panel.
        if(model != newModel) {
            if(null != model) {
                model.unbind(this);
                model.unbind(listener);
            }

            model = newModel;

            if(null != model) {
                model.bind(this);
                model.bind(listener);
            }

            // Every registered button follows the panel's model, and a null model is passed on
            // too.
            for(int i = buttons.size() - 1; i >= 0; --i)
                ((ImageButton) buttons.get(i)).setModel(model);
        }
    }

    /**
     * Fügt einen Button hinzu.
     * @param button der hinzuzufügende Button
     */
    public void addButton(ImageButton button) {
        // Null and duplicate buttons are ignored. A new button takes the current model, so
        // addButton and setModel can be called in either order.
        if(null != button && !buttons.contains(button)) {
            buttons.add(button);
            button.setModel(model);
        }
    }

    public void positionNear(FormField field) {
        scaleButtons(field.getScaleFactor());

        int width = 0;
        int height = 0;
        Dimension size;

        // Größe
        for(int k = buttons.size() - 1; k >= 0; --k) {
            // The panel width is the sum of the preferred widths and its height is the tallest
            // button. For example, two 16x16 buttons at scale 1.5 become 24x24 each, which gives
            // 48x24.
            size = ((ImageButton) buttons.get(k)).getPreferredSize();
            width += size.width;

            if(size.height > height)
                height = size.height;
        }

        // Positionieren
        setBounds(
            field.getX() + field.getWidth(),
            field.getY() + (field.getHeight() - height >> 1),
            width,
            height
        );

        // Buttons plazieren
        removeAll();

        ImageButton button;

        // The children were removed just before, so each call re-adds them. The panel sits at the
        // field's right edge, centred vertically, because minus binds tighter than the shift: a
        // field 30 high and a panel 24 high give (30-24)>>1 = 3. The loop runs backwards, so the
        // last added button is leftmost.
        for(int x = 0, k = buttons.size() - 1; k >= 0; --k) {
            button = (ImageButton) buttons.get(k);
            add(button);
            size = button.getPreferredSize();
            button.setBounds(
                x,
                height - size.height >> 1,
                size.width,
                size.height
            );
            x += size.width;
        }
    }
}
