package ch.talterio.jfw;

/**
 * An object that holds resources (listeners, documents, windows) and frees them on {@link #destruct()}.
 */
public interface Destructible {

	/**
	 * Frees what the object holds. The object is not meant to be used afterwards.
	 */
	void destruct();
}
