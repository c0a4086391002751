package ch.talterio.jastine.gui;

import ch.talterio.jfw.gui.BaseFrame;
import ch.talterio.jfw.Settings;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * ZoomWindow mit Zoom, Speichern der Groesse und des Zoomfaktors
 */
public class ZoomWindow extends BaseFrame implements PageHost {

    /**
     * Each key may be null; a null key skips both restoring and saving that part.
     */
    private String boundsKey = null; // Window size & position
    private String zoomKey = null; // Zoom
    private String stateKey = null; // minimized, maximized
    private double zoom;

    private int windowX;
    private int windowY;
    private int windowWidth;
    private int windowHeight;

    public ZoomWindow() {
    }

    /**
     * Constructor
     * @param title String
     * @param boundsKey String
     * @param zoomKey String
     * @param stateKey String
     */
    public ZoomWindow(String title, String boundsKey, String zoomKey, String stateKey) {
        super(title);
        init(boundsKey, zoomKey, stateKey);
    }

    /**
     * Set keys, save state on closing, restore size, position, state and zoom
     */
    public void init(String boundsKey, String zoomKey, String stateKey) {
        this.boundsKey = boundsKey;
        this.zoomKey = zoomKey;
        this.stateKey = stateKey;

        // State is saved on the window-closing event and again in close(), so either path persists
        // bounds, zoom and state.
        addWindowListener(new WindowAdapter() {

            @Override
            public void windowClosing(WindowEvent evt) {
                saveState();
            }
        });

        // Bounds are restored before state, so setExtendedState acts on a frame that already has
        // its normal size and position.
        restoreBounds();
        restoreState();
        restoreZoom();
    }

    /**
     * restoreBounds
     */
    private void restoreBounds() {

        Rectangle bounds = null;
        if (boundsKey != null) {
            bounds = Settings.getInstance().getRectangle(boundsKey);
            // A zero width or height means nothing stored yet. The window then defaults to 100 px
            // in from the left and right and 50 px in from the top and bottom.
            if (bounds.width == 0 || bounds.height == 0) {
                bounds = defaultBounds(100, 50);
            }
        } else {
            bounds = defaultBounds(100, 50);
        }

        // check if window inside screen, diff > 20
        Rectangle screens = allScreensBounds();
        // An empty union of screens gives no basis for checking, so the stored bounds are used as
        // they are.
        if (!(screens.getHeight() > 0) || !(screens.getWidth() > 0) ) {
            ; // do nothing if there are problems with screen.getBounds()
        } else {
            if (screens.contains(new Point(bounds.x, bounds.y))) {
                // The top-left corner lies on the screen union but within 20 px of its right or
                // bottom edge, which leaves too little of the window to grab, so the default
                // bounds are used instead.
                if ((bounds.x > 0 && screens.getMaxX() - bounds.x < 20) || (bounds.y > 0 && screens.getMaxY() - bounds.y < 20)) {
                    bounds = defaultBounds(100, 50);
                }
            } else {
                bounds = defaultBounds(100, 50);
            }
        }

        windowHeight = (int) bounds.getHeight();
        windowWidth = (int) bounds.getWidth();
        windowX = (int) bounds.getX();
        windowY = (int) bounds.getY();

        setSize(new Dimension((int) bounds.getWidth(), (int) bounds.getHeight()));
        setLocation((int) bounds.getX(), (int) bounds.getY());
    }

    /**
     * Restore state minimized/maximized, (not yet normalized/iconified)
     * Always startup maximized
     */
    private void restoreState() {

        // Starts maximized when there is no stateKey. A stored iconified state becomes normal, so
        // the window never opens minimized.
        int state = Frame.MAXIMIZED_BOTH;
        if (stateKey != null) {

            state = Settings.getInstance().getInt(stateKey);

            if (state == Frame.ICONIFIED) { // restore as normalized window
                state = Frame.NORMAL;
            }
        }
        setExtendedState(state);
    }

    /**
     * default bounds
     * @param x int
     * @param y int
     * @return Rectangle
     */
    public Rectangle defaultBounds(int x, int y) {

        Dimension dimension = Toolkit.getDefaultToolkit().getScreenSize();
        return new Rectangle(x, y, dimension.width - 2 * x, dimension.height - 2 * y);
    }

    /**
     * Restore zoom from settings
     */
    private void restoreZoom() {
        // With a zoomKey, the stored value is taken as it is. A stored 0 is later treated as fit
        // width by ZoomComboBox.applyZoom.
        double zoom = 1;
        if (zoomKey != null) {
            zoom = Settings.getInstance().getDouble(zoomKey);
        }
        this.zoom = zoom;
    }

    /**
     * Set zoom
     * @param zoom double
     */
    @Override
    public void setZoom(double zoom) {
        this.zoom = zoom;
    }

    /**
     * Get Zoom
     * @return double
     */
    @Override
    public double getZoom() {
        return zoom;
    }

    /**
     * Write current window bounds & zoom to settings
     */
    private void saveState() {

        if (boundsKey != null) {
            // While maximized, the fields keep the last restored bounds, so the saved rectangle is
            // the normal-size one rather than the full screen.
            if ((getExtendedState() & Frame.MAXIMIZED_BOTH) != Frame.MAXIMIZED_BOTH) { // Restored Window
                windowX = getX();
                windowY = getY();
                windowWidth = getWidth();
                windowHeight = getHeight();
            }
            Settings.getInstance().put(boundsKey, new Rectangle(windowX, windowY, windowWidth, windowHeight));
        }

        if (zoomKey != null) {
            Settings.getInstance().put(zoomKey, new Double(getZoom()));
        }

        if (stateKey != null) {
            Settings.getInstance().put(stateKey, new Integer(getExtendedState()));
        }
    }

    /**
     * Close form, save bounds & Zoom
     */
    @Override
    public void close() {

        saveState();
    }

    /**
     * Calculates the smallest bounding rectangle of all available screens.
     * For multiple screens the rectangles are combined.
     */
    public static Rectangle allScreensBounds()
    {
        // Starts at an empty rectangle at the origin; Rectangle.add then unions each screen's
        // bounds.
        Rectangle bounds = new Rectangle(0,0,0,0);

        GraphicsDevice[] screens = GraphicsEnvironment.getLocalGraphicsEnvironment().getScreenDevices();

        for (GraphicsDevice screen : screens)
        {
            bounds.add(screen.getDefaultConfiguration().getBounds());
        }

        return bounds;
    }
}
