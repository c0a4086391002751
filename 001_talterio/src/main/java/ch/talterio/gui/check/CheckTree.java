package ch.talterio.gui.check;

import ch.talterio.jastine.model.FormInstance;
import ch.talterio.jfw.swing.html.ElementInfo;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

/**
 * The results of one kind of the check (errors or notes): one node per form instance, each linking
 * to the instance (href "form://&lt;instance key&gt;/").
 */
public class CheckTree extends DefaultTreeModel {

	/** A result: the instance's title, with the link to the instance as target. */
	public static class Node extends DefaultMutableTreeNode {

		private final ElementInfo[] targets;

		public Node(FormInstance instance) {
			super(instance.getTitle());
			targets = new ElementInfo[] {new ElementInfo(CheckNavigator.PREFIX + instance.getKey() + "/")};
		}

		public ElementInfo[] getTargets() {
			return targets;
		}
	}

	public CheckTree(String title) {
		super(new DefaultMutableTreeNode(title));
	}

	private DefaultMutableTreeNode getRootNode() {
		return (DefaultMutableTreeNode) getRoot();
	}

	void add(FormInstance instance) {
		getRootNode().add(new Node(instance));
	}

	public int getCount() {
		return getRootNode().getChildCount();
	}

	public Node getNode(int index) {
		return (Node) getRootNode().getChildAt(index);
	}

	public void clear() {
		getRootNode().removeAllChildren();
		reload();
	}

	/** Shows the current results again. */
	public void refresh() {
		reload();
	}

	/** Back to the results of the document that is open (after another one failed to open). */
	public void restore() {
		CheckManager.getInstance().runCheck();
	}
}
