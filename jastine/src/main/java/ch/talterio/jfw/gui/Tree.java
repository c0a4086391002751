package ch.talterio.jfw.gui;

/** The framework's tree ({@link JfwTree}) under part 003's name, made from its top-level values. */
public class Tree extends JfwTree {

	private static final long serialVersionUID = 1L;

	public Tree(Object[] values) {
		// A static factory is needed here because nothing may run before the super call.
		super(createTreeModel(values));
	}
}
