package ch.talterio.jastine.pub.vs.nat.attachments.splitter.model;

/** The state of a page of a PDF being split: not yet assigned, assigned to an attachment, or to be left out. */
public enum PageState {
	/**
	 * Only INCOMPLETE blocks the model's isComplete; FOR_DELETION pages are dropped by the split.
	 */
	INCOMPLETE, COMPLETE, FOR_DELETION
}
