package ch.talterio.jastine.gui;

/**
 * A window whose content is shown at a zoom factor (1.0 = 100%). Implementations provide one pair:
 * getZoom/setZoom, getZoomLevel/setZoomLevel or getZoomFactor/setZoomFactor.
 */
public interface Zoomable extends PageHost {

	/**
	 * Rerouting through getZoomFactor makes the circle getZoom → getZoomLevel → getZoomFactor →
	 * getZoom, which any one overridden pair ends.
	 */
	@Override
	default double getZoomLevel() {
		return getZoomFactor();
	}

	@Override
	default void setZoomLevel(double zoom) {
		setZoomFactor(zoom);
	}

	default double getZoomFactor() {
		return getZoom();
	}

	default void setZoomFactor(double zoom) {
		setZoom(zoom);
	}
}
