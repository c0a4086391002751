package ch.talterio.jastine.treeitem;

import ch.talterio.jastine.tree.StatusNode.NodeStatus;

/** What a node of the navigation tree stands for: its title, whether it can be opened, and its status. */
public interface NavItem {

	/** Whether the node is a page that can be opened (a leaf of the tree). */
	boolean isEnabled();

	/**
	 * The text the tree shows for the node.
	 */
	String getTitle();

	/** Shows the page of the node. */
	void open();

	NodeStatus getStatus();
}
