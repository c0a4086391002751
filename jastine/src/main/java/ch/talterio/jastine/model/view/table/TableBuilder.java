package ch.talterio.jastine.model.view.table;

import ch.talterio.jastine.model.ModelNode;
import ch.talterio.jastine.model.TaxModel;

/**
 * Builds a table of a view element: the tax model's table of the given name is hung under the
 * view's parent element, so the view shows the model's rows.
 */
public class TableBuilder {

	private String name;
	private TaxModel model;
	private ModelNode parent;

	public void setName(String name) {
		this.name = name;
	}

	public void setModel(TaxModel model) {
		this.model = model;
	}

	public void setParent(ModelNode parent) {
		this.parent = parent;
	}

	/** Hangs the model's table under the parent; nothing happens when the model has no such table. */
	public void build() {
		// If the model, the parent or the table is missing, build does nothing, so it can run
		// before every setter has been called.
		ModelNode table = model == null ? null : model.getElementById(name);
		if (table != null && parent != null) {
			parent.attachChild(table);
		}
	}
}
