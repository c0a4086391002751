/*
 * Shows a record's attachments in a Swing tree that groups them by attachment type and keeps the
 * tree in step with the per-type tables in the record's document. showAttachments must run first:
 * it binds the AppContext, checks the stored files against the table rows and removes mismatches,
 * then builds hidden root → type nodes → entry leaves from the "BeilageTypen" code table. The add,
 * move and remove methods change the document table and the tree model together, and then call
 * updatePageCounts to rewrite the page and flag fields in the document. Selection changes enable
 * or disable the shared Add, Edit, Delete and Open actions held in ActionRegistry.
 */
package ch.talterio.jastine.pub.vs.nat.attachments;

import ch.talterio.jastine.elements.TableRow;
import ch.talterio.jastine.elements.TableElement;
import ch.talterio.jfw.codes.CodeTable;
import ch.talterio.jastine.ui.StyleManager;
import ch.talterio.jastine.ui.icons.ResourceIcon;
import ch.talterio.jastine.Application;
import ch.talterio.jastine.data.record.AppContext;
import ch.talterio.jastine.persistence.attachment.Attachment;
import ch.talterio.jastine.storage.StorageException;
import ch.talterio.jastine.pub.vs.nat.attachments.actions.AddAttachmentAction;
import ch.talterio.jastine.pub.vs.nat.attachments.actions.DeleteAttachmentAction;
import ch.talterio.jastine.pub.vs.nat.attachments.actions.EditAttachmentAction;
import ch.talterio.jastine.pub.vs.nat.attachments.actions.OpenAttachmentAction;
import ch.talterio.jastine.pub.startpanel.Start;
import ch.talterio.jfw.Framework;
import ch.talterio.jfw.ResourceLoader;
import ch.talterio.jfw.action.ActionRegistry;
import ch.talterio.jfw.data.date.DateValue;
import ch.talterio.jfw.ui.BaseTree;
import ch.talterio.jfw.ui.LocalizedLabel;
import ch.talterio.jfw.Dialogs;
import ch.talterio.jfw.Messages;
import ch.talterio.jfw.codes.CodeEntry;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.File;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JTree;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import org.apache.log4j.Logger;
import org.apache.pdfbox.pdmodel.PDDocument;

/**
 * Diese Tabelle enthaelt die aktuellen Appendices
 */
