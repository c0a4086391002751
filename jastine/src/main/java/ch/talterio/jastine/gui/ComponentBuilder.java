package ch.talterio.jastine.gui;

import ch.talterio.jastine.form.item.FormComponent;
import ch.talterio.jastine.model.ColumnFormat;
import ch.talterio.jastine.model.ModelElement;

/**
 * Builds the component that shows a table cell (JstTableCellRenderer; a table's column format may
 * name its own class, {@link DefaultComponentBuilder} is the default).
 */
public interface ComponentBuilder {

	/**
	 * The first parameter is the model's ComponentBuilder, not this interface; the clash of names
	 * is why it is fully qualified.
	 */
	FormComponent buildComponent(ch.talterio.jastine.model.ComponentBuilder table, ColumnFormat columnFormat,
			int column, ModelElement element, boolean hasFocus);
}
