/*
 * Swing panel that shows the attachments of an AppContext in an AttachmentsTree, with a title
 * above and a row of action buttons below, and accepts dropped files. AttachmentHandler and other
 * callers use it to add, move and remove tree entries; removal also takes the Attachment out of
 * the context and disposes it. Selected tree nodes hold TableRow user objects whose file-name
 * column links them back to Attachment objects by a case-insensitive name match. As an
 * AttachmentNavigator it moves the selection through the tree in preorder, skipping nodes that are
 * not TableRows, and returns an AttachmentEntry built from the selected row.
 */
package ch.talterio.jastine.pub.vs.nat.attachments;

import ch.talterio.esta.EStAWindow;
import ch.talterio.jastine.common.Dropper;
import ch.talterio.jastine.common.viewer.AttachmentEntry;
import ch.talterio.jastine.common.viewer.AttachmentNavigator;
import ch.talterio.jastine.elements.TableRow;
import ch.talterio.jastine.data.record.AppContext;
import ch.talterio.jastine.persistence.attachment.Attachment;
import ch.talterio.jastine.pub.startpanel.Start;
import ch.talterio.jastine.pub.vs.nat.attachments.actions.AddAttachmentAction;
import ch.talterio.jastine.pub.vs.nat.attachments.actions.DeleteAttachmentAction;
import ch.talterio.jastine.pub.vs.nat.attachments.actions.EditAttachmentAction;
import ch.talterio.jastine.pub.vs.nat.attachments.actions.OpenAttachmentAction;
import ch.talterio.jastine.pub.vs.nat.attachments.actions.RemoveAction;
import ch.talterio.jastine.pub.vs.nat.attachments.cloud.ClientContext;
import ch.talterio.jastine.pub.vs.nat.attachments.cloud.actions.Add2CloudAction;
import ch.talterio.jfw.Application;
import ch.talterio.jfw.Framework;
import ch.talterio.jfw.MessageDialogs;
import ch.talterio.jfw.action.ActionRegistry;
import ch.talterio.jfw.codes.CodeEntry;
import ch.talterio.jfw.types.date.DateValue;
import ch.talterio.jfw.ui.UiButton;
import ch.talterio.jfw.ui.UiLabel;
import ch.talterio.jfw.ui.UiPanel;
import ch.talterio.jfw.ui.UiScrollPane;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Insets;
import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JOptionPane;
import javax.swing.border.EmptyBorder;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

public class AttachmentPanel extends UiPanel implements AttachmentNavigator {

	/**
	 * Set by setDocument; while it is null, getSelectedAttachments returns null.
	 */
	private AppContext selectedDocument;
	private AttachmentsTree attachmentTree;
	private UiButton cloudButton;
	private UiButton firstButton;
	private UiButton secondButton;
	private UiButton thirdButton;
	private UiButton fourthButton;
	private UiButton fifthButton;

	/**
	 * Verhindert verschachtelte Aufrufe von selectNextAndGet() bzw.
	 * selectPreviousAndGet().
	 */
	private boolean selectingNext = false;
	private boolean selectingPrevious = false;

	public AttachmentPanel() {
		buildUi();
	}

	private void buildUi() {
		// title
		UiPanel titlePanel = new UiPanel(new BorderLayout());
		UiLabel title = new UiLabel("attachments.panel.title");
		title.setFont(title.getFont().deriveFont(16f));
		title.setBorder(new EmptyBorder(new Insets(5, 5, 3, 3)));
		titlePanel.add(title, BorderLayout.NORTH);

		// tree
		attachmentTree = new AttachmentsTree();
		attachmentTree.setBorder(BorderFactory.createEmptyBorder(5, 0, 0, 0));
		// Clears the tree before any document is shown.
		attachmentTree.reset();
		UiScrollPane scrollPane = new UiScrollPane(attachmentTree);
		scrollPane.getVerticalScrollBar().setUnitIncrement(50);
		scrollPane.getHorizontalScrollBar().setUnitIncrement(50);
		scrollPane.setBorder(null);
		scrollPane.setMinimumSize(new Dimension(100, 100));

		setLayout(new BorderLayout());
		add(titlePanel, BorderLayout.NORTH);
		add(scrollPane, BorderLayout.CENTER);
		add(createButtonPanel(), BorderLayout.SOUTH);

		// DropTarget
		new Dropper(this, new Dropper.Handler() {
			// Only the first dropped file is used; it opens the add/edit dialog for the current
			// record.
			public void filesDropped(File[] file) {
				if (file != null && file.length > 0) {
					AddEditAttachmentDialog dialog = new AddEditAttachmentDialog(Start
							.getInstance().getMainFrame(), Start.getInstance().getRecord(),
							AttachmentPanel.this);
					dialog.showDialogForFile(file[0]);
				}
			}
		});

		setPreferredSize(new Dimension(277, 390));
	}

