package ch.talterio.jastine.border;

import ch.talterio.jastine.model.ComponentBuilder;
import ch.talterio.jastine.model.ModelNode;
import ch.talterio.jastine.model.Row;

import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.util.Iterator;

import org.apache.log4j.Logger;

/**
 * Copies the selected rows of a table to the system clipboard and reads them back. The rows go
 * out twice: as plain text (one line per row, the cells of the shown columns separated by tabs,
 * for other programs) and as table content (one line per row, all cells of the row in the row's
 * order separated by tabs, read back by {@link Row#setValue(String)}) that only a table of the same
 * name takes.
 */
public class ClipboardHelper {
	private static final Logger LOG = Logger.getLogger(ClipboardHelper.class);

	/** The table content on the clipboard (within this program). */
	private static final DataFlavor TABLE_FLAVOR = new DataFlavor(TableContent.class, "jastine table rows");

	private ComponentBuilder table;
	private String[] columns;

	/** The table whose selected rows {@link #copy()} takes, and the columns of the plain text. */
	public void setSource(ComponentBuilder table, String[] columns) {
		this.table = table;
		this.columns = columns;
	}

	/** Puts the selected rows of the source table on the clipboard. */
	public void copy() {
		StringBuilder text = new StringBuilder();
		StringBuilder rows = new StringBuilder();
		// setSource must be called first. Rows are taken in table order, and null or unselected
		// rows are skipped.
		for (int i = 0; i < table.getRowCount(); i++) {
			Row row = table.getRowAt(i);
			if (row == null || !row.isSelected()) {
				continue;
			}
			// With null columns, each selected row still adds an empty line to the plain text.
			for (int c = 0; columns != null && c < columns.length; c++) {
				if (c > 0) text.append('\t');
				String v = row.getText(columns[c]);
				// Null cells become empty strings so that later cells keep their column position.
				text.append(v == null ? "" : v);
			}
			text.append('\n');
			boolean first = true;
			// Cells are written in the iteration order of the row's child map, which is the order
			// Row.setValue reads them back in.
			for (Iterator it = row.getChildMap().values().iterator(); it.hasNext();) {
				String v = ((ModelNode) it.next()).getStringValue();
				if (!first) rows.append('\t');
				rows.append(v == null ? "" : v);
				first = false;
			}
			rows.append('\n');
		}
		// The table name goes along so that readTable accepts the rows only for a table of the
		// same name.
		clipboard().setContents(new TableContent(table.getName(), rows.toString(), text.toString()), null);
	}

	/** The plain text on the clipboard, or null. */
	public static String readText() {
		try {
			Transferable t = clipboard().getContents(null);
			// This accepts any string content, including the plain text of rows copied here. Any
			// failure is logged and gives null.
			if (t != null && t.isDataFlavorSupported(DataFlavor.stringFlavor)) {
				return (String) t.getTransferData(DataFlavor.stringFlavor);
			}
		} catch (Exception e) {
			LOG.warn("clipboard text not readable", e);
		}
		return null;
	}

	/** The table content on the clipboard if it was copied from a table of this name, else null. */
	public static String readTable(ComponentBuilder table) {
		try {
			Transferable t = clipboard().getContents(null);
			if (t != null && t.isDataFlavorSupported(TABLE_FLAVOR)) {
				TableContent content = (TableContent) t.getTransferData(TABLE_FLAVOR);
				// A null name on either side never matches, so unnamed tables never get rows back.
				if (content.tableName != null && content.tableName.equals(table.getName())) {
					return content.rows;
				}
			}
		} catch (Exception e) {
			LOG.warn("clipboard table content not readable", e);
		}
		return null;
	}

	private static Clipboard clipboard() {
		return Toolkit.getDefaultToolkit().getSystemClipboard();
	}

	/** Rows of one table, as table content and as plain text. */
	private static final class TableContent implements Transferable, ClipboardOwner {
		final String tableName;
		final String rows;
		private final StringSelection text;

		TableContent(String tableName, String rows, String text) {
			this.tableName = tableName;
			this.rows = rows;
			this.text = new StringSelection(text);
		}

		public DataFlavor[] getTransferDataFlavors() {
			// The table flavor comes first, ahead of the plain text flavors of the
			// StringSelection.
			DataFlavor[] plain = text.getTransferDataFlavors();
			DataFlavor[] all = new DataFlavor[plain.length + 1];
			all[0] = TABLE_FLAVOR;
			System.arraycopy(plain, 0, all, 1, plain.length);
			return all;
		}

		public boolean isDataFlavorSupported(DataFlavor flavor) {
			return TABLE_FLAVOR.equals(flavor) || text.isDataFlavorSupported(flavor);
		}

		public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException, java.io.IOException {
			// The table flavor returns this object. All other flavors are answered by the
			// plain-text selection.
			return TABLE_FLAVOR.equals(flavor) ? this : text.getTransferData(flavor);
		}

		/**
		 * Nothing is held that needs releasing when the clipboard is taken over.
		 */
		public void lostOwnership(Clipboard clipboard, Transferable contents) {
		}
	}
}
