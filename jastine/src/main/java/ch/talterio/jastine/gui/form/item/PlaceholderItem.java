package ch.talterio.jastine.gui.form.item;

import ch.talterio.jastine.form.item.FormComponent;

import javax.swing.JComponent;

/** Empty item that only takes up its field's area on the page; it holds no value. */
public class PlaceholderItem extends JComponent implements FormComponent {
	private static final long serialVersionUID = 1L;

	public PlaceholderItem() {
		// Not opaque so the page behind shows through; not focusable so focus traversal skips it.
		setOpaque(false);
		setFocusable(false);
	}

	/**
	 * Always null: the item holds no value.
	 */
	public Object getFormValue() {
		return null;
	}
}
