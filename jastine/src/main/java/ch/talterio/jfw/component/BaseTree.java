package ch.talterio.jfw.component;

import ch.talterio.jfw.gui.JfwTree;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreeNode;

/** JfwTree of the framework under the name some parts import. */
public class BaseTree extends JfwTree {
	/**
	 * Constructors only pass through to JfwTree; the tree behaves as JfwTree does.
	 */
	private static final long serialVersionUID = 1L;

	public BaseTree() {
		super();
	}

	public BaseTree(TreeNode root) {
		super(root);
	}

	public BaseTree(TreeModel model) {
		super(model);
	}
}
