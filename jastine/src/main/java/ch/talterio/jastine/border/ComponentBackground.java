/*
 * Paints a small icon into a component's background, blending it only over pixels that match a
 * configured colour. configure stores the image name and colour and works out a square tile at
 * most 48x48, inset 3 px, and moved to the right edge for left- or leading-aligned text fields.
 * Callers then paint the component's backdrop through the graphics from createTargetGraphics, and
 * paintTo scales the image into a source tile and blends it over matching backdrop pixels. paintTo
 * then copies the tile to the given graphics at the computed offset. All state is static and
 * shared, so the configure, draw and paintTo steps for one component must not interleave with
 * those of another.
 */
package ch.talterio.jastine.border;

import ch.talterio.jfw.ResourceLoader;

import java.awt.Component;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JTextField;

public class ComponentBackground {
    /**
     * The tile size caps the icon's width and height. Both buffers are allocated once at this
     * size.
     */
    private static final int TILE_WIDTH = 48;
    private static final int TILE_HEIGHT = 48;
    private static final BufferedImage target = new BufferedImage(TILE_WIDTH, TILE_HEIGHT, BufferedImage.TYPE_INT_ARGB);
    private static final BufferedImage source = new BufferedImage(TILE_WIDTH, TILE_HEIGHT, BufferedImage.TYPE_INT_ARGB);
    private static final Graphics2D sourceGraphics = source.createGraphics();
    /**
     * This is the backing array of the source raster, so writing to it clears the tile's pixels
     * directly.
     */
    private static final int[] sourcePixels = ((DataBufferInt) source.getRaster().getDataBuffer()).getData();

    /**
     * <String(Bildquelle), Image>
     */
    private static final Map imageCache = new HashMap();

    /**
     * Top-left corner of the tile inside the component, set by layoutAround.
     */
    private static int offsetX;
    private static int offsetY;
    private static int width;
    private static int height;
    /**
     * The last image name and size together record what the source tile currently holds.
     * renderSource compares against them to avoid re-rendering.
     */
    private static String lastImageName;
    private static int lastWidth;
    private static int lastHeight;
    private static int color;
    private static String imageName;

    static {
        // Wir wollen bilinear skalieren
        sourceGraphics.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        // These hints apply to the scaling drawImage call in renderSource.
        sourceGraphics.setRenderingHint(RenderingHints.KEY_ALPHA_INTERPOLATION, RenderingHints.VALUE_ALPHA_INTERPOLATION_DEFAULT);
    }

    /**
     * Konfiguriert das Objekt.
     */
    public static void configure(
        String _imageName,
        JComponent target,
        int color
    ) {
        ComponentBackground.imageName = _imageName;
        ComponentBackground.color = color;

        // A null target or one without a parent yields a zero-sized tile, and paintTo then draws
        // nothing.
        layoutAround(target);
    }

    /**
     * Legt das Hintergrundbild passend um die Komponente an.
     */
    private static void layoutAround(JComponent target) {
        Component parent = target == null ? null : (Component) target.getParent();
        final int maxWidth;
        final int maxHeight;
        boolean alignRight;

        alignRight = false;
        if(null != parent && null != target)
        {
            // This leaves a 3 px margin on each side. For example, a parent of 200x20 gives
            // maxWidth 194 and maxHeight 14, so the tile is 14x14 at (3,3).
            maxWidth = parent.getWidth() - 6;
            maxHeight = parent.getHeight() - 6;

            // Die Ausrichtung des Eingabefeldes
            if(target instanceof JTextField)
            {
                // Left and leading alignment both start text at the left, so the icon moves to the
                // right. Every other alignment keeps it on the left.
                switch(((JTextField) target).getHorizontalAlignment())
                {
                    case JTextField.LEFT:
                    case JTextField.LEADING:
                        alignRight = true;
                        break;

                    default:
                }
            }

            offsetX = offsetY = 3;
            // The tile is square and sized by the available height. It is then clamped by the
            // available width and by the tile limit.
            width = height = maxHeight;

            // Wir passen uns der verfügbaren Fläche an
            if(width > maxWidth) width = maxWidth;
            if(width > TILE_WIDTH) width = TILE_WIDTH;
            if(height > TILE_HEIGHT) height = TILE_HEIGHT;

            // Das Hintergrundbild wird rechtsbündig angeheftet, wenn der Inhalt linksbündig ausgerichtet ist
            if(alignRight)
            {
                // In the 200-wide example, offsetX becomes 200 - 3 - 14 = 183.
                offsetX = parent.getWidth() - offsetX - width;
            }
        }
        else
        {
            width = height = offsetX = offsetY = 0;
        }
    }

    /**
     * Erzeugt den Zielgrafikkontext.
     */
    public static Graphics2D createTargetGraphics()
    {
        // The graphics is shifted by the negative offset, so painting at the tile's component
        // position lands at (0,0) of the shared buffer. Each call creates a new graphics on that
        // same buffer.
        final Graphics2D graphics = target.createGraphics();
        graphics.translate(-offsetX, -offsetY);
        return(graphics);
    }

