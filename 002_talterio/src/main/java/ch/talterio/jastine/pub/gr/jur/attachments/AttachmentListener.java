package ch.talterio.jastine.pub.gr.jur.attachments;

import ch.talterio.jastine.AppContext;
import ch.talterio.jastine.attachment.model.Attachment;
import ch.talterio.jastine.element.ContainerElement;
import ch.talterio.jastine.element.ElementContainer;
import ch.talterio.jastine.elements.TableElement;
import ch.talterio.jastine.elements.TableRow;
import ch.talterio.jastine.persistence.document.AttachmentContext;
import ch.talterio.jastine.pub.gr.jur.Start;
import ch.talterio.jastine.pub.gr.jur.attachments.actions.EditAttachmentAction;
import ch.talterio.jastine.pub.gr.jur.attachments.actions.ExportAttachmentAction;
import ch.talterio.jastine.pub.gr.jur.attachments.actions.RemoveAttachmentAction;
import ch.talterio.jfw.action.ActionRegistry;
import ch.talterio.jfw.data.KeyedItem;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;

import org.apache.log4j.Logger;

/**
 * Panel der Beilagen unter dem Formularbaum: die Beilagen der Steuererklärung, die hinzugefügt,
 * bearbeitet, entfernt und exportiert werden (die Knöpfe über der Liste). Jede Beilage ist eine Zeile der Tabelle ZZZ_TblBeilageProTyp
 * (Kurzbezeichnung, Dateiname) in der Zeile ihres Beilagentyps (ZZZ_TblBeilageTypen, ZZZ_ColNKey).
 */
public class AttachmentListener extends JPanel {

	private static final Logger LOG = Logger.getLogger(AttachmentListener.class);
	private static final String TYPES = "ZZZ_TblBeilageTypen";
	private static final String PER_TYPE = "ZZZ_TblBeilageProTyp";
	private static final String KEY = "ZZZ_ColNKey";
	private static final String TITLE = "ZZZ_ColCKurzbezeichnung";
	private static final String FILE = "ZZZ_ColCDateiname";

	private final DefaultListModel listModel = new DefaultListModel();
	private final JList attachments = new JList(listModel);

	public AttachmentListener() {
		super(new BorderLayout());
		setBorder(BorderFactory.createTitledBorder(ch.talterio.jfw.Messages.getInstance().getString("_menuAttachments")));
		add(new JScrollPane(attachments), BorderLayout.CENTER);
		JToolBar tools = new JToolBar();
		tools.setFloatable(false);
		for (Class<?> action : new Class<?>[] { EditAttachmentAction.class, RemoveAttachmentAction.class, ExportAttachmentAction.class }) {
			JButton button = tools.add((Action) ActionRegistry.get(action));
			button.setToolTipText((String) button.getAction().getValue(Action.SHORT_DESCRIPTION));
		}
		add(tools, BorderLayout.NORTH);
	}

