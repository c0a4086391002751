package ch.talterio.jfw.model;

/**
 * An entry of a list of saved things (e.g. the last used files), with the path it was saved
 * under.
 */
public class BaseEntry {

	/**
	 * Null when built with the no-argument constructor.
	 */
	private String savePath;

	public BaseEntry() {
	}

	public BaseEntry(String savePath) {
		this.savePath = savePath;
	}

	public String getSavePath() {
		return savePath;
	}
}
