package ch.talterio.jastine.link;

/**
 * The rows of the table with the given id changed so that the navigation tree is built again.
 */
public class TreeRebuildEvent extends ProjectEvent {

	public TreeRebuildEvent(String tableId) {
		super();
	}
}
