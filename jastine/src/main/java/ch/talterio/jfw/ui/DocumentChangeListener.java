package ch.talterio.jfw.ui;

/**
 * Listener of a document model that is told when an update of a part of the model (a subtree)
 * starts and when it has finished.
 */
public interface DocumentChangeListener {

	/**
	 * Paired with onFinishedUpdatingSubtree around an update of one subtree.
	 */
	void onStartUpdatingSubtree();

	void onFinishedUpdatingSubtree();
}
