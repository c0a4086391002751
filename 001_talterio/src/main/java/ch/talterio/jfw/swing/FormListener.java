package ch.talterio.jfw.swing;

/**
 * Hears of the changes of a form document: a changed value and a (re)loaded document.
 */
public interface FormListener {

	/**
	 * Called for a changed value; documentLoaded below covers a (re)loaded document.
	 */
	void documentChanged();

	void documentLoaded();
}
