package ch.talterio.jastine.gui;

import ch.talterio.jastine.form.item.FormComponent;
import ch.talterio.jastine.link.FormKeyHandler;
import ch.talterio.jastine.model.ColumnFormat;
import ch.talterio.jastine.model.ModelElement;

/**
 * Shows a table cell with the same component its editor uses (JstFormComponentFactory), holding the
 * cell's value as the editor shows it.
 */
public class DefaultComponentBuilder implements ComponentBuilder {

	/**
	 * One factory serves every cell this builder shows.
	 */
	private final ComponentFactory factory = new JstFormComponentFactory();

	@Override
	public FormComponent buildComponent(ch.talterio.jastine.model.ComponentBuilder table, ColumnFormat columnFormat,
			int column, ModelElement element, boolean hasFocus) {
		// A fresh key handler per call: the shown component is never edited, so its key events go
		// to a handler nobody listens to.
		FormComponent component = factory.createComponent(new FormKeyHandler(), table, columnFormat, column, element);
		// Only a text field over a data element gets the cell's value; other components show what
		// the factory gave them.
		if (component instanceof ch.talterio.jfw.widgets.JfwTextField && element instanceof ch.talterio.jastine.model.DataElement) {
			((ch.talterio.jfw.widgets.JfwTextField) component).loadValue(((ch.talterio.jastine.model.DataElement) element).getObjectValue());
		}
		return component;
	}
}