    /**
     * Rendert die Quellkachel erneut, wenn eine der Größen modifiziert wurden.
     */
    private static BufferedImage renderSource()
    {
        Image image;
        URL url;

        // The tile is re-rendered only when the image name, compared by reference, or the tile
        // size has changed since the last render.
        if(
            lastImageName != imageName
            || lastWidth != width
            || lastHeight != height)
        {
            lastImageName = imageName;
            lastWidth = width;
            lastHeight = height;

            // One Image is kept per name, and this class only ever adds to the cache.
            image = (Image) imageCache.get(imageName);
            if(null == image)
            {
                url = ResourceLoader.getInstance().resolveUrl(imageName);
                image = Toolkit.getDefaultToolkit().getImage(url);
                // prepareImage starts loading at the natural size, so the scaled draw below may
                // find the image incomplete.
                Toolkit.getDefaultToolkit().prepareImage(image, -1, -1, null);
                imageCache.put(imageName, image);
            }

            // Die Quelle wird vollständig transparent gelöscht
            for(int i = sourcePixels.length - 1; i >= 0; --i)
            {
                // The tile is cleared to fully transparent first, so leftovers from a larger or
                // different image do not show through.
                sourcePixels[i] = 0;
            }

            // drawImage returns false while the image is still loading. Clearing lastImageName
            // forces the next paintTo to render again.
            if(!sourceGraphics.drawImage(
                image
                , 0, 0, width, height
                , null
            ))
            {
                // Das Bild ist noch nicht vollständig geladen: beim nächsten Zeichnen erneut rendern
                lastImageName = null;
            }
        }

        return(source);
    }

    /**
     * Zeichnet den Hintergrund, indem ein Vordergrundbild auf ein Hintergrundbild Farb-basiert verschmolzen wird.
     */
    public static void paintTo(Graphics2D graphics)
    {
        // A zero size from layoutAround means nothing is configured.
        if(1 > width || 1 > height) return;

        final BufferedImage image;

        final int x0;
        final int x1;
        final int y0;
        final int y1;

        int rgb;
        int a;
        int aInv;
        int r;
        int g;
        int b;
        int r2;
        int g2;
        int b2;
        int backgroundR;
        int backgroundG;
        int backgroundB;
        int key;
        int color;

        int cx0;
        int cy0;
        int cx1;
        int cy1;
        int targetWidth;
        int targetHeight;

        image = renderSource();

        x0 = 0;
        y0 = 0;
        // The tile covers (0,0) to (width-1,height-1) of the target buffer. Width and height never
        // exceed 48, so clamping keeps them inside the buffer.
        x1 = x0 + width - 1;
        y1 = y0 + height - 1;

        targetWidth = target.getWidth();
        targetHeight = target.getHeight();

        // Auf die Bildgrenzen beschränken
        cx0 = x0 < 0 ? 0 : x0 >= targetWidth ? targetWidth - 1 : x0;
        cy0 = y0 < 0 ? 0 : y0 >= targetHeight ? targetHeight - 1 : y0;
        cx1 = x1 < 0 ? 0 : x1 >= targetWidth ? targetWidth - 1 : x1;
        cy1 = y1 < 0 ? 0 : y1 >= targetHeight ? targetHeight - 1 : y1;

        // Wir haben nichts mehr zu zeichnen
        if(cx0 > cx1 || cy0 > cy1) return;

        // The colour is forced opaque. The key masks off the low three bits of each channel so
        // near matches still count: colour 0xFFFFFFFF gives key 0xFFF8F8F8, which a backdrop pixel
        // 0xFFFAFBFF also matches.
        color = ComponentBackground.color | 0xFF000000;
        key = color & 0xFFF8F8F8;
        // These background channels are what partly transparent icon pixels blend against.
        backgroundR = 0xFF & color >> 16;
        backgroundG = 0xFF & color >> 8;
        backgroundB = 0xFF & color;

        for(int y = cy0, sy = 0; y <= cy1; ++y, ++sy)
        {
            for(int x = cx0, sx = 0; x <= cx1; ++x, ++sx)
            {
                rgb = target.getRGB(x, y);

                // Only backdrop pixels that match the key receive the icon, so anything else
                // already drawn there stays visible.
                if((rgb & 0xFFF8F8F8) == key)
                {
                    // sx and sy start at 0 just as cx0 and cy0 do, so source and target
                    // coordinates stay equal.
                    rgb = image.getRGB(sx, sy);

                    // Vollständig transparent: nichts zu tun
                    if(0x00 == (a = rgb >>> 0x18)) continue;

                    // Vollständig deckend: Bildfarbe übernehmen
                    if(0xFF == a)
                    {
                        // Fully opaque icon pixels are copied as they are.
                        target.setRGB(x, y, rgb);
                        continue;
                    }

                    r = 0xFF & rgb >> 16;
                    g = 0xFF & rgb >> 8;
                    b = 0xFF & rgb;

                    aInv = 0xFF - a;

                    // Each channel is blended as (icon*a + background*(255-a)) >> 8. For example,
                    // a=128, icon red 255 and background red 0 give 32640 >> 8 = 127.
                    r2 = r * a + backgroundR * aInv >> 8;
                    g2 = g * a + backgroundG * aInv >> 8;
                    b2 = b * a + backgroundB * aInv >> 8;

                    target.setRGB(x, y, 0xFF000000 | r2 << 16 | g2 << 8 | b2);
                }
            }
        }

        // The tile is copied unscaled to the same offset in the component's graphics.
        graphics.drawImage(
            target
            , offsetX
            , offsetY
            , offsetX + width
            , offsetY + height
            , 0, 0, width, height
            , null
        );
    }
}
