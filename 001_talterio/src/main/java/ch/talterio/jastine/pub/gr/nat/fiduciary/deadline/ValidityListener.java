package ch.talterio.jastine.pub.gr.nat.fiduciary.deadline;

/**
 * Listener that is notified when the validity of the current view changes.
 */
public interface ValidityListener {
	/**
	 * Indicates the change of the validity status for the data of the current view.
	 * 
	 * @param newValidity TRUE if the data is valid, FALSE otherwise
	 */
	public void notifyValidity(boolean newValidity);
}
