/*
 * Provides a borderless, non-focusable, transparent button that draws an image stretched to its
 * preferred size and, when clicked, asks AppContext to perform the action named by its item id.
 * Instances come from create, which picks the starting image from the mode. setModel subscribes
 * the button to a VisibilityModel, whose listener shows or hides it. In list mode, each paint with
 * an image first re-checks the grid named in the item id and swaps between the empty and full list
 * images.
 */
package ch.talterio.jastine.overlay;

import ch.talterio.jastine.AppContext;
import ch.talterio.jastine.fields.DataGrid;
import ch.talterio.jfw.ResourceCatalog;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.URL;
import java.util.StringTokenizer;

import javax.swing.JButton;
import javax.swing.border.Border;

public class ImageButton extends JButton {

    /**
     * Only MODE_FORM and MODE_LIST are accepted by create; MODE_NONE or any other value makes it
     * return null.
     */
    public static final int MODE_NONE = 0;
    public static final int MODE_FORM = 1;
    public static final int MODE_LIST = 2;

    public static final String FORM_IMAGE = "ffbtn_form_n.gif";
    public static final String LIST_EMPTY_IMAGE = "ffbtn_list_empty.gif";
    public static final String LIST_FULL_IMAGE = "ffbtn_list_full.gif";

    private String itemId;
    private int mode;
    /**
     * Cached lazily by updateListIcon from the third colon-separated token of itemId.
     */
    private String listKey;

    private VisibilityModel model;
    
    // Use a default of 16x16.
    private int minWidth = 16;
    /**
     * Both are positive, so setScale always sizes from these and never from the image's own size.
     */
    private int minHeight = 16;

    /**
     * Starts at 0.0, so the constructor's setScale(1.0) differs from it and sets the first
     * preferred size.
     */
    private double scale;

    private Image image = null;

    private final VisibilityModel.VisibilityListener modelListener = new VisibilityModel.VisibilityListener() {
        @Override
        public void onVisibleChanged(VisibilityModel m) {
            final boolean vis = (m.isVisible() || m.isForcedVisible());

            // Acts only on a real change, so repeated notifications cause no extra repaint.
            if (isVisible() != vis) {
                // add/remove behavior
                setVisible(vis);

                repaint();
            }
        }

        @Override
        public void onModelChanged(VisibilityModel m) {
            onVisibleChanged(m);
        }
    };

    private final ActionListener clickListener = new ActionListener() {
        public void actionPerformed(ActionEvent e) {
            AppContext.getInstance().performAction(itemId);
        }
    };

    /**
     * Returns null for a null or empty id, or for a mode other than form or list.
     */
    public static ImageButton create(String id, String tooltip, int mode) {
        ImageButton ib;

        if (null != id && !"".equals(id)) {
            ib = new ImageButton();
            ib.itemId = id;
            ib.mode = mode;
            ib.setToolTipText(tooltip);

        } else {
            return null;
        }

        if (MODE_FORM == mode) {
            ib.setImageResource(FORM_IMAGE);

        } else if (MODE_LIST == mode) {
            ib.setImageResource(LIST_EMPTY_IMAGE);

        } else {
            return null;
        }

        return ib;
    }

    /**
     * Calls super.setBorder because this class's setBorder ignores its argument.
     */
    protected ImageButton() {

        // never take the focus
        this.setFocusable(false);
        this.setRequestFocusEnabled(false);

        // no border
        super.setBorder(null);

        // set the default size
        setScale(1.0);

        // pass on clicks to the application
        addActionListener(clickListener);
    }

    /**
     * Passing the current model does nothing; passing null only detaches from the old one.
     */
    public void setModel(VisibilityModel model) {
        if (model != this.model) {
            if (null != this.model) {
                this.model.removeComponent(this);
                this.model.removeListener(modelListener);
            }

            this.model = model;

            if (null != this.model) {
                this.model.addComponent(this);
                this.model.addListener(modelListener);
            }
        }
    }

    /**
     * For an id like "a:b:c" the key becomes "c"; with any other token count it returns without
     * caching, so the check repeats on every paint.
     */
    protected void updateListIcon() {
        // extract the list key from the item id once
        if (null == listKey) {
            StringTokenizer tokens = new StringTokenizer(this.itemId, ":");
            if (3 != tokens.countTokens()) {
                return;
            }
            listKey = tokens.nextToken();
            listKey = tokens.nextToken();
            listKey = tokens.nextToken();
        }

        // figure out the grid
        DataGrid g;
        // Any exception here, such as no active form or an element that is not a DataGrid, leaves
        // the current image unchanged.
        try {
            g = (DataGrid) AppContext.getInstance().getActiveForm().getElement(listKey);
            if (g.hasRows()) {
                setImageResource(ImageButton.LIST_FULL_IMAGE);
            } else {
                setImageResource(ImageButton.LIST_EMPTY_IMAGE);
            }

        } catch (Exception ex) {
            // keep the current image
        }
    }

    /**
     * The list icon is refreshed before drawing, so the newly chosen image is the one drawn.
     * Nothing is painted while the image is null, and no background is filled because isOpaque is
     * false.
     */
    protected void paintComponent(Graphics g) {
        if (null != image) {
            if (MODE_LIST == this.mode) {
                updateListIcon();
            }
            Dimension d = getPreferredSize();
            Graphics2D g2d = (Graphics2D) g;
            g2d.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
            g2d.setRenderingHint(RenderingHints.KEY_ALPHA_INTERPOLATION, RenderingHints.VALUE_ALPHA_INTERPOLATION_QUALITY);

            // draw the image scaled to the preferred size
            // let the parent handle clearing out our stuff.  the image has tranparency
            //
            g2d.drawImage(this.image, 0, 0, d.width, d.height, null);
        }
        
    }

    public boolean isOpaque() {
        return false;
    }

    /**
     * Together with setBorder and getBorder below, this keeps the button borderless whatever a
     * caller sets.
     */
    protected void paintBorder(Graphics g) {
        // not for you
    }

    public void setBorder(Border border) {
        // no borders around here
    }

    public Border getBorder() {
        return null;
    }

    /**
     * The path is resolved through the resource catalog before the image is created.
     */
    public void setImageResource(String resourcePath) {
        final URL url;

        // try to convert to a useable location
        url = ResourceCatalog.getDefault().getResourceUrl(resourcePath);

        setImage(Toolkit.getDefaultToolkit().getImage(url));
    }

    /**
     * Loading starts in the background; the preferred size is not changed here.
     */
    public void setImage(Image image) {
        this.image = image;

        // get it paintable
        if (null != image) {
            // start loading it
            Toolkit.getDefaultToolkit().prepareImage(image, -1, -1, null);
        }
    }

    public void setScale(double scale) {
        int determinedWidth;
        int determinedHeight;
        
        // Setting the same scale again is a no-op. Example: with the 16x16 defaults, a scale of
        // 1.5 gives round(24.0) = 24, so the preferred size becomes 24x24.
        if (this.scale != scale) {
            this.scale = scale;

            determinedWidth = minWidth > 0 ? minWidth : (image == null ? 16 : image.getWidth(null));
            determinedHeight = minHeight > 0 ? minHeight : (image == null ? 16 : image.getHeight(null));
            
            // adjust the sizes of the widget
            final int width, height;
            width = (int) Math.round(determinedWidth * scale);
            height = (int) Math.round(determinedHeight * scale);
            
            setPreferredSize(new Dimension(width, height));
        }
    }
}
