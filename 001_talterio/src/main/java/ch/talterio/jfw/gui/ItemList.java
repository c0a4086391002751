package ch.talterio.jfw.gui;

import javax.swing.JList;
import javax.swing.ListModel;
import javax.swing.ListSelectionModel;

/** A list of entries to choose one from. */
public class ItemList extends JList<Object> {

	private static final long serialVersionUID = 1L;

	public ItemList(ListModel<Object> model) {
		super(model);
		// Single selection, so getSelectedValue gives the one chosen entry.
		setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
	}
}
