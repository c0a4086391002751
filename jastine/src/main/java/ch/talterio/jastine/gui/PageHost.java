package ch.talterio.jastine.gui;

/** A window that shows pages at a zoom factor (1.0 = 100%), set by the zoom box and zoom dialog. */
public interface PageHost {

	double getZoom();

	void setZoom(double zoom);

	/** The zoom last chosen; 0 when none was chosen yet. */
	default double getZoomLevel() {
		return getZoom();
	}
}
