package ch.talterio.jfw.swing;

/** The container of an editor that may refuse the editor's input. */
public interface Acceptable {

	/**
	 * Whether the editor's input may be taken over.
	 */
	boolean isAcceptable();

	/** The input was taken over. */
	void accept();

	/** The input was refused. */
	void reject();
}
