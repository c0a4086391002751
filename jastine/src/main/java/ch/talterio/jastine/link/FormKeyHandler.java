package ch.talterio.jastine.link;

import java.awt.Component;
import java.awt.GridLayout;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JPanel;

/**
 * Panel of a table cell that shows one or two components side by side (the mapped element on the
 * right). The text fields of the cell pass their key events here first: Tab and Shift+Tab move the
 * focus between the components of the cell and are consumed; every other key is left to the field.
 */
public class FormKeyHandler extends JPanel {

	private static final long serialVersionUID = 1L;

	private final List<Component> components = new ArrayList<Component>();

	public FormKeyHandler() {
		// One row with as many columns as components, so they sit side by side in the order added.
		super(new GridLayout(1, 0));
		// Not opaque, so the cell's own background shows behind the components.
		setOpaque(false);
	}

	public void addComponent(Component component) {
		// The list gives the Tab order, which matches the order of add().
		components.add(component);
		add(component);
	}

	/**
	 * @return true if the key was used here and the field must not handle it
	 */
	public boolean consumeKey(KeyEvent e) {
		// Only the press of Tab is handled; its typed and released events and every other key go
		// to the field.
		if (e.getKeyCode() != KeyEvent.VK_TAB || e.getID() != KeyEvent.KEY_PRESSED) {
			return false;
		}
		// Index of the component that is or contains the event source; if several match, the last
		// one in the list wins.
		int current = -1;
		for (int i = 0; i < components.size(); i++) {
			Component c = components.get(i);
			if (c == e.getComponent() || (c instanceof java.awt.Container && e.getComponent() != null
					&& ((java.awt.Container) c).isAncestorOf(e.getComponent()))) {
				current = i;
			}
		}
		int next = current + (e.isShiftDown() ? -1 : 1);
		// At either end the key is left to the field, so focus can leave the cell. For example,
		// Tab in the second of two components gives next 2. The key also goes to the field when
		// the source is not in this cell.
		if (current < 0 || next < 0 || next >= components.size()) {
			return false;
		}
		components.get(next).requestFocusInWindow();
		e.consume();
		return true;
	}
}
