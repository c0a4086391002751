package ch.talterio.jastine.gui;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JTable;
import javax.swing.ListCellRenderer;
import javax.swing.UIManager;
import javax.swing.table.JTableHeader;

/**
 * Renders the row headers (the list beside a table) like the table's column headers.
 * (The same renderer as 009 tableedit/RowHeaderRenderer, for the 006 tables.)
 */
class RowHeaderRenderer extends JLabel implements ListCellRenderer {
	private static final long serialVersionUID = 1L;

	RowHeaderRenderer(final JTable table) {
		super();
		JTableHeader header = table.getTableHeader();
		// Without opacity a JLabel paints no background, and the header colour would not show.
		setOpaque(true);
		setBorder(UIManager.getBorder("TableHeader.cellBorder"));
		setHorizontalAlignment(CENTER);
		// Colours and font are taken once from the header; later changes to the header are not
		// followed.
		setForeground(header.getForeground());
		setBackground(header.getBackground());
		setFont(header.getFont());
	}

	public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected,
			boolean cellHasFocus) {
		// One label serves every row; selection and focus are ignored, so rows always look like
		// headers.
		setText(value != null ? value.toString() : "");
		return this;
	}
}
