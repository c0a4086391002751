/*
 * Frame that restores its bounds, extended state and zoom from stored settings under keys given to
 * init, and writes them back when the window is closing or close is called. A null key skips that
 * part. The last non-maximised bounds are kept in fields, so a frame closed while maximised saves
 * the bounds it had before, not the full screen.
 */
package ch.talterio.jastine.K;

import ch.talterio.jfw.P.LA;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

public class PersistentFrame extends LA implements O {

	private String boundsKey = null;

	private String zoomKey = null;

	private String stateKey = null;

	private double zoom;

	private int x, y, width, height;

	public PersistentFrame() {
		super();
	}

	/**
	 * The no-arg constructor does not call init; callers must do so to enable restore and save.
	 */
	public PersistentFrame(String title, String boundsKey, String zoomKey, String stateKey) {
		super(title);
		init(boundsKey, zoomKey, stateKey);
	}

	public void init(String boundsKey, String zoomKey, String stateKey) {
		this.boundsKey = boundsKey;
		this.zoomKey = zoomKey;
		this.stateKey = stateKey;
		// The listener is added before restoring, so every initialised frame saves on closing.
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent event) {
				saveState();
			}
		});
		restoreBounds();
		restoreState();
		restoreZoom();
	}

	private void restoreBounds() {
		Rectangle screenSize = null;
		if (boundsKey != null) {
			screenSize = ch.talterio.jfw.M.专().Ķ(boundsKey);
			// A stored size of zero width or height falls back to the default bounds.
			if (screenSize.width == 0 || screenSize.height == 0) {
				screenSize = defaultBounds(100, 50);
			}
		} else {
			screenSize = defaultBounds(100, 50);
		}
		height = (int) screenSize.getHeight();
		width = (int) screenSize.getWidth();
		x = (int) screenSize.getX();
		y = (int) screenSize.getY();
		setSize(new Dimension((int) screenSize.getWidth(), (int) screenSize.getHeight()));
		setLocation((int) screenSize.getX(), (int) screenSize.getY());
	}

	/**
	 * Without a key the frame opens maximised; a stored iconified state is turned into normal so
	 * it never opens minimised.
	 */
	private void restoreState() {
		int state = LA.MAXIMIZED_BOTH;
		if (stateKey != null) {
			state = ch.talterio.jfw.M.专().ķ(stateKey);
			if (state == LA.ICONIFIED) {
				state = LA.NORMAL;
			}
		}
		setExtendedState(state);
	}

	/**
	 * Example: a 1920x1080 screen with borders 100 and 50 gives Rectangle(100, 50, 1720, 980).
	 */
	public Rectangle defaultBounds(int xBorder, int yBorder) {
		Dimension d = Toolkit.getDefaultToolkit().getScreenSize();
		return new Rectangle(xBorder, yBorder, d.width - 2 * xBorder, d.height - 2 * yBorder);
	}

	private void restoreZoom() {
		// Defaults to 1.0 when no zoom key is set.
		double zoom = 1.0;
		if (zoomKey != null) {
			zoom = ch.talterio.jfw.M.专().ĵ(zoomKey);
		}
		this.zoom = zoom;
	}

	// ++++ O ++++

	public void M(double zoom) {
		this.zoom = zoom;
	}

	public double གྷ() {
		return zoom;
	}

	// ---- private Methoden ----

	private void saveState() {
		if (boundsKey != null) {
			// The bitwise test catches full maximisation only; then the fields keep the earlier
			// bounds.
			if ((getExtendedState() & LA.MAXIMIZED_BOTH) != LA.MAXIMIZED_BOTH) {
				x = getX();
				y = getY();
				width = getWidth();
				height = getHeight();
			}
			ch.talterio.jfw.M.专().B(boundsKey, new Rectangle(x, y, width, height));
		}
		if (zoomKey != null) {
			ch.talterio.jfw.M.专().B(zoomKey, new Double(གྷ()));
		}
		if (stateKey != null) {
			ch.talterio.jfw.M.专().B(stateKey, new Integer(getExtendedState()));
		}
	}

	/**
	 * Saves state without closing or disposing the frame.
	 */
	public void close() {
		saveState();
	}
}
