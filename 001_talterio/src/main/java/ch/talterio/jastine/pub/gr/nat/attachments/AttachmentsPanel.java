package ch.talterio.jastine.pub.gr.nat.attachments;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.Action;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionListener;

import ch.talterio.jastine.attachments.preview.AttachmentNavigator;
import ch.talterio.jastine.attachments.preview.AttachmentPresentable;
import ch.talterio.jastine.model.ModelNode;
import ch.talterio.jastine.model.Item;
import ch.talterio.jastine.model.Table;
import ch.talterio.jastine.persistence.attachment.Attachment;
import ch.talterio.jastine.persistence.file.AttachmentHolder;
import ch.talterio.jastine.persistence.file.PdfSource;
import ch.talterio.jastine.pub.gr.nat.attachments.panel.EditAttachmentAction;
import ch.talterio.jastine.pub.gr.nat.attachments.panel.MoveDownAttachmentAction;
import ch.talterio.jastine.pub.gr.nat.attachments.panel.MoveUpAttachmentAction;
import ch.talterio.jastine.pub.gr.nat.attachments.panel.OpenAttachmentAction;
import ch.talterio.jastine.pub.gr.nat.attachments.panel.RemoveAttachmentAction;
import ch.talterio.jfw.action.ActionRegistry;
import ch.talterio.jfw.model.AttachmentType;

/**
 * The attachments of the open return, listed under the form list of the main window, with the
 * panel's actions (edit, remove, move up and down, open). Each attachment is a row of the return's
 * table {@code ZZZ_TblBeilageTypen} (one row per attachment type, key {@code ZZZ_ColNKey}) and
 * its nested {@code ZZZ_TblBeilageProTyp} (description and file name), in the order the upload
 * sends them; the files are the return's attachments (matched by file name).
 */
public class AttachmentsPanel extends JPanel implements AttachmentNavigator {

	private static final long serialVersionUID = 1L;

	/** The attachment type of an attachment added without one (BeilageTypen: Sonstiges). */
	static final int DEFAULT_TYPE = 6;

	/** One listed attachment: its file, description and table row. */
	static final class Entry {
		final Attachment attachment;
		final String description;
		final Item row;

		Entry(Attachment attachment, String description, Item row) {
			this.attachment = attachment;
			this.description = description;
			this.row = row;
		}

		@Override
		public String toString() {
			// Without a description, the file name is shown instead.
			return description == null || description.isEmpty() ? attachment.getName() : description;
		}
	}

	private final DefaultListModel<Entry> entries = new DefaultListModel<Entry>();
	private final JList<Entry> list = new JList<Entry>(entries);
	private AttachmentHolder holder;

