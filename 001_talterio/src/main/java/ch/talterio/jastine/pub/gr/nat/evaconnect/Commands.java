/*
 * Line texts expected from EVA, which ConnectionThread and ClientConnector compare against
 * received lines while ignoring case.
 */
package ch.talterio.jastine.pub.gr.nat.evaconnect;

public class Commands {

	public static final String READY = "ok Eva Ready";

	public static final String QUIT = "quit";

	public static final String TITLE = "title";

	public static final String FILE = "file";

	public static final String SHOW = "show";

	public static final String SHOW_READONLY = "showreadonly";
}