	private UiPanel createButtonPanel() {
		// With one row fixed, GridLayout widens to as many columns as buttons are added, five or
		// six, despite the 4 given here.
		UiPanel btnPanel = new UiPanel(new GridLayout(1, 4, 3, 3));
		cloudButton = new UiButton(ActionRegistry.get(Add2CloudAction.class));
		firstButton = new UiButton(ActionRegistry.get(OpenAttachmentAction.class));
		secondButton = new UiButton(ActionRegistry.get(AddAttachmentAction.class));
		thirdButton = new UiButton(ActionRegistry.get(DeleteAttachmentAction.class));
		fourthButton = new UiButton(ActionRegistry.get(EditAttachmentAction.class));
		fifthButton = new UiButton(ActionRegistry.get(RemoveAction.class));

		// The cloud button appears only when the setting is true and a connection exists. Because
		// of the short-circuit, a ClientContext is created only when the setting is on.
		if(Framework.get().getSettings().getBoolean("jastine.pub.attachments.cloud.enabled") && 
				new ClientContext().getConnection() != null) {
			btnPanel.add(cloudButton);
		}
		// The on-screen order is open, delete, edit, add and remove, not the order of the fields.
		btnPanel.add(firstButton);
		btnPanel.add(thirdButton);
		btnPanel.add(fourthButton);
		btnPanel.add(secondButton);
		btnPanel.add(fifthButton);
		return btnPanel;
	}

	/**
	 * A null document empties the tree and its selection instead of keeping the old content.
	 */
	public void setDocument(AppContext selDoc) {
		if (selDoc != null) {
			selectedDocument = selDoc;
			attachmentTree.showAttachments(selDoc);
		} else {
			selectedDocument = null;
			attachmentTree.reset();
			attachmentTree.clearSelection();
		}
	}

	public boolean hasSelection() {
		return attachmentTree.validateFiles();
	}

	public boolean hasSelectionOfRows() {
		return attachmentTree.removeNonPdfFiles();
	}

	/**
	 * Same as the full variant, with no comment.
	 */
	public void addAttachment(Attachment attachment, Attachment oldAttachment, int parentTypeCode, 
			String shortFileName, CodeEntry selectedType, boolean select) {
		addAttachment(attachment, oldAttachment, parentTypeCode, shortFileName, selectedType, null, select);
	}
	
	public void addAttachment(Attachment attachment, Attachment oldAttachment, int parentTypeCode, 
			String shortFileName, CodeEntry selectedType, String comment, boolean select) {
		attachmentTree.addAttachment(attachment, oldAttachment, parentTypeCode, shortFileName, selectedType, comment, select);
	}

	public void addAttachmentDetailed(Attachment attachment, Attachment oldAttachment, 
			int parentTypeCode, String shortFileName, CodeEntry selectedType, String comment, DateValue date, String link, boolean select) {
		attachmentTree.addAttachmentDetailed(attachment, oldAttachment, parentTypeCode, shortFileName, selectedType, comment, date, link, select);
	}
	
	public void moveAttachment(TableRow entryToMove, String shortFileName,
			CodeEntry selectedType) {
		moveAttachment(entryToMove, shortFileName, selectedType, null);
	}
	
	public void moveAttachment(TableRow entryToMove, String comment,
			CodeEntry selectedType, String link) {
		attachmentTree.moveAttachment(entryToMove, comment,
				selectedType, link);
	}
	
	/**
	 * The tree entry is removed even when attachment is null; only the context update and dispose
	 * are guarded.
	 */
	public void removeAttachment(Attachment attachment,
			AppContext document) {
		if (attachment != null) {
			document.getAttachments().remove(attachment);
			attachment.dispose();
		}
		attachmentTree.removeAttachment(attachment);
	}

	/**
	 * Here the tree node is removed by its TableRow, not looked up from the attachment.
	 */
	public void removeAttachment(Attachment attachment, TableRow entryToDelete,
			AppContext document) {
		if (attachment != null) {
			document.getAttachments().remove(attachment);
			attachment.dispose();
		}
		attachmentTree.removeEntryNode(entryToDelete);
	}