	public AttachmentsPanel() {
		super(new BorderLayout());
		list.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		add(new JScrollPane(list), BorderLayout.CENTER);
		JToolBar tools = new JToolBar();
		tools.setFloatable(false);
		final Class<?>[] actions = { EditAttachmentAction.class, RemoveAttachmentAction.class, MoveUpAttachmentAction.class,
				MoveDownAttachmentAction.class, OpenAttachmentAction.class };
		for (Class<?> action : actions) {
			JButton button = tools.add((Action) ActionRegistry.get(action));
			button.setToolTipText((String) button.getAction().getValue(Action.SHORT_DESCRIPTION));
		}
		add(tools, BorderLayout.NORTH);
		list.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				if (e.getClickCount() == 2 && list.getSelectedIndex() >= 0) {
					((Action) ActionRegistry.get(OpenAttachmentAction.class))
							.actionPerformed(new ActionEvent(list, ActionEvent.ACTION_PERFORMED, null));
				}
			}
		});
	}

	/** Lists the attachments of the return (null: none). */
	public void setDocument(AttachmentHolder holder) {
		this.holder = holder;
		entries.clear();
		if (holder == null) {
			return;
		}
		// This is a copy, so each matched attachment can be removed from it; whatever is left has
		// no table row.
		List<Attachment> unlisted = new ArrayList<Attachment>(holder.getAttachments());
		Table types = typeTable();
		// With no document or no type table, only the unlisted attachments are shown.
		for (int t = 0; types != null && t < types.getRowCount(); t++) {
			Table rows = (Table) types.getRowAt(t).getElement("ZZZ_TblBeilageProTyp");
			for (int r = 0; r < rows.getRowCount(); r++) {
				Item row = rows.getRowAt(r);
				String fileName = row.getStringValue("ZZZ_ColCDateiname");
				// Deleted rows and rows without a file name are skipped; newRow reuses such empty
				// rows at the end of a type.
				if (row.isDeleted() || fileName == null || fileName.isEmpty()) {
					continue;
				}
				Attachment attachment = null;
				// Only the first case-insensitive match is taken, and it is removed. If two rows
				// name the same file, the second is listed with a missing file.
				for (Iterator<Attachment> it = unlisted.iterator(); it.hasNext() && attachment == null;) {
					Attachment a = it.next();
					if (a.getFileName().equalsIgnoreCase(fileName)) {
						attachment = a;
						it.remove();
					}
				}
				// a row whose file the return does not hold (anymore) is listed with the missing file
				entries.addElement(new Entry(attachment != null ? attachment : new Attachment(new File(fileName)),
						row.getStringValue("ZZZ_ColCKurzbezeichnung"), row));
			}
		}
		// Attachments without a row go last, with no description and no row, so getSelectedItems
		// leaves them out.
		for (Attachment a : unlisted) {
			entries.addElement(new Entry(a, null, null));
		}
		ModelNode count = staticElement("MDT_NAnzahlBeilagen");
		// MDT_NAnzahlBeilagen follows the listed count, which includes missing-file and rowless
		// entries. It is written only when it differs.
		if (count != null && count.getNumericValue() != entries.size()) {
			count.setValue(Double.valueOf(entries.size()));
		}
	}

	/**
	 * An attachment was added (a file, or a page of a split document); it takes the place of the
	 * existing one it replaces, else it is listed as the last one of its type.
	 *
	 * @param type the attachment type (BeilageTypen entry; null: Sonstiges)
	 */
	public void addEntry(Attachment attachment, Attachment replaced, int index, String description, Object type,
			boolean requested) {
		// Reusing the replaced attachment's row keeps its place in the list; otherwise a new row
		// goes last within its type.
		Item row = replaced == null ? null : rowOf(replaced);
		if (row == null) {
			row = newRow(type == null ? DEFAULT_TYPE : Integer.parseInt(((AttachmentType) type).getCode()));
		}
		// row is null when the return has no type table; then only the list is refreshed.
		if (row != null) {
			row.setValue("ZZZ_ColCKurzbezeichnung", description == null || description.isEmpty() ? attachment.getName() : description);
			row.setValue("ZZZ_ColCDateiname", attachment.getFileName());
		}
		// The list is rebuilt from the table, so its order follows the table rows, not the order
		// of adding.
		setDocument(holder);
		selectEntry(row);
	}

	/**
	 * The document the item lists was split: its pages were added as attachments of their own, so
	 * the item and its document leave the return.
	 */
	public void replaceDocument(Attachment attachment, Item item, AttachmentHolder owner) {
		if (item != null) {
			item.getTable().removeRow(item.getTable().indexOfRow(item));
		}
		if (owner != null) {
			owner.getAttachments().remove(attachment);
		}
		setDocument(owner);
	}

	/** Gives the item the description and, when it changes, the attachment type (the row moves to that type). */
	public void updateEntry(Item item, String description, AttachmentType type) {
		Item row = item;
		int key = Integer.parseInt(type.getCode());
		Item typeRow = (Item) item.getTable().getParent();
		// When the type changes, a row is made under the new type with the file name copied over,
		// and then the old row is removed.
		if ((int) typeRow.getNumericValue("ZZZ_ColNKey") != key) {
			row = newRow(key);
			row.setValue("ZZZ_ColCDateiname", item.getStringValue("ZZZ_ColCDateiname"));
			item.getTable().removeRow(item.getTable().indexOfRow(item));
		}
		row.setValue("ZZZ_ColCKurzbezeichnung", description);
		setDocument(holder);
		selectEntry(row);
	}

	/**
	 * This includes rowless entries and entries whose file is missing.
	 */
	public Attachment[] getSelectedDocuments() {
		List<Entry> selected = list.getSelectedValuesList();
		Attachment[] result = new Attachment[selected.size()];
		for (int i = 0; i < result.length; i++) {
			result[i] = selected.get(i).attachment;
		}
		return result;
	}

	/** The model rows of the selected entries (entries without a row are left out). */
	public Item[] getSelectedItems() {
		List<Item> rows = new ArrayList<Item>();
		for (Entry e : list.getSelectedValuesList()) {
			if (e.row != null) {
				rows.add(e.row);
			}
		}
		return rows.toArray(new Item[rows.size()]);
	}

	/** The description of the item's attachment. */
	public String getDescription(Item item) {
		return item.getStringValue("ZZZ_ColCKurzbezeichnung");
	}

	/** The attachment type key of the item. */
	public int getTypeKey(Item item) {
		return (int) ((Item) item.getTable().getParent()).getNumericValue("ZZZ_ColNKey");
	}

	/** The attachment the item lists. */
	public Attachment getAttachment(Item item) {
		for (int i = 0; i < entries.size(); i++) {
			if (entries.get(i).row == item) {
				return entries.get(i).attachment;
			}
		}
		return null;
	}

	/** Selects the entry of the row. */
	public void selectEntry(Item item) {
		for (int i = 0; i < entries.size(); i++) {
			if (entries.get(i).row == item) {
				list.setSelectedIndex(i);
				list.ensureIndexIsVisible(i);
				return;
			}
		}
	}

	/** Removes the selected attachments from the return and from the list. */
	public void deleteDocuments(AttachmentHolder holder) {
		// Each entry's row is removed from its own table and its file from the holder; the list is
		// rebuilt afterwards.
		for (Entry e : list.getSelectedValuesList()) {
			if (e.row != null) {
				e.row.getTable().removeRow(e.row.getTable().indexOfRow(e.row));
			}
			if (holder != null) {
				holder.getAttachments().remove(e.attachment);
			}
		}
		setDocument(holder);
	}

	/** True when the file of every listed attachment is there. */
	public boolean hasAllFiles() {
		for (int i = 0; i < entries.size(); i++) {
			// Rows whose file the return no longer holds make this false.
			if (!entries.get(i).attachment.getFile().isFile()) {
				return false;
			}
		}
		return true;
	}

	/**
	 * The path of the electronic tax statement (EStA) file the attachment of the name stands for;
	 * null for an ordinary attachment (this list keeps no EStA files).
	 */
	public String lookupPath(String name) {
		return null;
	}

	/** Tells the listener when another attachment is selected (the viewer follows the selection). */
	public void addSelectionListener(ListSelectionListener listener) {
		list.addListSelectionListener(listener);
	}

	// ------------------------------------------------------------------ the viewer's navigation

	public AttachmentPresentable getPresentable() {
		// With nothing selected, the first entry is selected, which also notifies the selection
		// listeners.
		if (list.getSelectedIndex() < 0 && !entries.isEmpty()) {
			list.setSelectedIndex(0);
		}
		Entry e = list.getSelectedValue();
		return e == null ? null
				: new AttachmentPresentable(new PdfSource(e.attachment.getFile()), e.toString(), e.attachment.getFileName(),
						e.description, null);
	}

	public boolean hasNextAttachment() {
		// The maximum index is used so that, with several entries selected, "next" follows the
		// last of them. Moving then selects that single entry.
		return list.getMaxSelectionIndex() < entries.size() - 1;
	}

	public AttachmentPresentable nextAttachment() {
		list.setSelectedIndex(list.getMaxSelectionIndex() + 1);
		return getPresentable();
	}

	public boolean hasPreviousAttachment() {
		// The minimum index is used so that, with several entries selected, "previous" comes
		// before the first of them.
		return list.getMinSelectionIndex() > 0;
	}

	public AttachmentPresentable previousAttachment() {
		list.setSelectedIndex(list.getMinSelectionIndex() - 1);
		return getPresentable();
	}

	// ------------------------------------------------------------------ the return's attachment table

	private ModelNode staticElement(String name) {
		if (holder == null || holder.getDocument() == null) {
			return null;
		}
		ModelNode statics = holder.getDocument().getElement("StaticElements");
		return statics == null ? null : statics.getElement(name);
	}

	private Table typeTable() {
		return (Table) staticElement("ZZZ_TblBeilageTypen");
	}

	/** The row listing the attachment, or null. */
	private Item rowOf(Attachment attachment) {
		for (int i = 0; i < entries.size(); i++) {
			if (entries.get(i).attachment.equals(attachment) && entries.get(i).row != null) {
				return entries.get(i).row;
			}
		}
		return null;
	}

	/** A new row for an attachment of the type, after the type's last one (the type's row is made when missing). */
	private Item newRow(int typeKey) {
		Table types = typeTable();
		if (types == null) {
			return null;
		}
		Item typeRow = null;
		for (int t = 0; t < types.getRowCount() && typeRow == null; t++) {
			if ((int) types.getRowAt(t).getNumericValue("ZZZ_ColNKey") == typeKey) {
				typeRow = types.getRowAt(t);
			}
		}
		// If no row has the key, a type row with key 0 is taken before a new one is added.
		for (int t = 0; t < types.getRowCount() && typeRow == null; t++) {
			if (types.getRowAt(t).getNumericValue("ZZZ_ColNKey") == 0) {
				typeRow = types.getRowAt(t);
			}
		}
		if (typeRow == null) {
			typeRow = types.getItem(types.getRowCount(), true);
		}
		typeRow.setValue("ZZZ_ColNKey", Double.valueOf(typeKey));
		Table rows = (Table) typeRow.getElement("ZZZ_TblBeilageProTyp");
		int free = rows.getRowCount();
		// Trailing empty rows are reused. For example, file names a, b, "", "" give free = 2.
		// Empty rows between filled ones are not reused.
		while (free > 0 && isEmpty(rows.getRowAt(free - 1))) {
			free--;
		}
		return rows.getItem(free, true);
	}

	private static boolean isEmpty(Item row) {
		String name = row.getStringValue("ZZZ_ColCDateiname");
		return name == null || name.isEmpty();
	}
}
