package ch.talterio.jfw.gui;

import javax.swing.ListModel;

/** A list (gr.nat's name of {@link JfwList}), empty or showing the given model. */
public class ListBox extends JfwList {
	private static final long serialVersionUID = 1L;

	public ListBox() {
		super();
	}

	public ListBox(ListModel model) {
		super();
		// Replaces the model that the superclass constructor set.
		setModel(model);
	}
}
