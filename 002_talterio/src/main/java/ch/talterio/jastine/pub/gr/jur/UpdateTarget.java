package ch.talterio.jastine.pub.gr.jur;

/**
 * What the updater brings up to date (ProgramUpdateAction: the program itself).
 */
public enum UpdateTarget {
	/**
	 * The only constant: the program is the one target there is.
	 */
	PROGRAM
}
