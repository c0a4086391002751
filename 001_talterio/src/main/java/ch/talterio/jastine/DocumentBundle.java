package ch.talterio.jastine;

/**
 * The help ids a help request in gr.nat collects (the framework's {@link HelpContext} under the
 * name gr.nat uses).
 */
public class DocumentBundle extends HelpContext {

	private static final long serialVersionUID = 1L;

	/**
	 * The name goes to the framework's help context unchanged.
	 */
	public DocumentBundle(String name) {
		super(name);
	}
}
