package ch.talterio.jastine.config.frame;

import ch.talterio.jastine.gui.MainWindow;
import java.net.URL;

/**
 * The stored state of a secondary window of the main window (position, zoom factor, split position,
 * window state) under the given settings keys; {@link #apply()} brings them into effect, the
 * subclass says how.
 */
public class FrameSettings {

	private final MainWindow root;
	private final String name;
	private final URL base;
	private final String coordKey;
	private final String zoomFactorKey;
	private final String splitKey;
	private final String stateKey;
	/**
	 * Starts at 1.0, unscaled; the constructor leaves it there and only setZoomFactor changes it.
	 */
	private double zoomFactor = 1.0;

	public FrameSettings(MainWindow root, String name, URL base, String coordKey, String zoomFactorKey,
			String splitKey, String stateKey) {
		this.root = root;
		this.name = name;
		this.base = base;
		this.coordKey = coordKey;
		this.zoomFactorKey = zoomFactorKey;
		this.splitKey = splitKey;
		this.stateKey = stateKey;
	}

	/**
	 * Stored as given with no range check, so a zero or negative factor is kept too.
	 */
	public void setZoomFactor(double zoomFactor) {
		this.zoomFactor = zoomFactor;
	}

	/** Brings the settings into effect; the subclass does the work. */
	public void apply() {
	}
}
