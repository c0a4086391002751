package ch.talterio.jastine.gui;

import ch.talterio.jastine.form.item.FormComponent;
import ch.talterio.jastine.link.FormKeyHandler;
import ch.talterio.jastine.model.ColumnFormat;
import ch.talterio.jastine.model.ComponentBuilder;
import ch.talterio.jastine.model.ModelElement;

/**
 * Creates the editor component of a table cell (JstTableCellEditor; a table's column format may
 * name its own class, {@link JstFormComponentFactory} is the default). Key events of the
 * component go to the key handler of the cell first.
 */
public interface ComponentFactory {

	/**
	 * Key events of the returned component reach keyHandler before the component's own handling;
	 * columnIndex is the table column of the cell.
	 */
	FormComponent createComponent(FormKeyHandler keyHandler, ComponentBuilder source, ColumnFormat columnFormat,
			int columnIndex, ModelElement element);
}
