package ch.talterio.jfw.ui;

/** The framework's tree ({@link ch.talterio.jfw.gui.JfwTree}) under the name part 003's attachments tree extends. */
public class BaseTree extends ch.talterio.jfw.gui.JfwTree {

	private static final long serialVersionUID = 1L;

	/**
	 * Built as JfwTree's no-argument constructor builds it; nothing is added.
	 */
	public BaseTree() {
		super();
	}
}
