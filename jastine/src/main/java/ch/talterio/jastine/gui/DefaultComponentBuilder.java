package ch.talterio.jastine.gui;

import ch.talterio.jastine.form.item.FormComponent;
import ch.talterio.jastine.link.FormKeyHandler;
import ch.talterio.jastine.model.ColumnFormat;
import ch.talterio.jastine.model.ModelElement;

/** Shows a table cell with the same component its editor uses (JstFormComponentFactory). */
public class DefaultComponentBuilder implements ComponentBuilder {

	private final ComponentFactory factory = new JstFormComponentFactory();

	@Override
	public FormComponent buildComponent(ch.talterio.jastine.model.ComponentBuilder table, ColumnFormat columnFormat,
			int column, ModelElement element, boolean hasFocus) {
		return factory.createComponent(new FormKeyHandler(), table, columnFormat, column, element);
	}
}
