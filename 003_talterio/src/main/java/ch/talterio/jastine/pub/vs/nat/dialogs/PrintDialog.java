/*
 * Lets the user pick which form instances to print and which output options to use, then returns
 * those options as a bit set. loadFormTree builds a tree from the form types in Start's print
 * sequence, and each node holds a FormCheckBox. That checkbox is itself the renderer and editor
 * component, so clicks toggle it in place. Ticking or unticking cascades through
 * setSubtreeSelected to the whole subtree and sets or clears flag 2 on each instance. Each change
 * of that flag re-evaluates the OK button. confirm clears flag 2 on instances whose key starts
 * with "IA" in the cases it checks, ORs the option bits onto 1 and closes the dialog.
 */
package ch.talterio.jastine.pub.vs.nat.dialogs;

import ch.talterio.feature.state.FeatureState;
import ch.talterio.jastine.Application;
import ch.talterio.jastine.model.FormInstance;
import ch.talterio.jastine.model.Form;
import ch.talterio.jastine.model.FormModel;
import ch.talterio.jastine.pub.config.ConfigKey;
import ch.talterio.jastine.pub.startpanel.ProfileSettings;
import ch.talterio.jastine.pub.startpanel.Start;
import ch.talterio.jfw.AppContext;
import ch.talterio.jfw.Configuration;
import ch.talterio.jfw.Resources;
import ch.talterio.jfw.gui.BaseDialog;
import ch.talterio.jfw.gui.Button;
import ch.talterio.jfw.gui.CheckBox;
import ch.talterio.jfw.gui.Panel;
import ch.talterio.jfw.gui.ScrollPane;
import ch.talterio.jfw.gui.Tree;
import ch.talterio.jfw.tools.Utilities;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.EventObject;
import java.util.Iterator;

import javax.swing.BoxLayout;
import javax.swing.JTree;
import javax.swing.border.BevelBorder;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;
import javax.swing.event.CellEditorListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellEditor;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeCellEditor;
import javax.swing.tree.TreeCellRenderer;

import org.apache.log4j.Logger;

public class PrintDialog extends BaseDialog {
	static final Logger logger = Logger.getLogger("jastine.pub.vs.nat.dialoge.DlgDrucken");

	// Gui
	private Button selectAllButton;
	private Button deselectAllButton;
	private Button currentFormButton;
	private Button okButton;
	private CheckBox duplexCheckBox;
	private CheckBox pdfExportCheckBox;
	private CheckBox saveAsPdfCheckBox;

	// Data
	private DefaultTreeModel treeModel;
	private Tree formTree = null;
	private int selectedCount = 0;
	private DefaultMutableTreeNode coverLetterNode = null;

	// Return flags
	public static final int PDF_EXPORT_FLAG = 1 << 8;
	public static final int DESELECT_LETTERS_FLAG = 1 << 9;
	public static final int SAVE_AS_PDF_FLAG = 1 << 10;
	public static final int DUPLEX_FLAG = 1 << 11;

	public PrintDialog(Frame frame) {
		super(frame, "_dlgDruckenTitel", true);
		// initButtons must come first: it creates every component that layoutComponents places and
		// addListeners wires, and it builds the tree.
		initButtons();
		layoutComponents();
		addListeners();
	}

	private void initButtons() {
		// Created before loadFormTree, because flagging instances while the tree is built calls
		// updateOkButton, which enables or disables this button.
		okButton = new Button("_buttonOk");
		selectAllButton = new Button("_pbAllesAuswaehlen");
		deselectAllButton = new Button("_pbNichtsAuswaehlen");
		currentFormButton = new Button("_pbAktuellesFormular");
		duplexCheckBox = new CheckBox("_cbDuplex");
		pdfExportCheckBox = new CheckBox("_cbPdfExport");
		pdfExportCheckBox.setSelected(true);
		// When export is disabled the box cannot be changed but stays ticked, so confirm still
		// sets PDF_EXPORT_FLAG.
		if (AppContext.isPdfExportDisabled()) {
			pdfExportCheckBox.setEnabled(false);
		}
		saveAsPdfCheckBox = new CheckBox("_dlgDruckCbSaveStEAsPDF");
		saveAsPdfCheckBox.setSelected(Configuration.getInstance().getBoolean(ConfigKey.SAVE_AS_PDF));

		loadFormTree();
	}

