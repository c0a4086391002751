package ch.talterio.jfw.components;

import javax.swing.tree.TreeNode;

/** JfwTree of the framework under the name 006 help imports. */
public class JfwTree extends ch.talterio.jfw.gui.JfwTree {
	private static final long serialVersionUID = 1L;

	public JfwTree(TreeNode root) {
		super(root);
	}
}
