package ch.talterio.jastine.pub.gr.nat.attachments.model;

/**
 * Status für die PDF seiten und die Beilagen im Bereich PDF Splitter
 * 
 *
 */
public enum PageStatus {

	UNDEFINED,
	INCOMPLETE,
	COMPLETE,
	/**
	 * Pages marked FOR_DELETION always pass validation and are skipped when splitting.
	 */
	FOR_DELETION
}