	private void layoutComponents() {
		getButtonPanel().add(okButton);
		// setButtonMode(CANCEL) sets which standard buttons BaseDialog shows; okButton is also added to
		// that panel by hand.
		setButtonMode(CANCEL);
		Panel listPanel = new Panel(new BorderLayout());
		listPanel.setBorder(new CompoundBorder(new EmptyBorder(0, 0, 20, 0), new BevelBorder(BevelBorder.RAISED)));
		formTree.setBackground(listPanel.getBackground());
		formTree.setBorder(new EmptyBorder(6, 0, 6, 0));

		ScrollPane scrollPane = new ScrollPane(formTree);
		scrollPane.setBorder(new CompoundBorder(new EmptyBorder(6, 6, 6, 6), new LineBorder(Color.BLACK)));
		listPanel.add(scrollPane, BorderLayout.CENTER);
		Panel buttonPanel = new Panel(new FlowLayout(FlowLayout.CENTER));
		buttonPanel.add(selectAllButton);
		buttonPanel.add(deselectAllButton);
		buttonPanel.add(currentFormButton);
		listPanel.add(buttonPanel, BorderLayout.SOUTH);

		Panel centerPanel = new Panel(new BorderLayout());
		centerPanel.add(listPanel, BorderLayout.CENTER);
		getContentPane().add(centerPanel, BorderLayout.CENTER);

		Panel checkBoxPanel = new Panel();
		checkBoxPanel.setLayout(new BoxLayout(checkBoxPanel, BoxLayout.Y_AXIS));
		checkBoxPanel.add(duplexCheckBox);
		checkBoxPanel.add(pdfExportCheckBox);
		checkBoxPanel.add(saveAsPdfCheckBox);
		javax.swing.JPanel southPanel = getSouthPanel();
		// The base dialog's south panel, which holds its buttons, is taken out and re-added beside
		// the option checkboxes.
		getContentPane().remove(southPanel);
		// With one row fixed, GridLayout gives each added component its own column, so the
		// checkboxes and the button panel sit side by side.
		Panel southContainer = new Panel(new GridLayout(1, 1));
		southContainer.add(checkBoxPanel);
		// Pushes the buttons down to line up with the bottom of the checkbox column. For example,
		// a 69-pixel checkbox column and a 33-pixel button panel give a 36-pixel top border.
		int margin = checkBoxPanel.getPreferredSize().height - southPanel.getPreferredSize().height;
		southPanel.setBorder(new EmptyBorder(margin, 0, 0, 0));
		southContainer.add(southPanel);
		getContentPane().add(southContainer, BorderLayout.SOUTH);
		pack();
	}

