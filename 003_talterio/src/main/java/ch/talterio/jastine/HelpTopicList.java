package ch.talterio.jastine;

/**
 * The help ids a guide is opened at (the options dialog's name of {@link HelpContext}).
 */
public class HelpTopicList extends HelpContext {

	/**
	 * Fixed so the serialized form stays readable across builds.
	 */
	private static final long serialVersionUID = 1L;

	public HelpTopicList(String name) {
		super(name);
	}
}
