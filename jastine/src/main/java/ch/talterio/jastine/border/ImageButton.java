/*
 * A borderless, non-focusable button that draws its icon scaled, and on click asks TaxManager to
 * jump to the key it was created with. The factory create builds form buttons or list buttons. On
 * every paint, a list button checks whether the model node named by the third ':'-separated token
 * of its key has entries, and switches between the empty and full icons. Visibility follows a
 * bound VisibilityModel, and the preferred size is a 16x16 base times the current scale.
 */
package ch.talterio.jastine.border;

import ch.talterio.jastine.TaxManager;
import ch.talterio.jastine.model.ComponentBuilder;
import ch.talterio.jfw.ResourceLoader;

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
     * These type values select the icon in create; any other value makes create return null.
     */
    public static final int TYPE_NONE = 0;
    public static final int TYPE_FORM = 1;
    public static final int TYPE_LIST = 2;

    public static final String FORM_ICON = "ffbtn_form_n.gif";
    public static final String LIST_EMPTY_ICON = "ffbtn_list_empty.gif";
    public static final String LIST_FULL_ICON = "ffbtn_list_full.gif";

    // Erzeugungsparameter
    private String key;
    /**
     * Parsed lazily from the key on the first successful refresh and kept afterwards.
     */
    private String stateName;
    private int type;


    /**
     * Because the base sizes are positive, setScale uses them rather than the image's own
     * dimensions.
     */
    private int baseWidth = 16;
    private int baseHeight = 16;

    /**
     * Button sollte nur angezeigt werden, wenn die Row angezeigt wird
     * (Diese Information wird mit VisibilityModel transportiert)
     */
    private VisibilityModel model;

    /**
     * Hide events are handled by onShow. The button repaints only when its visibility actually
     * changes.
     */
    private final VisibilityModel.VisibilityListener modelListener = new VisibilityModel.VisibilityListener() {
        public void onShow(VisibilityModel model) {
            boolean change = model.isShown() || model.isLocked();
            if (isVisible() != change) {
                setVisible(change);
                repaint();
            }
        }

        public void onHide(VisibilityModel model) {
            onShow(model);
        }
    };

    /**
     * Aktueller Skalenfaktor.
     */
    private double scale;

    /**
     * Enthält das Icon des Buttons.
     */
    private Image image = null;

    /**
     * Erzeugt einen Image-Button.
     * @param key  Sprungziel des Buttons
     * @param name Tooltip-Text
     * @param type {@link #TYPE_FORM} oder {@link #TYPE_LIST}
     * @return Buttonobjekt; <code>null</code> bei leerem Schlüssel oder unbekanntem Typ
     */
    public static ImageButton create(String key, String name, int type) {
        // Returns null for a null or empty key, and for any type other than form or list.
        ImageButton b = null;
        if (key == null || "".equals(key)) {
            return null;
        }

        b = new ImageButton();

        b.key = key;
        b.type = type;
        b.setToolTipText(name);

        if (TYPE_FORM == type) {
            b.loadIcon(FORM_ICON);
        } else if (TYPE_LIST == type) {
            b.loadIcon(LIST_EMPTY_ICON);
        } else {
            b = null;
        }

        return b;
    }

    /**
     * Erzeugt den Defaultbutton.
     */
    protected ImageButton()
    {
        setFocusable(false); // Soll keinen Fokus erhalten
        setRequestFocusEnabled(false); // Soll keinen Fokus erhalten

        super.setBorder(null);
        // The scale field starts at 0.0, so this call always passes the change check and sets a
        // preferred size of 16x16.
        setScale(1d);

        // Instance field initializers run before the constructor body, so clickListener is already
        // set here even though it is declared at the end.
        addActionListener(clickListener);
    }

    /**
     * Bindet den Button an das Sichtbarkeitsmodell.
     */
    public void setModel(VisibilityModel model) {
        // Same model means no change. The old model is unbound before the new one is bound.
        if (model != this.model) {
            if (null != this.model) {
                this.model.unbind(this);
                this.model.unbind(modelListener);
            }

            this.model = model;

            if (null != this.model) {
                this.model.bind(this);
                this.model.bind(modelListener);
            }
        }
    }

    protected void refreshIcon() {

        Object obj;

        // The key must split into exactly three non-empty tokens on ':', for example "a:b:c" gives
        // "c". StringTokenizer skips empty tokens, so "a::c" counts as two. When parsing fails,
        // the icon stays unchanged and parsing is retried on the next paint.
        if (stateName == null) {
            StringTokenizer sTokenizer = new StringTokenizer(key, ":");
            if (sTokenizer.countTokens() != 3) {
                return;
            }
            stateName = sTokenizer.nextToken();
            stateName = sTokenizer.nextToken();
            stateName = sTokenizer.nextToken();
        }

        try {
            // Any exception, such as a failed lookup or a node that is not a ComponentBuilder,
            // leaves the current icon in place.
            obj = TaxManager.getInstance().getTaxModel().lookup(stateName);
            if (((ComponentBuilder) obj).hasEntries()) {
                loadIcon(LIST_FULL_ICON);
            } else {
                loadIcon(LIST_EMPTY_ICON);
            }
        } catch (Exception e) {
            // Sollte nicht vorkommen aber falls doch...
        }


    }

    protected void paintComponent(Graphics graphics) {
        Dimension size;
        Graphics2D target;

        // Nothing is drawn until an image is set. For list buttons, refreshIcon may replace the
        // image before it is drawn below.
        if (null != image) {
            if (type == TYPE_LIST) {
                refreshIcon();
            }

            // The icon is stretched to the preferred size, not to the button's actual bounds.
            size = getPreferredSize();
            target = (Graphics2D) graphics;
            target.setRenderingHint(
                RenderingHints.KEY_INTERPOLATION
                , RenderingHints.VALUE_INTERPOLATION_BILINEAR
            );
            target.setRenderingHint(
                RenderingHints.KEY_ALPHA_INTERPOLATION
                , RenderingHints.VALUE_ALPHA_INTERPOLATION_QUALITY
            );

            target.drawImage(
                image
                , 0, 0
                , size.width
                , size.height
                , null
            );
        }
    }

    public boolean isOpaque() {
        return(false);
    }

    /**
     * The border is kept off permanently: nothing is painted here, setBorder ignores its argument
     * and getBorder returns null. The constructor clears it through super.setBorder.
     */
    protected void paintBorder(Graphics g) {
    }

    public void setBorder(Border border) {
    }

    public Border getBorder() {
        return((Border) null);
    }

    public void loadIcon(String imageName) {
        URL url = ResourceLoader.getInstance().resolveUrl(imageName);
        setImage(Toolkit.getDefaultToolkit().getImage(url));
    }

    /**
     * prepareImage only starts an asynchronous load, and the preferred size is not recomputed
     * here.
     */
    public void setImage(Image image) {
        this.image = image;

        if(null != image) {
            Toolkit.getDefaultToolkit().prepareImage(image, -1, -1, null);
        }

    }

    public void setScale(double scale) {
        int width;
        int height;

        // The size is recomputed only when the scale changes. For example, a 16x16 base at 1.25
        // gives 20x20, and at 1.3 rounds 20.8 to 21x21.
        if(this.scale != scale) {
            this.scale = scale;

            width = baseWidth > 0 ? baseWidth : (null == image ? 16 : image.getWidth(null));
            height = baseHeight > 0 ? baseHeight : (null == image ? 16 : image.getHeight(null));

            width = (int) Math.round((double) width * scale);
            height = (int) Math.round((double) height * scale);

            setPreferredSize(new Dimension(width, height));
        }
    }

    private final ActionListener clickListener = new ActionListener() {
        @Override
        public void actionPerformed(ActionEvent actionEvent) {
            // The jump uses the full key, not just the parsed third token.
            TaxManager.getInstance().jumpTo(key);
        }
    };
}
