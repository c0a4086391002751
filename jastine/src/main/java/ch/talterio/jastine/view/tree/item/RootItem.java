package ch.talterio.jastine.view.tree.item;

/**
 * The item of the navigation tree's root node (tree.NavigationModel): it stands for no form;
 * the forms hang below it.
 */
public class RootItem implements ch.talterio.jastine.treeitem.NavItem {

	@Override
	public String toString() {
		// Empty label, so the root node shows no text.
		return "";
	}

	/** The root is no page: it cannot be opened. */
	@Override
	public boolean isEnabled() {
		return false;
	}

	@Override
	public String getTitle() {
		return toString();
	}

	/** Nothing to show: the root stands for no form. */
	@Override
	public void open() {
	}

	@Override
	public ch.talterio.jastine.tree.StatusNode.NodeStatus getStatus() {
		// The root carries no status of its own, so it marks nothing in the tree.
		return ch.talterio.jastine.tree.StatusNode.NodeStatus.NO_STATUS;
	}
}
