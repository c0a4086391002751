/*
 * Renders each entry of a row-header list as a centred label that takes the opaque look, border,
 * colours and font of a table's column header, so the row headers match the column headers beside
 * them.
 */
package ch.talterio.jastine.tableedit;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;
import javax.swing.UIManager;
import javax.swing.table.JTableHeader;

/**
 * RowHeaderRenderer
 */
class RowHeaderRenderer extends JLabel implements ListCellRenderer {

	// Members

	EditTable table;

	/**
	 * Constructor
	 * 
	 * @param table
	 */
	public RowHeaderRenderer(final EditTable table) {
		super();
		this.table = table;
		// Colours and font are copied from the header once, here in the constructor, so a later
		// change to the header's look does not reach this renderer.
		JTableHeader header = table.getTableHeader();
		setOpaque(true);
		setBorder(UIManager.getBorder("TableHeader.cellBorder")); //$NON-NLS-1$
		setHorizontalAlignment(CENTER);
		setForeground(header.getForeground());
		setBackground(header.getBackground());
		setFont(header.getFont());
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see javax.swing.ListCellRenderer#getListCellRendererComponent(javax.swing.JList, java.lang.Object, int,
	 * boolean, boolean)
	 */
	public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected,
			boolean cellHasFocus) {

		// The same label is returned for every cell and only its text changes; a null value shows
		// as empty text. The selection and focus flags are ignored, so header cells never look
		// selected.
		setText(value != null ? value.toString() : "");
		return this;
	}
}
