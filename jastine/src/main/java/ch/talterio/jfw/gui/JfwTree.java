package ch.talterio.jfw.gui;

import javax.swing.JTree;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreeNode;

/** Tree of the framework: a JTree with the framework's look (no lines between the nodes). */
public class JfwTree extends JTree {
	private static final long serialVersionUID = 1L;

	public JfwTree() {
		super();
		init();
	}

	public JfwTree(TreeNode root) {
		super(root);
		init();
	}

	public JfwTree(TreeModel model) {
		super(model);
		init();
	}

	private void init() {
		// A client property that the Metal look-and-feel reads to hide connecting lines; other
		// looks may ignore it.
		putClientProperty("JTree.lineStyle", "None");
	}
}
