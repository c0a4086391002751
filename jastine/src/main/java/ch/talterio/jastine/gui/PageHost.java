package ch.talterio.jastine.gui;

/**
 * A window that shows pages at a zoom factor (1.0 = 100%), set by the zoom box and zoom dialog.
 * Implementations provide either getZoom/setZoom or getZoomLevel/setZoomLevel.
 */
public interface PageHost {

	/**
	 * These defaults call each other in a circle; an implementation that overrides neither pair
	 * recurses until a StackOverflowError.
	 */
	default double getZoom() {
		return getZoomLevel();
	}

	default void setZoom(double zoom) {
		setZoomLevel(zoom);
	}

	/** The zoom last chosen; 0 when none was chosen yet. */
	default double getZoomLevel() {
		return getZoom();
	}

	default void setZoomLevel(double zoom) {
		setZoom(zoom);
	}
}
