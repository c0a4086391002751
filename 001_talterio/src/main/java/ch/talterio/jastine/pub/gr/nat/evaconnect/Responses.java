/*
 * Line texts SofTax sends to EVA. ConnectionThread appends NEWLINE to each line and encodes it as
 * UTF-8.
 */
package ch.talterio.jastine.pub.gr.nat.evaconnect;

public class Responses {

	public static final String READY = "ok SofTax Ready";

	public static final String OK = "ok";

	public static final String ERROR = "error";

	public static final String SAVED = "saved";

	public static final String CANCELLED = "cancelled";
	
	/**
	 * Read from the running platform, so lines end in CR LF on Windows and LF elsewhere.
	 */
	public static final String NEWLINE = System.getProperty("line.separator");

}
