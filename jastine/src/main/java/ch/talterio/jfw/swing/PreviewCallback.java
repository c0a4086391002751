package ch.talterio.jfw.swing;

/** Told when a preview starts and finishes rendering a page (e.g. to show a loading overlay). */
public interface PreviewCallback {

	/**
	 * Paired with renderingFinished() for each page rendered.
	 */
	void renderingStarted();

	void renderingFinished();
}