	/**
	 * Finds an {@link Attachment}
	 * based on the given unique-id. Returns the {@link Attachment}
	 * or null if none found.
	 */
	public Attachment findAttachmentByUniqueId(AppContext document, String uniqueID) {
		// find filename by unique id
		String filename = attachmentTree.findFileNameByUniqueId(uniqueID);
		
		// Matches the file name found for the id, ignoring case, and stops at the first hit. If
		// the tree returns no name, nothing matches and null is returned.
		Attachment correspondingAttachment = null;
		
		Collection<Attachment> attachments = (Collection<Attachment>) (Collection) document.getAttachments();
		Iterator<Attachment> iter = attachments.iterator();
		while (iter.hasNext()) {
			Attachment each = iter.next();
			
			if (each.getFileName().equalsIgnoreCase(filename)) {
				correspondingAttachment = each;
				break;
			}
		}
		
		return correspondingAttachment;
	}

	/**
	 * Finds the unique-id of an EStA file by checking against
	 * all EStA filenames. Returns the unique-id as string
	 * or null if none found.
	 */
	public String findEStAFile(String filename) {
		return attachmentTree.findUniqueIdByFileName(filename);
	}

	AttachmentsTree getTree() {
		return attachmentTree;
	}

	public synchronized boolean hasPreviousSelectable() {
		if (attachmentTree != null
				&& !attachmentTree.getSelectionModel().isSelectionEmpty()) {

			DefaultMutableTreeNode currentNode = (DefaultMutableTreeNode) attachmentTree
					.getLastSelectedPathComponent();
			// Stops at the first TableRow reached or at the end of the tree. Nothing selected
			// gives false.
			boolean notReady = true;
			while (notReady) {
				DefaultMutableTreeNode prevNode = null;
				// The method named "previous" walks forward with getNextNode, and canSelectNext
				// calls it, matching selectNextAndGet. Only TableRow nodes count as selectable;
				// group nodes are skipped.
				if (currentNode.getNextNode() != null) {
					prevNode = currentNode
							.getNextNode();

					currentNode = prevNode;
					if (currentNode.getUserObject() instanceof TableRow) {
						return true;
					}
				} else {
					notReady = false;
				}
			}
		}
		return false;
	}

	/**
	 * Walks backward with getPreviousNode, in the same direction as selectPreviousAndGet, which is
	 * why canSelectPrevious calls it. Reaching the root without a TableRow gives false.
	 */
	public synchronized boolean hasNextSelectable() {
		if (attachmentTree != null
				&& !attachmentTree.getSelectionModel().isSelectionEmpty()) {

			DefaultMutableTreeNode currentNode = (DefaultMutableTreeNode) attachmentTree
					.getLastSelectedPathComponent();
			boolean notReady = true;
			while (notReady) {
				DefaultMutableTreeNode nextNode = null;
				if (currentNode.getPreviousNode() != null) {
					nextNode = currentNode
							.getPreviousNode();

					currentNode = nextNode;
					if (currentNode.getUserObject() instanceof TableRow) {
						return true;
					}
				} else {
					notReady = false;
				}
			}
		}
		return false;
	}

	/**
	 * Returns an empty array when nothing is selected. Selected nodes that are not TableRows are
	 * ignored.
	 */
	public TableRow[] getSelectedAttachmentNodes() {
		List<TableRow> selectedEntries = new ArrayList<TableRow>();
		if (attachmentTree != null && attachmentTree.getSelectionPaths() != null) {
			TreePath[] paths = attachmentTree.getSelectionPaths();
			for (TreePath path : paths) {
				DefaultMutableTreeNode node = (DefaultMutableTreeNode) path
						.getLastPathComponent();
				if (node != null && node.getUserObject() instanceof TableRow) {
					selectedEntries.add((TableRow) node.getUserObject());
				}
			}
			return selectedEntries.toArray(new TableRow[0]);
		}
		return selectedEntries.toArray(new TableRow[0]);
	}

	/**
	 * Returns null when no document is set, but an empty array when there is a document and no
	 * selection.
	 */
	public Attachment[] getSelectedAttachments() {
		if (selectedDocument != null) {
			return getAttachmentsOf(selectedDocument);
		}
		return null;
	}

	/**
	 * Each selected row's file-name column is compared, ignoring case, with every attachment of
	 * the document, and all matches are added. An attachment that matches two rows appears twice.
	 */
	public Attachment[] getAttachmentsOf(AppContext document) {
		List<Attachment> atts = new ArrayList<Attachment>();
		TableRow[] selRows = getSelectedAttachmentNodes();
		for (final TableRow item : selRows) {
			String filename = item.getField("ZZZ_ColCDateiname").getStringValue();
			Collection<Attachment> attachments = (Collection<Attachment>) (Collection) document.getAttachments();
			Iterator<Attachment> iter = attachments.iterator();
			while (iter.hasNext()) {
				Attachment attachment = iter.next();

				if (attachment.getFileName().equalsIgnoreCase(filename)) {
					atts.add(attachment);
				}
			}
		}
		return atts.toArray(new Attachment[0]);
	}

