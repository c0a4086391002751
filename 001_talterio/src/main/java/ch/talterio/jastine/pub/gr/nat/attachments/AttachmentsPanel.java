package ch.talterio.jastine.pub.gr.nat.attachments;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

import ch.talterio.jastine.model.Item;
import ch.talterio.jastine.persistence.attachment.Attachment;
import ch.talterio.jastine.persistence.file.AttachmentHolder;

/**
 * The attachments of the open return, listed under the form list of the main window: one entry
 * per attachment (PDF file) the return holds, with its description.
 */
public class AttachmentsPanel extends JPanel {

	private static final long serialVersionUID = 1L;

	/** One listed attachment: its file, description and (when the model lists it) its table row. */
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
			return description == null || description.isEmpty() ? attachment.getName() : description;
		}
	}

	private final DefaultListModel<Entry> entries = new DefaultListModel<Entry>();
	private final JList<Entry> list = new JList<Entry>(entries);

	public AttachmentsPanel() {
		super(new BorderLayout());
		list.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		add(new JScrollPane(list), BorderLayout.CENTER);
	}

	/** Lists the attachments of the return (null: none). */
	public void setDocument(AttachmentHolder holder) {
		entries.clear();
		if (holder != null) {
			for (Iterator<Attachment> it = holder.getAttachments().iterator(); it.hasNext();) {
				Attachment a = it.next();
				entries.addElement(new Entry(a, null, null));
			}
		}
	}

	/**
	 * A page (attachment) was added; it takes the place of the existing one it replaces.
	 *
	 * @param type the attachment type (BeilageTypen entry)
	 */
	public void addEntry(Attachment attachment, Attachment replaced, int index, String description, Object type,
			boolean requested) {
		Entry entry = new Entry(attachment, description, null);
		int at = replaced == null ? -1 : indexOf(replaced);
		if (at >= 0) {
			entries.set(at, entry);
		} else {
			entries.addElement(entry);
		}
	}

	/** The document the item listed is replaced by the attachment (e.g. after splitting it). */
	public void replaceDocument(Attachment attachment, Item item, AttachmentHolder owner) {
		for (int i = 0; i < entries.size(); i++) {
			Entry e = entries.get(i);
			if (item != null && e.row == item) {
				entries.set(i, new Entry(attachment, e.description, item));
			}
		}
	}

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
		for (Entry e : list.getSelectedValuesList()) {
			if (holder != null) {
				holder.getAttachments().remove(e.attachment);
			}
			entries.removeElement(e);
		}
	}

	/** True when the file of every listed attachment is there. */
	public boolean hasAllFiles() {
		for (int i = 0; i < entries.size(); i++) {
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

	private int indexOf(Attachment attachment) {
		for (int i = 0; i < entries.size(); i++) {
			if (entries.get(i).attachment == attachment) {
				return i;
			}
		}
		return -1;
	}
}
