package ch.talterio.jastine.mask.navigation;

import ch.talterio.jastine.tree.StatusNode;

/** Finds the node the navigation buttons move to from the selected node of the navigation tree. */
public interface NodeNavigator {

	/**
	 * Each move returns the target node; the default navigator returns the current node where
	 * there is nowhere to go.
	 */
	StatusNode getFirst(StatusNode current);

	StatusNode getPrevious(StatusNode current);

	StatusNode getNext(StatusNode current);

	StatusNode getLast(StatusNode current);

	StatusNode getHome(StatusNode current);

	StatusNode getNextInTree(StatusNode current);

	StatusNode getPreviousInTree(StatusNode current);
}