	/**
	 * A single confirmation covers the whole selection if any selected file belongs to EStA.
	 * Answering no deletes nothing.
	 */
	public void deleteSelected(AppContext document) {
		// check for EStA files
		boolean hasEStA = false;
		for (final Attachment attachment : getAttachmentsOf(document)) {
			if (findEStAFile(attachment.getFileName()) != null) {
				hasEStA = true;
				break;
			}
		}
		if (hasEStA) {
			if (MessageDialogs.showConfirm(Application.getInstance().getMainWindow(), "_EStA.ESteuerauszug",
					"_EStA.dialog.deleteEStAmulti",
					JOptionPane.QUESTION_MESSAGE, JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION)
				return;
		}

		// The selection is read again here. EStA files are deleted through the EStA window by
		// their unique id, and all others are removed from the context and the tree directly.
		for (final Attachment attachment : getAttachmentsOf(document)) {
			String eStAFileName = findEStAFile(attachment.getFileName());
			if (eStAFileName != null) {
				EStAWindow win = EStAWindow
						.getInstance();
				win.delete(eStAFileName);
			} else {
				removeAttachment(attachment, document);
			}
		}
	}

	/**
	 * Pairs the first selected attachment with the first selected row. The type name is that of
	 * the parent node of the row's tree node.
	 */
	public AttachmentEntry currentEntry() {
		if (getSelectedAttachments() != null
				&& getSelectedAttachments().length > 0) {
			Attachment attachment = getSelectedAttachments()[0];
			TableRow currentRow = getSelectedAttachmentNodes()[0];
			String selectedType = attachmentTree
					.getParentTypeName(attachmentTree
							.findNodeForEntry(currentRow));
			String comment = currentRow.getString("ZZZ_ColCKurzbezeichnung");
			DateValue date = currentRow
					.getDate("ZZZ_ColDDate");
			String link = currentRow.getString("ZZZ_ColCComment");
			return new AttachmentEntry(attachment, comment, selectedType, link, date);
		}
		return null;
	}

	/**
	 * Delegates to hasPreviousSelectable, which walks forward as this method's name says.
	 */
	public boolean canSelectNext() {
		return hasPreviousSelectable();
	}

	/**
	 * A nested call while this one runs returns null instead of an entry.
	 */
	public synchronized AttachmentEntry selectNextAndGet() {
		if (selectingNext)
			return null;

		selectingNext = true;
		if (attachmentTree != null
				&& !attachmentTree.getSelectionModel().isSelectionEmpty()) {
			DefaultMutableTreeNode currentNode = (DefaultMutableTreeNode) attachmentTree
					.getLastSelectedPathComponent();
			// If no node follows, the selection stays as it is and the current entry is still
			// returned.
			DefaultMutableTreeNode nextNode = currentNode.getNextNode();
			if (nextNode != null) {
				boolean notReady = true;
				// The loop assumes a TableRow node follows; callers are expected to check
				// canSelectNext first.
				while (notReady) {
					currentNode = nextNode;
					if (currentNode.getUserObject() instanceof TableRow) {
						notReady = false;
					} else {
						nextNode = currentNode.getNextNode();
					}
				}
				TreePath treePath = new TreePath(nextNode.getPath());
				attachmentTree.setSelectionPath(treePath);
			}
		}

		// The flag is cleared before currentEntry, so the returned entry reflects the new
		// selection.
		selectingNext = false;
		return currentEntry();
	}

	public boolean canSelectPrevious() {
		return hasNextSelectable();
	}

	/**
	 * A nested call while this one runs returns null. Otherwise it moves backward in preorder to
	 * the nearest TableRow node.
	 */
	public synchronized AttachmentEntry selectPreviousAndGet() {
		if (selectingPrevious)
			return null;

		selectingPrevious = true;
		if (attachmentTree != null
				&& !attachmentTree.getSelectionModel().isSelectionEmpty()) {
			DefaultMutableTreeNode currentNode = (DefaultMutableTreeNode) attachmentTree
					.getLastSelectedPathComponent();
			DefaultMutableTreeNode prevNode = currentNode.getPreviousNode();
			if (prevNode != null) {
				boolean notReady = true;
				// As above, a TableRow node is expected before the start of the tree; check
				// canSelectPrevious first.
				while (notReady) {
					currentNode = prevNode;
					if (currentNode.getUserObject() instanceof TableRow) {
						notReady = false;
					} else {
						prevNode = currentNode.getPreviousNode();
					}
				}
				TreePath treePath = new TreePath(prevNode.getPath());
				attachmentTree.setSelectionPath(treePath);
			}
		}

		// If there was no previous node, the unchanged selection's entry is returned.
		selectingPrevious = false;
		return currentEntry();
	}
}
