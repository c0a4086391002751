package ch.talterio.jastine.gui;

import ch.talterio.jastine.link.FormKeyHandler;

import java.awt.Component;

/**
 * The editor of a table cell: the cell panel with the editor component and, for a linked column,
 * its second component.
 */
public class ComponentHolder extends FormKeyHandler implements ch.talterio.jfw.gui.ComponentPanel {

	private static final long serialVersionUID = 1L;

	/**
	 * Callers add the editor component before the linked column's second one, so getInnerComponent
	 * finds it at index 0.
	 */
	public void addEditorComponent(Component component) {
		addComponent(component);
	}

	/** @return the (first) editor component, null while none is added */
	public Component getInnerComponent() {
		return getComponentCount() > 0 ? getComponent(0) : null;
	}
}