	private void addListeners() {
		okButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				confirm();
			}
		});

		selectAllButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				selectAll();
			}
		});

		deselectAllButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				deselectAll();
			}
		});

		currentFormButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				selectCurrentForm();
			}
		});
	}

	private void loadFormTree() {
		// The tree is created empty first, so formTree is not null when updateOkButton reads its
		// model while addFormNodes runs.
		formTree = new Tree(new Object[0]);
		DefaultTreeCellRenderer defaultTreeCellRenderer = new DefaultTreeCellRenderer();
		formTree.setCellRenderer(defaultTreeCellRenderer);
		formTree.setCellEditor(new DefaultTreeCellEditor(formTree, defaultTreeCellRenderer));
		DefaultMutableTreeNode rootNode = new DefaultMutableTreeNode(null, true);
		// A null parent type asks for the top-level form types, in the order of the print
		// sequence.
		Iterator itDocType = Application.getInstance().getFormQuery()
				.getChildTypes(null, Start.getInstance().getPrintSequence());
		while (itDocType.hasNext()) {
			Form docType = (Form) itDocType.next();
			addFormNodes(rootNode, docType, null);
		}
		// Enabled after the build whatever updateOkButton decided while nodes were still being
		// added.
		okButton.setEnabled(true);
		treeModel = new DefaultTreeModel(rootNode, true);
		formTree.setModel(treeModel);
		formTree.setRootVisible(false);
		formTree.setShowsRootHandles(false);
		formTree.setCellRenderer(new TreeNodeRenderer());
		formTree.setCellEditor(new TreeNodeEditor());
		// Editable so that clicks go to TreeNodeEditor, which hands back the node's own
		// FormCheckBox. The expansion loop below re-reads the row count, so rows revealed by an
		// expansion are expanded too.
		formTree.setEditable(true);

		// expand all nodes
		for (int i = 0; i < formTree.getRowCount(); i++)
			formTree.expandRow(i);
	}

	private void addFormNodes(DefaultMutableTreeNode parentNode, 
			Form docType, 
			FormInstance parentInstance) {
		Iterator itForm = Application.getInstance().getFormQuery()
				.getInstances(docType, 1);
		while (itForm.hasNext()) {
			FormInstance instance = (FormInstance) itForm.next();
			FormInstance parent = instance.getParent();
			// Skips an instance whose parent is not the instance being expanded, PN forms while PN
			// is disabled, and VV forms unless printing VV is configured.
			if (((parent != null) && (parent != parentInstance)) || 
					((!ProfileSettings.getInstance().isPnEnabled()) && (docType.getCode().compareTo("PN") == 0))
					|| ((docType.getCode().compareTo("VV") == 0) && !Configuration.getInstance().getBoolean(
							ConfigKey.PRINT_VV))) {
				continue;
			}
			// Each kept instance starts ticked and flagged. The later checks may untick or unflag
			// it again.
			FormCheckBox formCheckBox = new FormCheckBox(instance);
			selectInstance(instance);
			formCheckBox.setSelected(true);
			selectedCount++;
			DefaultMutableTreeNode formNode = new DefaultMutableTreeNode(
					formCheckBox, true);
			formCheckBox.setTreeNode(formNode);
			// Passes true as the third argument, so a click also ticks excluded children instead
			// of unticking them again.
			formCheckBox.addActionListener(new ActionListener() {

				public void actionPerformed(ActionEvent event) {
					FormCheckBox formCheckBox = (FormCheckBox) event.getSource();
					DefaultMutableTreeNode node = formCheckBox.getTreeNode();
					setSubtreeSelected(node, formCheckBox.isSelected(), true);
					formTree.repaint();
				}
			});
			if (docType.getCode().compareTo("PN") == 0) {
				deselectInstance(instance);
				formCheckBox.setSelected(false);
			}

			FormInstance 
			documentInstance = Application.getInstance().getCurrentForm();
			// When the current form is a PN and PN is enabled, only PN boxes stay usable. The
			// other boxes are disabled and their instances lose flag 2, although the boxes keep
			// their tick.
			if ((documentInstance.getType().getCode().equals("PN")) && (ProfileSettings.getInstance().isPnEnabled())) {
				if (docType.getCode().compareTo("PN") == 0) {
					formCheckBox.setEnabled(true);
					selectInstance(instance);
				} else {
					formCheckBox.setEnabled(false);
					deselectInstance(instance);
				}
				// The current form is flagged for printing too, unless its type has flag 1 set.
				if (!Utilities.isFlagSet(documentInstance.getType().getFlags(),1)) {
					selectInstance(documentInstance);
				}
			}
			// exclude special case forms
			if (isExcludedFromPrint(docType.getCode())) {
				deselectInstance(instance);
				formCheckBox.setSelected(false);
			}
			// BC and IA both write the same field, so the last such instance processed is the one
			// kept. Its child forms are still built beneath it, so they stay out of the visible
			// tree as well.
			if ((docType.getCode().compareTo("BC") == 0) || (docType.getCode().compareTo("IA") == 0)) {
				// the cover letter node is kept apart, not added to the tree
				coverLetterNode = formNode;
			} else {
				parentNode.add(formNode);
			}
			// Passing this instance as the parent makes the parent check above keep only its own
			// child instances.
			Iterator children = Application.getInstance().getFormQuery().getChildTypes(docType, 
					Start.getInstance().getPrintSequence());
			while (children.hasNext()) {
				addFormNodes(formNode, (Form) children.next(), instance);
			}
		}
	}

	/**
	 * Clears every selection first, then ticks the node of the current form and, through
	 * selectPrintNode, the node of its print counterpart.
	 */
	private void selectCurrentForm() {
		deselectAll();
		FormInstance 
		documentInstance = Application.getInstance().getCurrentForm();
		selectNode((DefaultMutableTreeNode) formTree.getModel().getRoot(), 
				documentInstance);
		selectPrintNode((DefaultMutableTreeNode) formTree.getModel().getRoot(),
				documentInstance);
	}

	/**
	 * EA, WAX1 and WAX2 are swapped for the first instance of their "_Print" type when one exists.
	 * Once swapped, the code no longer matches, so the swap happens only once. It then searches
	 * depth-first for the node holding that instance, matching by identity.
	 */
	private void selectPrintNode(DefaultMutableTreeNode parentNode,
			FormInstance instance) {
		if (parentNode.getUserObject() != null) {
			if (instance.getType().getCode().equals("EA")) {
				FormModel fQuery = Application.getInstance().getFormQuery();
				Iterator it = fQuery.findInstances(fQuery.getTypeByCode("EA_Print"));
				FormInstance ps = null;
				if (it.hasNext())
					ps = (FormInstance) it.next();
				if (ps != null)
					instance = ps;
			}
			if (instance.getType().getCode().equals("WAX1")) {
				FormModel fQuery = Application.getInstance().getFormQuery();
				Iterator it = fQuery.findInstances(fQuery.getTypeByCode("WAX1_Print"));
				FormInstance ps = null;
				if (it.hasNext())
					ps = (FormInstance) it.next();
				if (ps != null)
					instance = ps;
			}
			if (instance.getType().getCode().equals("WAX2")) {
				FormModel fQuery = Application.getInstance().getFormQuery();
				Iterator it = fQuery.findInstances(fQuery.getTypeByCode("WAX2_Print"));
				FormInstance ps = null;
				if (it.hasNext())
					ps = (FormInstance) it.next();
				if (ps != null)
					instance = ps;
			}
			if (((FormCheckBox) parentNode.getUserObject()).getFormInstance() == 
					instance) {
				// Passes true so excluded forms in the matched subtree stay ticked.
				setSubtreeSelected(parentNode, true, true);
				selectInstance(instance);
				return;
			}
		}
		for (int i = 0; i < parentNode.getChildCount(); i++)
			selectPrintNode((DefaultMutableTreeNode) parentNode.getChildAt(i),
					instance);
	}

	/**
	 * Depth-first search for the node holding exactly this instance. On a match it ticks that
	 * node's subtree and stops descending below it.
	 */
	private void selectNode(DefaultMutableTreeNode parentNode,
			FormInstance instance) {
		if (parentNode.getUserObject() != null)
			if (((FormCheckBox) parentNode.getUserObject()).getFormInstance() == 
					instance) {
				setSubtreeSelected(parentNode, true, true);
				selectInstance(instance);
				return;
			}
		for (int i = 0; i < parentNode.getChildCount(); i++)
			selectNode((DefaultMutableTreeNode) parentNode.getChildAt(i), 
					instance);
	}

	/**
	 * Passes false, so excluded forms are unticked again right after being ticked.
	 */
	private void selectAll() {
		setSubtreeSelected((DefaultMutableTreeNode) formTree.getModel().getRoot(), 
				true, false);
		formTree.repaint();
	}

	private void deselectAll() {
		setSubtreeSelected((DefaultMutableTreeNode) formTree.getModel()
				.getRoot(), false, false);
		formTree.repaint();
	}

	/**
	 * Ticks or unticks the node and all its descendants and keeps flag 2 on their instances in
	 * step. The root carries no checkbox and is skipped itself.
	 */
	private void setSubtreeSelected(
			DefaultMutableTreeNode parentNode,
			boolean isSelected, 
			boolean calledFromCurrentFormButton) {

		if (parentNode.getUserObject() != null) {
			((FormCheckBox) parentNode.getUserObject()).setSelected(isSelected);
			FormInstance 
			instance = ((FormCheckBox) parentNode.getUserObject())
					.getFormInstance();
			// When ticking, excluded codes are unticked again unless the third argument is true,
			// as it is for checkbox clicks and the current-form path.
			if (isSelected) {
				selectInstance(instance);
				// deckblatt setzen oder nicht
				if (instance.getType().getCode().compareTo("HA") == 0) {
					// Ticking HA also flags the instance held in coverLetterNode, which has no
					// visible node of its own. Unticking HA below clears it again.
					selectInstance(((FormCheckBox) coverLetterNode.getUserObject())
							.getFormInstance());
				} else if (isExcludedFromPrint(instance.getType().getCode()) && 
						!calledFromCurrentFormButton) {
					((FormCheckBox) parentNode.getUserObject()).setSelected(false);
					deselectInstance(((FormCheckBox) parentNode.getUserObject())
							.getFormInstance());
				}
			} else {
				deselectInstance(instance);
				// deckblatt zurücksetzen oder nicht
				if (instance.getType().getCode().compareTo("HA") == 0) {
					deselectInstance(((FormCheckBox) coverLetterNode.getUserObject())
							.getFormInstance());
				}
			}
		}
		for (int i = 0; i < parentNode.getChildCount(); i++)
			setSubtreeSelected(
					(DefaultMutableTreeNode) parentNode.getChildAt(i), 
					isSelected, calledFromCurrentFormButton);
	}

	/**
	 * Re-checks the OK button only when addFlags returns true.
	 */
	private void selectInstance(FormInstance instance) {
		if (instance.addFlags(2))
			updateOkButton();
	}

	private void deselectInstance(FormInstance instance) {
		if (instance.removeFlags(2))
			updateOkButton();
	}

	/**
	 * OK stays usable while at least one checkbox in the tree is ticked.
	 */
	private void updateOkButton() {
		if (hasSelectedNode((DefaultMutableTreeNode) formTree.getModel().getRoot()))
			okButton.setEnabled(true);
		else
			okButton.setEnabled(false);
	}

	/**
	 * Returns true if this node or any descendant is ticked. The root's null user object throws in
	 * the NullPointerException branch and logs an error. The return in the finally block then
	 * replaces the catch's false whenever a child subtree has a ticked box.
	 */
	private boolean hasSelectedNode(DefaultMutableTreeNode 
			parentNode) {
		boolean flagSelected = false;
		try {
			flagSelected = ((FormCheckBox) parentNode.getUserObject())
					.isSelected();
			if (!flagSelected) {
				return false;
			} else {
				return true;
			}
		} catch (NullPointerException npe) {
			logger.error("Der Node ist keinem UserObject zugewiesen");
			return false;
		} catch (ClassCastException cce) {
			logger.warn("Das UserObject der Node ist keine FormInstanceCheckBox");
			return false;
		} finally {
			// an unselected node still counts if any descendant is selected
			if (!flagSelected && parentNode.getChildCount() > 0)
				for (int i = 0; i <= parentNode.getChildCount() - 1; i++)
					if (hasSelectedNode((DefaultMutableTreeNode) parentNode
							.getChildAt(i)))
						return true;
		}
	}

	/**
	 * Returns true without BaseDialog's own cancel handling, so no return value is set here.
	 */
	public boolean onCancel() {
		return true;
	}

	public void confirm() {
		// Bit 0 is always set; the option bits are ORed on below.
		int flags = 1;
		if (isSelectionComplete((DefaultMutableTreeNode) formTree.getModel()
				.getRoot())) {
			boolean deselect = false;
			// Only with a complete selection and this feature state are the IA instances
			// unflagged.
			if (FeatureState.getInstance().isEnabled(false))
				deselect = true;

			// Print preparation starts before the IA flags are cleared, on both branches.
			Application.getInstance().beginPrintPreparation();
			try {
				Iterator fIter = Application.getInstance().getFormQuery().getAllInstances();
				FormInstance documentInstance;
				while(fIter.hasNext()){
					documentInstance = (FormInstance)fIter.next();
					// Instances are matched by key prefix, not by type code, so any key starting
					// with "IA" counts.
					if (documentInstance.getKey().startsWith("IA") && deselect) {
						documentInstance.clearFlag(2);
					}
				}
			}catch(Exception exception){
				// A failure is logged and the loop ends, but the dialog still closes with the
				// flags built so far.
				logger.error("Error in deselecting Begleitbrief", exception);
			}
			// Set on every complete selection, whether or not the feature state let the IA
			// instances be unflagged.
			flags |= DESELECT_LETTERS_FLAG;
		} else {
			Application.getInstance().beginPrintPreparation();
			try {
				Iterator fIter = Application.getInstance().getFormQuery().getAllInstances();
				FormInstance documentInstance;
				while(fIter.hasNext()){
					documentInstance = (FormInstance)fIter.next();
					// An incomplete selection always unflags the IA instances.
					if (documentInstance.getKey().startsWith("IA")) {
						documentInstance.clearFlag(2);
					}
				}
			}catch(Exception exception){
				logger.error("Error in deselecting Begleitbrief", exception);
			}
		}
		if (duplexCheckBox.isSelected()) {
			flags |= DUPLEX_FLAG;
		}
		if (pdfExportCheckBox.isSelected()) {
			flags |= PDF_EXPORT_FLAG;
		}
		if (saveAsPdfCheckBox.isSelected()) {
			flags |= SAVE_AS_PDF_FLAG;
		}
		// The caller reads these bits through the dialog's return value after close.
		setReturnValue(flags);
		close();
	}

	/**
	 * Checks that every form with flag 1 is selected. Excluded forms and their subtrees are
	 * skipped.
	 */
	private boolean isSelectionComplete(DefaultMutableTreeNode node) {
		for (int i = 0; i < node.getChildCount(); i++) {
			DefaultMutableTreeNode child = (DefaultMutableTreeNode) node
					.getChildAt(i);
			FormCheckBox formCheckBox = (FormCheckBox) child.getUserObject();
			if (isExcludedFromPrint(formCheckBox.getFormInstance().getType()
					.getCode()))
				continue;
			if (Utilities
					.isFlagSet(formCheckBox.getFormInstance()
							.getFlags(), 1))
				if (!formCheckBox.isSelected())
					return false;
			if (!isSelectionComplete(child))
				return false;
		}
		return true;
	}

	/**
	 * Returns true for the codes listed below. Both the cascading in setSubtreeSelected and the
	 * completeness check in isSelectionComplete rely on it.
	 */
	private boolean 
	isExcludedFromPrint(String docType) {
		if ("CC".equals(docType)) {
			return true;
		}
		if ("DB".equals(docType)) {
			return true;
		}
		if ("VV".equals(docType)) {
			return true;
		}
		if ("RK".equals(docType)) {
			return true;
		}
		if ("UE".equals(docType)) {
			return true;
		}
		if ("UE_Print".equals(docType)) {
			return true;
		}
		if ("UE_Print2".equals(docType)) {
			return true;
		}
		if ("KI".equals(docType)) {
			return true;
		}
		if ("KI_Print".equals(docType)) {
			return true;
		}
		return false;
	}

	/**
	 * Ties a checkbox to one form instance and to the tree node that holds it. Listeners use the
	 * node to cascade a click to the subtree.
	 */
	private class FormCheckBox extends CheckBox {

		private FormInstance formInstance;
		private DefaultMutableTreeNode treeNode;

		public FormCheckBox(FormInstance instance) {
			super();
			String text = instance.getName();
			// The HA label gets a resource text appended, and this text is shown in the tree.
			if ("HA".equals(instance.getType().getCode()))
				text += " " + Resources.getInstance()
						.getString("_HA_inkl_Barcode");
			setText(text);
			formInstance = instance;
		}

		public FormInstance getFormInstance() {
			return formInstance;
		}

		public void setTreeNode(DefaultMutableTreeNode node) {
			this.treeNode = node;
		}

		public DefaultMutableTreeNode getTreeNode() {
			return treeNode;
		}
	}

	/**
	 * Returns the node's own FormCheckBox, so the tree draws the live checkbox and its current
	 * tick state.
	 */
	private class TreeNodeRenderer implements TreeCellRenderer {

		public TreeNodeRenderer() {
		}

		public Component getTreeCellRendererComponent(JTree tree, Object value,
				boolean selected, boolean expanded, boolean leaf, int row,
				boolean hasFocus) {
			return (Component) ((DefaultMutableTreeNode) value).getUserObject();
		}

	}

	/**
	 * Hands out the same FormCheckBox as the renderer, so a click on a row goes straight to the
	 * checkbox and fires its action listener.
	 */
	private class TreeNodeEditor implements TreeCellEditor {

		public TreeNodeEditor() {
		}

		public Component getTreeCellEditorComponent(JTree tree, Object value,
				boolean isSelected, boolean expanded, boolean leaf, int row) {
			return (Component) ((DefaultMutableTreeNode) value).getUserObject();
		}

		public void cancelCellEditing() {
		}

		/**
		 * Returning false refuses to end editing, so the checkbox component stays in place.
		 */
		public boolean stopCellEditing() {
			return false;
		}

		/**
		 * Returns null because the tick state lives in the FormCheckBox itself, not in an edited
		 * value.
		 */
		public Object getCellEditorValue() {
			return null;
		}

		public boolean isCellEditable(EventObject e) {
			return true;
		}

		public boolean shouldSelectCell(EventObject anEvent) {
			return true;
		}

		public void addCellEditorListener(CellEditorListener l) {
		}

		public void removeCellEditorListener(CellEditorListener l) {
		}

	}

}
