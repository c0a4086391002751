package ch.talterio.jastine.mask.navigation;

import ch.talterio.jastine.tree.StatusNode;

import javax.swing.tree.TreeNode;

/**
 * First/previous/next/last move among the pages of the current form (the siblings of the
 * selected node), home goes to the first page of the tree, and the "in tree" moves go to the
 * previous or next page of the whole tree. Where there is nowhere to go, the current node stays.
 */
public class DefaultNodeNavigator implements NodeNavigator {

	/**
	 * Clamps the index into the sibling range, so -1 gives the first page and one past the end
	 * gives the last; a root or a childless parent returns current.
	 */
	private static StatusNode sibling(StatusNode current, int index) {
		TreeNode parent = current.getParent();
		if (parent == null || parent.getChildCount() == 0) return current;
		int i = Math.max(0, Math.min(index, parent.getChildCount() - 1));
		return (StatusNode) parent.getChildAt(i);
	}

	/**
	 * A root counts as index 0; a node missing from its parent's children gets -1 from getIndex,
	 * which sibling then clamps to the first page.
	 */
	private static int indexOf(StatusNode current) {
		TreeNode parent = current.getParent();
		return parent == null ? 0 : parent.getIndex(current);
	}

	public StatusNode getFirst(StatusNode current) {
		return sibling(current, 0);
	}

	public StatusNode getPrevious(StatusNode current) {
		return sibling(current, indexOf(current) - 1);
	}

	public StatusNode getNext(StatusNode current) {
		return sibling(current, indexOf(current) + 1);
	}

	public StatusNode getLast(StatusNode current) {
		TreeNode parent = current.getParent();
		// A root has no siblings, so it stays where it is.
		return parent == null ? current : sibling(current, parent.getChildCount() - 1);
	}

	public StatusNode getHome(StatusNode current) {
		StatusNode first = (StatusNode) ((StatusNode) current.getRoot()).getFirstLeaf();
		return first == null ? current : first;
	}

	public StatusNode getNextInTree(StatusNode current) {
		// At the last leaf of the tree there is no next leaf, so the current node is kept.
		StatusNode next = (StatusNode) current.getNextLeaf();
		return next == null ? current : next;
	}

	public StatusNode getPreviousInTree(StatusNode current) {
		StatusNode previous = (StatusNode) current.getPreviousLeaf();
		return previous == null ? current : previous;
	}
}