public class AttachmentsTree extends BaseTree implements
		TreeSelectionListener {

	/** The logger. */
	static final Logger LOG = Logger.getLogger("jastine.pub.vs.nat.attachments.AttachmentsTree");
	
	/**
	 * The model built by showAttachments; node insertions and removals go through it so the JTree
	 * is notified.
	 */
	private  DefaultTreeModel       tree;
	
	/**
	 * Null until showAttachments and again after reset; most methods read the document through it
	 * and therefore need showAttachments to have run.
	 */
	private AppContext attachments;
	
	/**
	 * Results of the last validateFiles call, which removeInvalidEntries reads. Nonempty rows
	 * whose file name matches no attachment.
	 */
	private  ArrayList<TableRow> missingFiles = new ArrayList<TableRow>();
	/**
	 * Attachments whose name matches no row in any type table.
	 */
	private  ArrayList<Attachment> unlinkedFiles = new ArrayList<Attachment>();
	/**
	 * Rows whose matching attachment file has length 0.
	 */
	private  ArrayList<TableRow> zeroByteFiles = new ArrayList<TableRow>();
	
	

	/**
	 * HTML fragments (a heading plus a <ul> list) built by validateFiles and removeNonPdfFiles.
	 * They stay null until the matching method has run, and hold "" when it found nothing.
	 */
	private  String       missingFilesMessage;
	private  String       unlinkedFilesMessage;
	private  String       zeroByteFilesMessage;
	private  String       nonPdfFilesMessage;
	
	/**
	 * Type id that updatePageCounts counts apart from all other types when it sets the two
	 * "InternetJa" flags.
	 */
	private static final int WERTSCHRIFTEN_TYP = 3;
	
	/**
	 * Kept so setBackground can pass the same colour to the cell renderer.
	 */
	private Color backgroundColor = Color.WHITE;
	/**
	 * Kept in fields so that repeated showAttachments calls add the double-click and repaint
	 * listeners only once.
	 */
	private MouseListener doubleClickListener = null;
	private TreeSelectionListener selectionListener = null;
	
	
	/**
	 * Setzt die Tabelleninhalte zurueck
	 */
	public void reset() {

		// Drops the model so the tree shows nothing; selectFirstEntry checks for this null model.
		this.setModel(null);
		this.attachments = null;
		
		// With no AppContext bound, none of the attachment actions can work, so all four are
		// disabled.
		ActionRegistry.getAction(AddAttachmentAction.class).setEnabled(false);
		ActionRegistry.getAction(EditAttachmentAction.class).setEnabled(false);
		ActionRegistry.getAction(DeleteAttachmentAction.class).setEnabled(false);
		ActionRegistry.getAction(OpenAttachmentAction.class).setEnabled(false);
 
	}

	/**
	 * Zeigt die Beilagen als Tree an
	 * @param attachments Die Beilagen
	 */
	public void showAttachments(AppContext attachments) {
		
		// Must be set before validateAndReport and getTypeTable run, because both read the
		// document and the file list through it.
		this.attachments = attachments;

		// The root holds no user object and is hidden. Its children are type nodes holding a
		// CodeEntry. Their children are leaf nodes holding a TableRow and created with
		// allowsChildren false. valueChanged and the renderer rely on this layout.
		DefaultMutableTreeNode root = new DefaultMutableTreeNode(null, true);
		// asksAllowsChildren is true, so a node counts as a leaf by its allowsChildren flag. A
		// type node therefore keeps its folder look even if it has no children.
		tree = new DefaultTreeModel(root, true);
		this.setModel(tree);
		// Several entries can be selected at once; valueChanged enables only Delete for a multiple
		// selection.
		this.getSelectionModel().setSelectionMode(TreeSelectionModel.DISCONTIGUOUS_TREE_SELECTION);
		this.addTreeSelectionListener(this);
		
		this.setRootVisible(false);
		this.setShowsRootHandles(true);
		
		this.setCellRenderer(new AttachmentCellRenderer());
		this.setEditable(false);
		this.setScrollsOnExpand(true);
		// A row height of 0 or less makes JTree ask the renderer for each row's height.
		this.setRowHeight(0);
		
		// WHEN_ANCESTOR_OF_FOCUSED_COMPONENT lets the Delete key fire DeleteAttachmentAction
		// whenever the tree or a component inside it has focus.
		String actionKey = "DELETE_ACTION_KEY";
		this.getInputMap(WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0, false), actionKey);
		this.getActionMap().put(actionKey, ActionRegistry.getAction(DeleteAttachmentAction.class));
		
		this.setBackground(this.backgroundColor);
		
		// Validation runs before any node is built, so rows and files it removes never reach the
		// tree. Because the nodes don't exist yet, removeInvalidEntries removes table rows only.
		validateAndReport();
		
		if (LOG.isTraceEnabled()) {
			for (Attachment a : (Collection<Attachment>) (Collection) attachments.getAttachmentFiles()) {
				LOG.trace("Attachment: " + a.getName() + " " + a.getFile().getAbsolutePath());
			}
		}
		
		
		// The order of the code table decides the order of the type nodes. getOrCreateTypeNode
		// keeps the same order for nodes added later.
		for (Iterator it = CodeTable.load("BeilageTypen").iterator(); it.hasNext(); ) {
			CodeEntry beilage = (CodeEntry) it.next();

			DefaultMutableTreeNode n = new DefaultMutableTreeNode(beilage, true);
			addEntryNodes(beilage, n);
			// Types without any nonempty row get no node, so every type node holds at least one
			// entry.
			if (n.getChildCount() > 0) {
				root.add(n);
			}
		}
		// The nodes were added straight to the root rather than through the model, so reload is
		// needed to notify the JTree.
		tree.reload();
		
		// Make all nodes visible
		for (int i=0; i<this.getRowCount(); i++)
			this.expandRow(i);

		// With a context bound, new attachments can be added. The other actions wait for a
		// selection in valueChanged.
		ActionRegistry.getAction(AddAttachmentAction.class).setEnabled(true);
		
		// Double-clicking with the left button runs OpenAttachmentAction, but only while
		// valueChanged keeps it enabled, that is, for a single selected entry.
		if (this.doubleClickListener == null) {
			this.doubleClickListener = new MouseAdapter() {
				public void mouseClicked(MouseEvent evt) {
					if (evt.getButton() == MouseEvent.BUTTON1 && evt.getClickCount() == 2) {
						Action a = ActionRegistry.getAction(OpenAttachmentAction.class);
						if (a.isEnabled())
							a.actionPerformed(null);
					}
				}
			};
			this.addMouseListener(doubleClickListener);
		}
		// Repaints the work area of the start window on every selection change, next to the action
		// handling in valueChanged.
		if (this.selectionListener == null) {
			this.selectionListener = new TreeSelectionListener() {
				public void valueChanged(TreeSelectionEvent e) {
					Start.getInstance()
						.getWindow().getWorkArea().repaint();
					
				}
			};
			this.addTreeSelectionListener(this.selectionListener);
		}
		// Selecting the first entry fires valueChanged, so Edit, Open and Delete are enabled as
		// soon as there is at least one entry.
		selectFirstEntry();
	}

	/**
	 * Fuegt Beilage hinzu
	 * @param pageCount Anzahl Seiten des Dokuments
	 * @param shortDescription Kurzbezeichnung des Dokuments
	 * @param beilageType Typ der Beilage
	 */
	void addAttachment( Attachment file, Attachment oldFile,  int pageCount, String shortDescription,
			CodeEntry beilageType, boolean isQrBeilage) {
		// Same as addAttachmentDetailed with no comment, no date and no unique id.
		addAttachmentDetailed( file, oldFile,  pageCount, shortDescription,
		beilageType, null, null, null, isQrBeilage);
	}
	
	/**
	 * Fuegt Beilage hinzu
	 * @param pageCount Anzahl Seiten des Dokuments
	 * @param shortDescription Kurzbezeichnung des Dokuments
	 * @param beilageType Typ der Beilage
	 */
	void addAttachment( Attachment file, Attachment oldFile,  int pageCount, String shortDescription,
			CodeEntry beilageType, String uniqueId, boolean isQrBeilage) {
		// Same as addAttachmentDetailed with a unique id but no comment and no date.
		addAttachmentDetailed( file, oldFile,  pageCount, shortDescription,
		beilageType, null, null, uniqueId, isQrBeilage);
	}

	/**
	 * Fuegt Beilage hinzu
	 * @param pageCount Anzahl Seiten des Dokuments
	 * @param shortDescription Kurzbezeichnung des Dokuments
	 * @param beilageType Typ der Beilage
	 */
	void addAttachmentDetailed( Attachment file, Attachment oldFile,  int pageCount, String shortDescription,
			CodeEntry beilageType, String comment, 
			DateValue beilageDatum, String uniqueId,
			boolean isQrBeilage) {

		
		// Replacing a file removes the old file's row and node first, matched by file name, so the
		// new row does not appear next to the old one.
		if (oldFile != null) {
			removeAttachment(oldFile);
		}
			
		
		
		// Type ids are 1-based row positions in the type table (see getTypeTable).
		TableElement table = getTypeTable(beilageType.getId());
		
		
		TableRow entry = null;
		// A type table holding just one empty row counts as empty, so that row is filled in rather
		// than a second row being appended. Example: a fresh table with one blank row gets its
		// first file in row 0.
		if (table.getRowCount() == 1 && table.getRowAt(0).isEmpty()) {
			entry = table.getRowAt(0);
		} else {
			entry = table.addRow(null);
		}

		entry.setValue("ZZZ_ColCDateiname", file.getName());
		entry.setValue("ZZZ_ColCKurzbezeichnung", shortDescription);
		entry.setValue("ZZZ_ColNAnzahlSeiten", pageCount);
		entry.setValue("ZZZ_ColCComment", comment);
		entry.setValue("ZZZ_ColDDate", beilageDatum);
		// Without a unique id the column keeps whatever value the row already holds.
		if (uniqueId != null) {
			entry.setValue("ZZZ_ColCEStAUniqueId", uniqueId);
		}
						
		// The QR flag is only ever written as 1. updatePageCounts counts a row's pages as QR pages
		// when this column reads 1.
		if (isQrBeilage)
			entry.setValue(
				"ZZZ_ColBisQrBeilage", 1);

		// The type node may not exist yet if this type had no entries. The entry node is then
		// appended and becomes the only selection.
		DefaultMutableTreeNode node = getOrCreateTypeNode(beilageType);
		addEntryNode(entry, node);
		updatePageCounts();
		
		
		
	}


	
	/**
	 * Changes the short description and possibly the type of an entry that is shown in the tree.
	 * findNodeForEntry must find a node for it, because its parent is read right away. On a type
	 * change the row's values are copied into a new row of the target type table, the old row is
	 * removed, and the same tree node is moved under the target type node.
	 */
	void moveAttachment(TableRow entry, String shortDescription, 
			CodeEntry newBeilageType, String uniqueId) {
		
		DefaultMutableTreeNode entryNode = this.findNodeForEntry(entry);
		DefaultMutableTreeNode typeNode = (DefaultMutableTreeNode) entryNode.getParent();
		CodeEntry oldBeilageType = (CodeEntry) typeNode.getUserObject();
		
		// CodeEntry equality decides whether a real move is needed. For the same type only the
		// description is updated in place.
		if (! oldBeilageType.equals(newBeilageType)) {
			TableElement newTypeTable = this.getTypeTable(newBeilageType.getId());

			// A new row is always appended here, even when the target table holds only the single
			// empty row that addAttachmentDetailed would reuse.
			TableRow movedEntry = newTypeTable.addRow(null);
			movedEntry.getElement("ZZZ_ColCDateiname").setValue(entry.getString("ZZZ_ColCDateiname"));
			movedEntry.getElement("ZZZ_ColCKurzbezeichnung").setValue(shortDescription);
			// File name, short description, page count, comment, date, QR flag and unique id are
			// copied to the new type table.
			movedEntry.getElement("ZZZ_ColNAnzahlSeiten").setValue(entry.getValue("ZZZ_ColNAnzahlSeiten"));
			movedEntry.getElement("ZZZ_ColCComment").setValue(entry.getValue("ZZZ_ColCComment"));
			movedEntry.getElement("ZZZ_ColDDate").setValue(entry.getValue("ZZZ_ColDDate"));
			movedEntry.getElement("ZZZ_ColBisQrBeilage").setValue(entry.getValue("ZZZ_ColBisQrBeilage"));
			if (uniqueId != null) {
				movedEntry.getElement("ZZZ_ColCEStAUniqueId").setValue(uniqueId);
			} else {
				movedEntry.getElement("ZZZ_ColCEStAUniqueId").setValue(entry.getValue("ZZZ_ColCEStAUniqueId"));
			}
			// The existing node is reused with the new row as its user object, so the row it
			// renders and its selection path follow the move.
			entryNode.setUserObject(movedEntry);

			((TableElement) entry.getParentTable()).removeRow(entry.getRowIndex());

			// Removing the node before looking up the target type node lets an emptied old type
			// node be dropped first. getOrCreateTypeNode then works on the current set of type
			// nodes.
			tree.removeNodeFromParent(entryNode);
			if (typeNode.getChildCount() == 0) {
				tree.removeNodeFromParent(typeNode);
			}
			
			
			// Inserts the type node at its code table position if it is missing, then appends the
			// entry at the end of that type.
			typeNode = this.getOrCreateTypeNode(newBeilageType);
			tree.insertNodeInto(entryNode, typeNode, typeNode.getChildCount() );			
		} else {
			// nodeChanged makes the tree repaint the label with the new short description.
			entry.setValue("ZZZ_ColCKurzbezeichnung", shortDescription);
			tree.nodeChanged(findNodeForEntry(entry));
		}
		
		// The moved or edited entry is added to the current selection without clearing it.
		this.addSelectionPath(new TreePath(entryNode.getPath()));
		updatePageCounts();
	}

	/**
	 * Removes attachment from tree
	 * @param file the file to be removed
	 */
	void removeAttachment(Attachment file) {

		// Scans type ids 1 to the size of the code table and removes, in each type table, the
		// first row whose file name equals the attachment name, ignoring case. A name may
		// therefore be removed from several types, but at most once per type.
		CodeTable types = CodeTable.load("BeilageTypen");
		for (int i=1; i<=types.getSize(); i++) {
			TableElement table = getTypeTable(i);
			for (Iterator it = table.rowIterator(); it.hasNext();  ) {
				TableRow entry = (TableRow) it.next();
				// A null row ends the scan of this table.
				if (entry == null)
					break;
				if (file.getName().equalsIgnoreCase(entry.getString("ZZZ_ColCDateiname"))) {
					this.removeEntryNode(entry);
					break;
				}
			}
		}
		
	}
	

	/**
	 * Removes the given entry node
	 * @param tableRow
	 */
	void removeEntryNode(TableRow tableRow) {

		// The node is looked up by row id before the row leaves its table, because removing the
		// row comes last.
		DefaultMutableTreeNode node = this.findNodeForEntry(tableRow);
		DefaultMutableTreeNode parent = (DefaultMutableTreeNode) node.getParent();
		tree.removeNodeFromParent(node);
		// A type node with no entries left is removed too, which keeps the rule that each type
		// node has at least one child.
		if (parent.getChildCount() == 0) {
			tree.removeNodeFromParent(parent);
		}
		
		((TableElement) tableRow.getParentTable()).removeRow(tableRow.getRowIndex());
		
		updatePageCounts();
		
	}
	
	/**
	 * Find the uniqueid for a file
	 * @param fileName File name
	 * @return Unique ID
	 */
	public String findUniqueIdByFileName(String fileName) {
		
		// Returns the unique id of the first row, in type order, whose file name matches ignoring
		// case.
		if (fileName == null)
			return null;

		CodeTable types = CodeTable.load("BeilageTypen");
		for (int i=1; i<=types.getSize(); i++) {
			TableElement table = getTypeTable(i);
			for (Iterator it = table.rowIterator(); it.hasNext();  ) {
				TableRow entry = (TableRow) it.next();
				if (fileName.equalsIgnoreCase(entry.getString("ZZZ_ColCDateiname"))) {
					// a row without unique id (the cell reads "") is no EStA file
					String uniqueId = entry.getString("ZZZ_ColCEStAUniqueId");
					return uniqueId == null || uniqueId.length() == 0 ? null : uniqueId;
				}
			}
		}
		return null;
	}

	
	/**
	 * Find the file name for a unique ID
	 * @param uniqueId Unique ID
	 * @return File name 
	 */
	public String findFileNameByUniqueId(String uniqueId) {
		
		if (uniqueId == null)
			return null;

		CodeTable types = CodeTable.load("BeilageTypen");
		for (int i=1; i<=types.getSize(); i++) {
			TableElement table = getTypeTable(i);
			for (Iterator it = table.rowIterator(); it.hasNext();  ) {
				TableRow entry = (TableRow) it.next();
				// Search in type order, ignoring case. The first row whose unique id matches gives
				// its file name; null if none does.
				if (uniqueId.equalsIgnoreCase(entry.getString("ZZZ_ColCEStAUniqueId"))) {
					return entry.getString("ZZZ_ColCDateiname");
				}
			}
		}
		return null;
	}
	
	
	/**
	 * Adds the table rows of a beilage type as children to the tree node
	 * @param beilage Type whose rows are to be added
	 * @param n Node to add to
	 */
	private void addEntryNodes(CodeEntry beilage, DefaultMutableTreeNode n) {
		// Empty rows are skipped, so the single placeholder row of an empty type table gets no
		// node.
		TableElement table = getTypeTable(beilage.getId());
		for (Iterator it = table.rowIterator(); it.hasNext(); ) {
			TableRow tableRow = (TableRow) it.next();
			if (! tableRow.isEmpty()) {
				// allowsChildren false marks entry nodes. valueChanged uses this flag to tell them
				// apart from type nodes that have no children.
				n.add(new DefaultMutableTreeNode(tableRow, false));
			}
		}
	}

	/**
	 * Rewrites the document's summary fields from the current tree and tables and marks the record
	 * dirty, so every method that changes entries calls it last.
	 */
	private void updatePageCounts() {
		
		
		// Recompute the counts of Wertschriften and other beilagen types.
		DefaultMutableTreeNode root = (DefaultMutableTreeNode) this.getModel().getRoot();
		// Type nodes exist only for types with entries, so counting them tells whether any entries
		// exist. Example: nodes for types 1 and 3 give normal 1 and the type-3 count 1, so both
		// flags become 1.0.
		int normalTypesCount = 0;
		int qrTypesCount = 0;
		for (int i=0; i<root.getChildCount(); i++) {
			DefaultMutableTreeNode subNode = (DefaultMutableTreeNode)root.getChildAt(i);
			if ( ((CodeEntry) subNode.getUserObject()).getId() == WERTSCHRIFTEN_TYP ) {
				qrTypesCount++;
			} else {
				normalTypesCount++;
			}
		}
		
		this.attachments.getDocument().getElement("StaticElements|MDT_BBelegeInternetJa").setDoubleValue( normalTypesCount > 0 ? 1.0  : 0.0 );
		this.attachments.getDocument().getElement("StaticElements|MDT_BBelegeWertschriftenInternetJa").setDoubleValue( qrTypesCount > 0 ? 1.0 : 0.0 );
		
		
		
		// Recompute the page counts:
		int totalPageCount = 0;
		int totalBeilageCount = 0;


		int qrPageCount = 0;

		
		// The page totals walk the type table of the application data model, while the flags above
		// and the results below go to the bound context's document.
		TableElement typeTable = (TableElement) Application.getInstance().getDataModel().getElement("StaticElements|ZZZ_TblBeilageTypen");
		for (int i = 0; i < typeTable.getRowCount(); i++) {
			TableRow typeRow = typeTable.getRowAt(i);
			if (typeRow == null)
				continue;
			
			TableElement beilageTable = (TableElement) typeRow.getElement("ZZZ_TblBeilageProTyp");
			
			for (int j = 0; j < beilageTable.getRowCount(); j++) {
				TableRow row = beilageTable.getRowAt(j);
				if (row == null) {
					continue;
				}
				
				
				// Only rows with a positive page count add to the total, so blank rows are left
				// out. Example: rows with 3, 0 and 5 pages give a total of 8.
				if (row.getElement("ZZZ_ColNAnzahlSeiten").getDoubleValue() > 0) {
					totalBeilageCount++;
					totalPageCount += (int) row.getElement("ZZZ_ColNAnzahlSeiten").getDoubleValue();
				}

				// Pages of QR beilagen are counted separately
				if ( row.getElement("ZZZ_ColBisQrBeilage").getDoubleValue() == 1) {
					// The QR sum checks only the flag, not the page count. Example: the 3-page row
					// above flagged as QR gives a QR count of 3 alongside the total of 8.
					qrPageCount += (int) row.getElement("ZZZ_ColNAnzahlSeiten").getDoubleValue();
				}

				
			}
		}
			
		this.attachments.getDocument().getElement("StaticElements|MDT_NAnzahlBeilagenSeitenTotal").setDoubleValue(totalPageCount);
		
		this.attachments.getDocument().getElement("StaticElements|MDT_NCountQRPages").setDoubleValue(qrPageCount);
		
		// Marks the record document of the start window as changed so its new state is treated as
		// unsaved.
		Start.getInstance().getRecord().getDocument().setDirty(true);

	}
	
	
	/**
	 * Type id n maps to row n-1 of the type table, and that row's nested table holds the entries
	 * of type n. An id outside the table's row range has no matching row.
	 */
	private TableElement getTypeTable(int id) {
		TableElement typeTable = (TableElement) this.attachments.getDocument().getElement("StaticElements|ZZZ_TblBeilageTypen");
		TableRow row = typeTable.getRowAt(id - 1);
		return (TableElement) row.getElement("ZZZ_TblBeilageProTyp");
	}

	/**
	 * Checks all attachments for PDF conformity and removes the invalid ones
	 * @return true when files were removed
	 */
	public boolean removeNonPdfFiles() {
		
		// Each attachment is copied to a temporary file and opened with PDFBox. Any Throwable
		// while loading or counting pages marks it as not a PDF. The marked files are then removed
		// from the context, deleted, and their rows and nodes dropped, and the user gets a single
		// message that lists them.
		ArrayList<Attachment> removedAttachments = new ArrayList<Attachment>();
		for (Iterator<Attachment> it = this.attachments.getAttachmentFiles().iterator(); it.hasNext(); ) {
			Attachment attachment = it.next();
			File f = null;
			PDDocument pdfFile = null;

			try {
				// A file that cannot be copied shows its own dialog and is not judged, so it stays
				// attached.
				f = attachment.copyToTempFile();
			} catch (StorageException fe) {
				LOG.warn("Kann die Datei " + attachment.getName() + " nicht auf PDF-Konformität prüfen, da sie nicht kopiert werden kann.", fe);
				Dialogs.showMessage(Framework.instance.getMainFrame(), Framework.instance.getTitle(), "attachments.copyOrAccessErrorMsg", new String[] { attachment.getName()});
				// When a copy fails, the file is kept and the check goes on with the next
				// attachment.
				continue;
			}
			try {
				// try opening. In case of error, consider this an invalid pdf
				pdfFile = PDDocument.load(f);
				pdfFile.getNumberOfPages();
			} catch (Throwable t) {
				LOG.error(attachment.getName() + " hat beim Öffnen einen Fehler verursacht und wird als ungültige Pdf-Datei gewertet.", t);
				removedAttachments.add(attachment);
			} finally {
				if (pdfFile != null) {
					try {
						pdfFile.close();
					} catch (Exception e) {
						// ignore it
					}
				}
				// The temporary copy is deleted whether the check passed or failed. A failure
				// while closing the PDF is ignored so cleanup goes on.
				if (f != null && f.exists())
					f.delete();
			}
		}
		if (! removedAttachments.isEmpty()) {
			// Removal waits until the loop over the file collection has ended, because the
			// collection is changed here.
			CodeTable types = CodeTable.load("BeilageTypen");

			StringWriter stw = new StringWriter();
			stw.append("<ul>");
			for (Iterator<Attachment> it = removedAttachments.iterator(); it.hasNext(); ) {

				Attachment att = it.next();
				LOG.warn("Removing  corrupt (non-pdf) Attachment-File " + att.getName());
				// Removes the file from the context's list and then deletes it.
				this.attachments.getAttachmentFiles().remove(att);
				att.delete();

				for (int i=1; i<=types.getSize(); i++) {
					TableElement table = getTypeTable(i);
					for (Iterator itt = table.rowIterator(); itt.hasNext();  ) {
						TableRow entry = (TableRow) itt.next();

						// Only the first matching row per type table is listed and removed.
						// removeEntryNode also removes the node and updates the page counts.
						if (att.getName().equalsIgnoreCase(entry.getString("ZZZ_ColCDateiname"))) {
							stw.append("<li>" + entry.getString("ZZZ_ColCDateiname") + "</li>");
							LOG.warn("Removing Attachment with corrupt (non-pdf) File:: " + 
									entry.getString("ZZZ_ColCDateiname") + 
									"[Pages:" + entry.getString("ZZZ_ColNAnzahlSeiten") + "]");
							this.removeEntryNode(entry);
							break;
						}
					}
				}
			}
			stw.append("</ul>");
			// Stored so getNonPdfFilesMessage returns the same HTML list that the dialog shows.
			this.nonPdfFilesMessage = stw.toString();
			Dialogs.showMessage(Framework.instance.getMainFrame(), Framework.instance.getTitle(), "attachments.nonPdfFilesBeforeUploadMsg", new String[] { this.getNonPdfFilesMessage()});
		} else {
			this.nonPdfFilesMessage = ""; 
		}

		
		// True when at least one attachment was removed.
		return ! removedAttachments.isEmpty();
	}
	
	/**
	 * Checks if the attached files exist in the tree and vice versa
	 * 
	 * @return true if no missing, unlinked or zero byte files were found
	 */
	public boolean validateFiles() {
		
		// Fresh lists on every call, so each result reflects only the current tables and files.
		this.missingFiles = new ArrayList<TableRow>();
		CodeTable types = CodeTable.load("BeilageTypen");

		// Build list of elements not having a file
		for (int i=1; i<=types.getSize(); i++) {
			TableElement table = getTypeTable(i);
			for (Iterator it = table.rowIterator(); it.hasNext();  ) {
				boolean found = false;
				TableRow entry = (TableRow) it.next();
				// Empty rows have no file to look for, so they never count as missing.
				if (entry.isEmpty())
					continue;
				
				String fileName = entry.getString("ZZZ_ColCDateiname");
				for (Iterator<Attachment> it2 = this.attachments.getAttachmentFiles().iterator(); it2.hasNext(); ) {
					Attachment a = it2.next();
					// File names are compared ignoring case, the same way as everywhere else in
					// this class.
					if (a.getName().equalsIgnoreCase(fileName)) {
						found = true;
						break;
					}
				}
				if (! found)
					this.missingFiles.add(entry);
			}
		}
		
		// Build list of files without a row and list of linked zero byte files
		this.unlinkedFiles = new ArrayList<Attachment>();
		this.zeroByteFiles = new ArrayList<TableRow>();
		for (Iterator<Attachment> it = this.attachments.getAttachmentFiles().iterator(); it.hasNext(); ) {
			boolean found = false;
			// A name match ends the search in one table, but the later type tables are still
			// scanned. linkedEntry therefore ends up as the last matching row over all types.
			TableRow linkedEntry = null;
			Attachment att = it.next();

			for (int i=1; i<=types.getSize(); i++) {
				TableElement table = getTypeTable(i);
				for (Iterator itt = table.rowIterator(); itt.hasNext();  ) {
					TableRow entry = (TableRow) itt.next();

					// Rows are not checked for emptiness here, so any row whose file name matches
					// counts as a link.
					if (att.getName().equalsIgnoreCase(entry.getString("ZZZ_ColCDateiname"))) {
						found = true;
						linkedEntry = entry;
						break;
					}
				}
			}
			if (found == false) {
				this.unlinkedFiles.add(att);
			} else {
				// Only linked files are checked for size. An unlinked empty file is already listed
				// as unlinked.
				if (att.getFile().length() == 0)
					this.zeroByteFiles.add(linkedEntry);
			}
		}
		
		// Each message is a localized heading followed by an HTML list of file names, or "" when
		// its list is empty.
		if (! this.missingFiles.isEmpty()) {
		
			StringWriter stw = new StringWriter();
			stw.append(Messages.getInstance().getString("attachments.missingFilesMsg.missing") + "<ul>");
			for (Iterator<TableRow> it = this.missingFiles.iterator(); it.hasNext(); ) {
				TableRow row = it.next();
				stw.append("<li>" + row.getString("ZZZ_ColCDateiname") + "</li>");
			}
			stw.append("</ul>");
			this.missingFilesMessage = stw.toString();
		} else {
			this.missingFilesMessage = ""; 
		}
		if (! this.unlinkedFiles.isEmpty()) {
			StringWriter stw = new StringWriter();
			stw.append(Messages.getInstance().getString("attachments.missingFilesMsg.unlinked") + "<ul>");
			for (Iterator<Attachment> it = this.unlinkedFiles.iterator(); it.hasNext(); ) {
				Attachment a = it.next();
				stw.append("<li>" + a.getName() + "</li>");
			}
			stw.append("</ul>");
			this.unlinkedFilesMessage = stw.toString();
		} else {
			this.unlinkedFilesMessage = ""; 
		}

		if (! this.zeroByteFiles.isEmpty()) {
			StringWriter stw = new StringWriter();
			stw.append(Messages.getInstance().getString("attachments.missingFilesMsg.empty") + "<ul>");
			for (Iterator<TableRow> it = this.zeroByteFiles.iterator(); it.hasNext(); ) {
				TableRow row = it.next();
				stw.append("<li>" + row.getString("ZZZ_ColCDateiname") + "</li>");
			}
			stw.append("</ul>");
			this.zeroByteFilesMessage = stw.toString();
		} else {
			this.zeroByteFilesMessage = ""; 
		}
		
		// True only when all three lists are empty. Otherwise validateAndReport shows the messages
		// and removes the entries.
		return this.missingFiles.isEmpty() && this.unlinkedFiles.isEmpty() && this.zeroByteFiles.isEmpty();
		
	}

	/**
	 * Returns the message with html-formated missing files
	 */
	public String getMissingFilesMessage() {
		// Null until validateFiles has run.
		return this.missingFilesMessage;
	}

	/**
	 * Returns the message with html-formated unlinked files
	 */
	public String getUnlinkedFilesMessage() {
		return this.unlinkedFilesMessage;
	}

	/**
	 * Returns the message with html-formated zero byte files
	 */
	public String getZeroByteFilesMessage() {
		return this.zeroByteFilesMessage;
	}

	/**
	 * Returns the message with html-formated non pdf files
	 */
	public String getNonPdfFilesMessage() {
		return this.nonPdfFilesMessage;
	}

	
	/**
	 * Removes invalid elements, that is
	 * - all missing files
	 * - all unlinked files
	 * - all zero-byte linked files (removes the linked file)
	 */
	private void removeInvalidEntries() {
		
		// Only table rows are removed here. The tree nodes are not touched, because
		// showAttachments calls this before building any nodes.
		if (! this.missingFiles.isEmpty()) {
			for (Iterator<TableRow> it = this.missingFiles.iterator(); it.hasNext(); ) {
				TableRow row = it.next();
				String fileName = row.getString("ZZZ_ColCDateiname");
				LOG.warn("Removing Attachment with missing File:: " + fileName + "[Pages:" + row.getString("ZZZ_ColNAnzahlSeiten") + "]");
				((TableElement) row.getParentTable()).removeRow(row.getRowIndex());
			}
		}
		// Unlinked files are dropped from the context and deleted.
		if (! this.unlinkedFiles.isEmpty()) {
			for (Iterator<Attachment> it = this.unlinkedFiles.iterator(); it.hasNext(); ) {
				Attachment att = it.next();
				LOG.warn("Removing unlinked Attachment-File " + att.getName());
				this.attachments.getAttachmentFiles().remove(att);
				att.delete();
			}
		}
		// For a zero-byte file both the file and its row go: the first attachment whose name
		// matches, ignoring case, is removed and deleted, and then the row is removed.
		if (! this.zeroByteFiles.isEmpty()) {
			for (Iterator<TableRow> it = this.zeroByteFiles.iterator(); it.hasNext(); ) {
				TableRow row = it.next();
				String fileName = row.getString("ZZZ_ColCDateiname");
				for (Iterator<Attachment> it2 = this.attachments.getAttachmentFiles().iterator(); it2.hasNext(); ) {
					Attachment att = it2.next();

					// The loop breaks right after the collection is changed, so the iterator is
					// not advanced past the removal.
					if (att.getName().equalsIgnoreCase(fileName)) {
						LOG.warn("Removing Attachment with empty 0 Byte File:: " + fileName + "[Pages:" + row.getString("ZZZ_ColNAnzahlSeiten") + "]");
						this.attachments.getAttachmentFiles().remove(att);
						att.delete();
						((TableElement) row.getParentTable()).removeRow(row.getRowIndex());
						break;
					}
				}
			}
		}
	}
	
	
	/**
	 * Validates the files, reports problems and removes the invalid entries
	 */
	private  void validateAndReport() {
		
		// validateFiles fills the three message fields, and these become the arguments of the
		// localized dialog.
		if (! validateFiles()) {
			Dialogs.showMessage(Framework.instance.getMainFrame(), Framework.instance.getTitle(), "attachments.missingFilesMsg", 
					new String[] {
							this.getMissingFilesMessage(), 
							this.getUnlinkedFilesMessage(),
							this.getZeroByteFilesMessage()
					});
			
			// Entries are removed only after the user has seen which ones are affected.
			this.removeInvalidEntries();
		}

	}
	


	/**
	 * Returns the root child for the given type, or creates one at the position its code table
	 * order calls for. Example: with types A, B, C at indices 0, 1, 2 and nodes for A and C,
	 * adding B gives insertAfterIndex 1. A's index 0 is not greater, C's index 2 is, so B is
	 * inserted at child index 1, between A and C.
	 */
	private DefaultMutableTreeNode getOrCreateTypeNode(CodeEntry beilageType) {
		
		// Find the node that belongs to the given beilagen type.
		// Create one, if not found at the right place,
		// But always obey the correct order of types
		
		DefaultMutableTreeNode root = (DefaultMutableTreeNode) this.getModel().getRoot();
		CodeTable types = CodeTable.load("BeilageTypen");
		
		// Holds the new type's code table index. The name says "after", but the loop compares it
		// as a lower bound.
		int insertAfterIndex = types.indexOf(beilageType);
		// Assume that we are inserting behing the last entry
		int insertBeforeIndex = root.getChildCount();
		
		
		for (int i=0; i<root.getChildCount(); i++) {
			DefaultMutableTreeNode subNode = (DefaultMutableTreeNode)root.getChildAt(i);

			CodeEntry b = (CodeEntry) subNode.getUserObject();
			
			// The node was found, return it
			if (b.equals(beilageType))
				return subNode;
			// Node order follows code table order, so the first node with a higher index marks the
			// insert position. If there is none, the default appends at the end.
			int nextIndex = types.indexOf(b);
			// Found an insert position
			if (nextIndex > insertAfterIndex) {
				insertBeforeIndex = i;
				break;
			}
			// Continue searching
		}
		
		// node was not found: create a new one
	   DefaultMutableTreeNode newNode = new DefaultMutableTreeNode ( beilageType , true );
	   // Inserting through the model notifies the JTree. The new node has no children until the
	   // caller adds an entry.
	   tree.insertNodeInto( newNode, root, insertBeforeIndex);
	   return newNode;
	}
	
	/**
	 * Appends an entry leaf (allowsChildren false) to the type node and makes it the only
	 * selection, which fires valueChanged.
	 */
	private void addEntryNode(TableRow entry, DefaultMutableTreeNode parent) {
		DefaultMutableTreeNode newNode = new DefaultMutableTreeNode ( entry, false );
		tree.insertNodeInto( newNode, parent, parent.getChildCount ( ) );
		// Clearing first means only the new entry stays selected.
		this.clearSelection();
		this.addSelectionPath(new TreePath(newNode.getPath()));
	}

	/**
	 * Select the very first entry
	 */
	public void selectFirstEntry() {
		
		// After reset the model is null, so there is nothing to select.
		if (this.getModel() == null)
			return;
		
		if (this.getModel().getRoot() == null) 
			return;
		
		DefaultMutableTreeNode root = (DefaultMutableTreeNode) this.getModel().getRoot();
		for (int i=0; i<root.getChildCount(); i++) {
			DefaultMutableTreeNode subNode = (DefaultMutableTreeNode)root.getChildAt(i);
			// Returns at the first child it finds, so only the first entry under the first type
			// node with children is selected.
			for (int j=0; j<subNode.getChildCount(); j++) {
				DefaultMutableTreeNode node = (DefaultMutableTreeNode) subNode.getChildAt(j);
				TreePath path = new TreePath(node.getPath());
				this.clearSelection();
				this.addSelectionPath(path);
				return;
			}
		}
	}


	/** 
	 * Searches the tree for the node representing the entry. Compares row identity.
	 * @param entry
	 * @return the treenode or null if not found
	 */
	public DefaultMutableTreeNode findNodeForEntry(TableRow entry) {
		
		DefaultMutableTreeNode root = (DefaultMutableTreeNode) this.getModel().getRoot();
		for (int i=0; i<root.getChildCount(); i++) {
			DefaultMutableTreeNode subNode = (DefaultMutableTreeNode)root.getChildAt(i);
			for (int j=0; j<subNode.getChildCount(); j++) {
				DefaultMutableTreeNode node = (DefaultMutableTreeNode) subNode.getChildAt(j);
				TableRow rowComp = (TableRow) node.getUserObject();
				// Matches by row id as the existing comment says, so a copied row with a different
				// id will not match. Returns null when no leaf holds a matching row, and callers
				// that read the parent at once require a match.
				if (entry.getRowId() == rowComp.getRowId()) {
					return node;
				}
			}
		}
		return null;
	}
	

	
	/**
	 * Provides the label text for each node.
	 */
	@Override
	public String convertValueToText(Object value, boolean selected, boolean expanded, boolean leaf, int row,
			boolean hasFocus) {

		String result = "";
		if (value != null && value instanceof DefaultMutableTreeNode) {
			Object uo = ((DefaultMutableTreeNode) value).getUserObject();
			
			// not a leaf - display beilage-type
			if (uo instanceof CodeEntry) {
				CodeEntry beilage = (CodeEntry) uo;
				// Type nodes show their display name in bold as HTML.
				result = "<html><b>" + beilage.getDisplayName() + "</b></html>";
			} else
			if (uo instanceof TableRow) {
				TableRow row2 = (TableRow)uo;

				// Entries show as "short description (file name)".
				result = row2.getString("ZZZ_ColCKurzbezeichnung") + " (" + row2.getString("ZZZ_ColCDateiname") + ")";
			}
		}
		return result;	
	}

	/* (non-Javadoc)
	 * @see javax.swing.event.TreeSelectionListener#valueChanged(javax.swing.event.TreeSelectionEvent)
	 */
	public void valueChanged(TreeSelectionEvent e) {
		
		// The selection holds type nodes and entry nodes. Only entries can be edited, opened or
		// deleted.
		DefaultMutableTreeNode n = (DefaultMutableTreeNode) this.getLastSelectedPathComponent();
		if (n == null) {
			ActionRegistry.getAction(EditAttachmentAction.class).setEnabled(false);
			ActionRegistry.getAction(DeleteAttachmentAction.class).setEnabled(false);
			ActionRegistry.getAction(OpenAttachmentAction.class).setEnabled(false);
			return;
		}
		
		// isLeaf alone would also be true for a type node with no children. The allowsChildren
		// check keeps such nodes out, since entry nodes are created with allowsChildren false.
		if (n.isLeaf() && n.getAllowsChildren() == false) {

			// Edit and Open need exactly one target. Example: two entries selected enables Delete
			// only.
			if (this.getSelectionCount() <= 1) {
				ActionRegistry.getAction(EditAttachmentAction.class).setEnabled(true);
				ActionRegistry.getAction(OpenAttachmentAction.class).setEnabled(true);
			} else {
				ActionRegistry.getAction(EditAttachmentAction.class).setEnabled(false);
				ActionRegistry.getAction(OpenAttachmentAction.class).setEnabled(false);
			}
			// Delete works on any number of selected entries.
			ActionRegistry.getAction(DeleteAttachmentAction.class).setEnabled(true);
		} else {
			ActionRegistry.getAction(EditAttachmentAction.class).setEnabled(false);
			ActionRegistry.getAction(DeleteAttachmentAction.class).setEnabled(false);
			ActionRegistry.getAction(OpenAttachmentAction.class).setEnabled(false);
		}
	}

	/**
	 * Stores the colour and passes it to the renderer's shared default as well, so the tree and
	 * its cells use one background.
	 */
	@Override
	public void setBackground(Color color) {
		this.backgroundColor = color;
		super.setBackground(this.backgroundColor);
		// Changes a static field, so it affects renderers created after this call.
		AttachmentCellRenderer.setDefaultBackground(this.backgroundColor);
	}
	

	/**
	 * Draws entry nodes with a document icon and type nodes without one. Its background comes from
	 * a static default shared by all instances.
	 */
	private  static class AttachmentCellRenderer extends DefaultTreeCellRenderer {
		
		/**
		 * Color.getColor reads a system property with this name, so the value is null unless that
		 * property is set, until setDefaultBackground replaces it.
		 */
		private static Color defaultBackground = Color.getColor("F0F0F0");
		private String plainIconName = "document_plain_small.png";
		private String smallIconName = "document_small.png";
		private String focusedIconName = "document_small_focused.png";

		private ResourceIcon plainIcon;
		private ResourceIcon leafIcon;
		private ResourceIcon focusedIcon;
		
		/**
		 * Called from the tree's setBackground.
		 */
		static void setDefaultBackground(Color b) {
			defaultBackground = b;
		}
		
		
		public AttachmentCellRenderer() {
			this.loadIcons();
		}
		
		/**
		 * The background is read from the static default at construction time, so a renderer keeps
		 * the colour that was current when it was created.
		 */
		private void loadIcons() {
			plainIcon = new ResourceIcon(ResourceLoader.getInstance().getResource(plainIconName));
				
			leafIcon = new ResourceIcon(ResourceLoader.getInstance().getResource(smallIconName));
			focusedIcon = new ResourceIcon(ResourceLoader.getInstance().getResource(focusedIconName));
			// The non-selection background is what unselected cells are painted with.
			this.setBackground(defaultBackground);
			this.setBackgroundNonSelectionColor(defaultBackground);			
		}
		
		/* (non-Javadoc)
		 * @see javax.swing.tree.DefaultTreeCellRenderer#getTreeCellRendererComponent(javax.swing.JTree, java.lang.Object, boolean, boolean, boolean, int, boolean)
		 */
		
		@Override
		public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, boolean expanded, boolean leaf,
				int row, boolean hasFocus) {
			
			// Icons are set before every call to super, because super reads them for the node
			// being painted.
			if (leaf == false) {
				this.setOpenIcon(null);
				this.setClosedIcon(null);
				this.setLeafIcon(null);
				this.putClientProperty("ToolTipText", "");
			} else {
				this.setOpenIcon(null);
				this.setClosedIcon(null);
				this.setLeafIcon(leafIcon);
				// Entry cells store their row index under this client property. Type cells store
				// "".
				this.putClientProperty("ToolTipText",row + "");
			}
			// The style manager runs before super configures the label, so super's per-node text
			// and colours are applied last.
			StyleManager.getInstance().apply(this);
			return super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);
		}
	}


    /**
     * Paints the tree as usual and, once a context is bound but has no attachment files, draws a
     * drag-and-drop hint on top.
     */
    @Override
    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        
        // Draw an explanatory text, if empty.
        if (this.attachments != null &&
                this.attachments.getAttachmentFiles().size() == 0) {
            // The icon is loaded from resources on each paint in which the hint shows.
            ImageIcon icon = new ImageIcon(
                    ResourceLoader.getInstance().getResource("dragNdropIcon.png"));
            Graphics2D graphics = (Graphics2D) g;
            
            // Offsets from the centre. Example: a 400 by 300 tree draws the icon at (164, 82).
            int x = (int) Math.ceil(getWidth() / 2d) - 36;
            int y = (int) Math.ceil(getHeight() / 2d) - 68;
            graphics.drawImage(icon.getImage(), x, y, null);


            graphics.setColor(Color.BLACK);
            graphics.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,
                    RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
            LocalizedLabel label = new LocalizedLabel("attachments.panel.subtitle");
            label.setFont(label.getFont().deriveFont(12f));
            label.setVerticalAlignment(SwingConstants.BOTTOM);
            label.setHorizontalAlignment(SwingConstants.CENTER);
            // Bottom alignment in a box of height h/2 + 4 + label height puts the text just below
            // the centre. Example: height 300 and a 16-pixel label give a 170-pixel box, so the
            // text ends at y 170.
            label.setBounds(
                    new Rectangle(
                            0,
                            0,
                            getWidth(),
                            (getHeight() / 2) + 4
                                    + (int) label.getPreferredSize().getHeight()));
            label.paint(graphics);
            
        }
        
    }

	/**
	 * Returns the name of the parent type node
	 * @param beilageNode
	 * @return type name, or null if the parent is no type node
	 */
	public String getParentTypeName(DefaultMutableTreeNode beilageNode) {
		
		// Returns the display name only when the parent is a tree node holding a CodeEntry, which
		// is the case for entry nodes. For type nodes and nodes without a parent it returns null.
		if (beilageNode.getParent()  != null &&
				beilageNode.getParent() instanceof DefaultMutableTreeNode &&
				((DefaultMutableTreeNode)beilageNode.getParent()).getUserObject() instanceof CodeEntry) {
			return ((CodeEntry)(((DefaultMutableTreeNode)beilageNode.getParent()).getUserObject())).getDisplayName();
		}
		return null;
	}
	
	
}
