package ch.talterio.jastine.gui;

/**
 * Main window of a program: a zoom window (bounds, zoom factor and window state kept in the
 * settings under the given keys) whose content the program builds in {@link #setUpWindow()}.
 */
public class MainWindow extends ZoomWindow {

	/**
	 * @param titleKey resource key of the title
	 * @param boundsKey setting of the window bounds
	 * @param zoomKey setting of the zoom factor
	 * @param stateKey setting of the window state
	 */
	public MainWindow(String titleKey, String boundsKey, String zoomKey, String stateKey) {
		super(titleKey, boundsKey, zoomKey, stateKey);
	}

	/** Builds the content of the window. */
	public void initialize() {
		setUpWindow();
	}

	/** Builds the content of the window; the program's main window overrides it. */
	public void setUpWindow() {
	}

	public double getZoomFactor() {
		return getZoom();
	}

	public void setZoomFactor(double zoomFactor) {
		passZoomOn(zoomFactor, false);
	}

	/** The zoom box's call: it reaches a program window's setZoomFactor as setZoomFactor's reaches its setZoom. */
	@Override
	public void setZoom(double zoom) {
		// The zoom box calls setZoom, while a program window may override setZoomFactor instead;
		// both must end in the override.
		passZoomOn(zoom, true);
	}

	/**
	 * Set only while one name's call is being passed to the other, so the second call stops at
	 * ZoomWindow instead of bouncing back.
	 */
	private boolean zoomPassedOn = false;

	/** A call of one name goes on to the other (the program window's override); in there, both keep the factor. */
	private void passZoomOn(double zoom, boolean fromSetZoom) {
		// Second call of a pass, e.g. setZoom → setZoomFactor (override) → super.setZoomFactor →
		// here: store the factor and stop.
		if (zoomPassedOn) {
			super.setZoom(zoom);
			return;
		}
		zoomPassedOn = true;
		try {
			if (fromSetZoom) {
				setZoomFactor(zoom);
			} else {
				setZoom(zoom);
			}
		} finally {
			// Reset in finally so a failing override does not leave later calls going straight to
			// ZoomWindow.
			zoomPassedOn = false;
		}
	}
}
