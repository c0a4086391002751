package ch.talterio.jastine.pub.vs.nat.attachments.splitter.model;

/** The state of a part of a split PDF: not written yet, or written to its own file. */
public enum PartState {
	/**
	 * The split worker sets COMPLETE once the part's file is saved.
	 */
	NEW, COMPLETE
}
