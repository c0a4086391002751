package ch.talterio.jastine.view.tree.item;

/**
 * The item of the navigation tree's root node (tree.NavigationModel): it stands for no form;
 * the forms hang below it.
 */
public class RootItem {

	@Override
	public String toString() {
		return "";
	}
}
