package ch.talterio.jastine.pub.gr.jur.attachments.splitter.model;

/** State of a part of a split PDF: complete parts become attachments. */
public enum SplitState {
	/**
	 * A new SplitItem starts INCOMPLETE until it is set COMPLETE.
	 */
	INCOMPLETE, COMPLETE
}