	/** Ob die Dateien aller Beilagen (der Zeilen der Liste) bei der offenen Steuererklärung vorhanden sind. */
	public boolean areFilesPresent() {
		for (int i = 0; i < attachments.getModel().getSize(); i++) {
			String file = ((Entry) attachments.getModel().getElementAt(i)).row.getCell(FILE).getString();
			boolean present = false;
			for (Object a : Start.getInstance().getCurrentDocument().getAttachments()) {
				present |= a instanceof Attachment && ((Attachment) a).getFileName().equalsIgnoreCase(file)
						&& ((Attachment) a).getFile().isFile();
			}
			if (!present) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Eine Beilage wurde hinzugefügt (eine ersetzte fällt weg): neue Zeile beim Beilagentyp mit der
	 * eingegebenen Kurzbezeichnung (filenameEnd).
	 */
	public void attachmentAdded(Attachment attachment, Attachment replaced, int pageCount, String filenameEnd, KeyedItem type) {
		if (replaced != null) {
			clearRowsOf(replaced.getFileName());
		}
		TableElement perType = perTypeTable(type == null ? 0 : type.getKey());
		if (perType != null) {
			TableRow row = emptyRow(perType);
			if (row != null) {
				row.getCell(TITLE).setValue(filenameEnd);
				row.getCell(FILE).setValue(attachment.getFileName());
			}
		}
		refresh();
	}

	/** Eine Beilage wurde durch ihre Teile ersetzt (Splitter): ihre Zeile und die Datei fallen weg. */
	public void attachmentsChanged(Attachment attachment, TableRow ref, AttachmentContext model) {
		if (attachment != null) {
			model.getAttachments().remove(attachment);
			attachment.discard();
		}
		if (ref != null) {
			clear(ref);
		}
		refresh();
	}

	/** Ändert Kurzbezeichnung und Beilagentyp der Beilage. */
	public void edit(TableRow ref, String description, KeyedItem type) {
		ContainerElement typeRow = ref.getParent() == null ? null : ref.getParent().getParent();
		int oldKey = typeRow == null ? -1 : (int) typeRow.getElement(KEY).getLongValue();
		if (type == null || type.getKey() == oldKey) {
			ref.getCell(TITLE).setValue(description);
		} else {
			TableElement perType = perTypeTable(type.getKey());
			TableRow row = perType == null ? null : emptyRow(perType);
			if (row != null) {
				row.getCell(TITLE).setValue(description);
				row.getCell(FILE).setValue(ref.getCell(FILE).getString());
				clear(ref);
			}
		}
		refresh();
	}

	/** Die gewählten Beilagen (ihre Zeilen). */
	public TableRow[] getSelectedAttachments() {
		List<TableRow> rows = new ArrayList<TableRow>();
		for (Object o : attachments.getSelectedValuesList()) {
			rows.add(((Entry) o).row);
		}
		return rows.toArray(new TableRow[0]);
	}

	/** Entfernt die gewählten Beilagen aus der Steuererklärung (Zeile und Datei). */
	public void removeSelectedAttachments(AttachmentContext document) {
		for (TableRow row : getSelectedAttachments()) {
			String file = row.getCell(FILE).getString();
			for (Iterator it = document.getAttachments().iterator(); it.hasNext();) {
				Object a = it.next();
				if (a instanceof Attachment && ((Attachment) a).getFileName().equalsIgnoreCase(file)) {
					it.remove();
					((Attachment) a).discard();
				}
			}
			clear(row);
		}
		refresh();
	}

	/** Zeigt die Beilagen der offenen Steuererklärung. */
	public void refresh() {
		listModel.clear();
		TableElement types = typesTable();
		if (types == null) {
			return;
		}
		for (int i = 0; i < types.getRowCount(); i++) {
			ContainerElement perType = types.getRowAt(i).getElement(PER_TYPE);
			if (perType instanceof TableElement) {
				TableElement t = (TableElement) perType;
				for (int r = 0; r < t.getRowCount(); r++) {
					TableRow row = t.getRowAt(r);
					if (!row.isDeleted() && !row.isEmpty()) {
						listModel.addElement(new Entry(row));
					}
				}
			}
		}
		// the number of attachments (the upload's receipt of the attachments is made when there are any)
		ContainerElement count = AppContext.getInstance().getStaticElements().getElement("MDT_NAnzahlBeilagen");
		if (count != null && count.getNumber() != listModel.size()) {
			count.setValue(Double.valueOf(listModel.size()));
		}
	}

	private TableElement typesTable() {
		ElementContainer model = AppContext.getInstance().getModel();
		ContainerElement statics = model == null ? null : model.getElement("StaticElements");
		ContainerElement types = statics == null ? null : statics.getElement(TYPES);
		if (!(types instanceof TableElement)) {
			LOG.error("no attachment table " + TYPES + " in the tax model");
			return null;
		}
		return (TableElement) types;
	}

	/** The per-type table of the type with the key (its row in the types table is made when missing). */
	private TableElement perTypeTable(int key) {
		TableElement types = typesTable();
		if (types == null) {
			return null;
		}
		TableRow typeRow = null;
		for (int i = 0; i < types.getRowCount() && typeRow == null; i++) {
			if ((int) types.getRowAt(i).getCell(KEY).getLongValue() == key) {
				typeRow = types.getRowAt(i);
			}
		}
		if (typeRow == null) {
			typeRow = types.getRow(types.getRowCount(), true);
			if (typeRow == null) {
				return null;
			}
			typeRow.getCell(KEY).setValue(Double.valueOf(key));
		}
		ContainerElement perType = typeRow.getElement(PER_TYPE);
		return perType instanceof TableElement ? (TableElement) perType : null;
	}

	private static TableRow emptyRow(TableElement table) {
		for (int i = 0; i < table.getRowCount(); i++) {
			if (table.getRowAt(i).isEmpty()) {
				return table.getRowAt(i);
			}
		}
		return table.getRow(table.getRowCount(), true);
	}

	private void clearRowsOf(String fileName) {
		for (int i = 0; i < listModel.size(); i++) {
			TableRow row = ((Entry) listModel.get(i)).row;
			if (fileName.equalsIgnoreCase(row.getCell(FILE).getString())) {
				clear(row);
			}
		}
	}

	private static void clear(TableRow row) {
		row.getCell(TITLE).setValue(null);
		row.getCell(FILE).setValue(null);
	}

	/** A row shown in the list: its short title and file name. */
	private static class Entry {
		private final TableRow row;

		Entry(TableRow row) {
			this.row = row;
		}

		@Override
		public String toString() {
			return row.getCell(TITLE).getString() + " (" + row.getCell(FILE).getString() + ")";
		}
	}
}
