/*
 * Builds the common layout of a modal import dialog. A scrollable table fills the centre, and
 * along the bottom a right-aligned row holds the select-all and select-none buttons, Cancel and
 * OK. Each component is created lazily by its getter on the first call and kept in a protected
 * field, so getContentPanel pulls in the whole tree and later calls return the same instances. The
 * constructor installs that tree through initContent and packs it. ImportMultiStepDialog then
 * fills the table, enables the buttons and attaches listeners.
 */
package ch.talterio.jastine.pub.gr.jur.perueb;

import ch.talterio.jfw.gui.JfwScrollPane;
import ch.talterio.jfw.gui.CancelButton;
import ch.talterio.jfw.gui.JfwStatusPanel;
import ch.talterio.jfw.ui.JfwDialog;
import ch.talterio.jfw.gui.JfwLabel;
import ch.talterio.jfw.gui.JfwPanel;
import ch.talterio.jfw.gui.JfwButton;
import ch.talterio.jfw.gui.JfwTable;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;

import javax.swing.ListSelectionModel;

public abstract class ImportDialogBase extends JfwDialog {

	/**
	 * The dialog's main panel
	 */
	protected JfwPanel mainPanel = null;
	protected JfwPanel tablePanel = null;
	protected JfwPanel importDirWrapper = null;
	protected JfwPanel importDirPanel = null;
	protected MandantTableModel tableModel = null;
	protected JfwStatusPanel statusPanel = null;
	
	/**
	 * Label of the import directory.
	 */
	protected JfwLabel importDirLabel = null;
	
	/**
	 * Button to select all entities for import.
	 */
	protected JfwButton selectAllButton = null;

	/**
	 * Button to unselect all entities for import.
	 */
	protected JfwButton selectNoneButton = null;

	/**
	 * OK button to start the selected actions.
	 */
	protected JfwButton okButton = null;

	/**
	 * Cancel button to stop this dialog
	 * without action.
	 */
	protected CancelButton cancelButton = null;
	
	/**
	 * Base content panel
	 */
	protected JfwPanel contentPanel = null;
	
	/**
	 * Base button panel
	 */
	protected JfwPanel buttonPanel = null;
	
	/** 
	 * Scroll panel of the table
	 */
	protected JfwScrollPane tableScrollPane = null;
	
	/**
	 * The mandant table
	 */
	protected JfwTable table = null;
	
	/**
	 * Title of the table
	 */
	protected JfwLabel tableLabel = null;

	public ImportDialogBase(Frame parent) {
		super(parent, "_PeruebDialogTitel", true);

		setResizable(true);
		// initContent is overridable and runs inside the base constructor, before any subclass
		// field initializer or constructor body, so an override must not rely on subclass state.
		// pack then sizes the dialog from the preferred sizes, including the 780x130 of the table
		// panel.
		initContent();
		pack();		
	}

	/**
	 * Initialize the dialogs content.
	 */
	protected void initContent(){

		// Installing the content panel triggers the lazy construction of every child component.
		setContentPane(getContentPanel());
	}	
	
	protected JfwButton getOkButton() {
		if (okButton == null) {
			// OK starts disabled; ImportMultiStepDialog enables it only when there is at least one
			// mandant.
			okButton = new JfwButton("_PeruebDialogUebernehmen");
			okButton.setEnabled(false);
		}
		return okButton;
	}
	
	protected CancelButton getCancelButton() {
		if (cancelButton == null) {
			cancelButton = new CancelButton();
		}
		return cancelButton;
	}
	
	protected JfwPanel getMainPanel() {
		if (mainPanel == null) {
			// A BorderLayout with a 5 px vertical gap. Only the table panel is added, at CENTER,
			// so it takes the whole area.
			BorderLayout gridLayout = new BorderLayout();
			gridLayout.setVgap(5);
			GridBagConstraints gridBagConstraints = new GridBagConstraints();
			mainPanel = new JfwPanel();
			
			gridBagConstraints.gridx = 0;
			gridBagConstraints.gridy = 0;
			gridBagConstraints.weightx = 1.0;
			gridBagConstraints.weighty = 1.0;
			gridBagConstraints.fill = GridBagConstraints.BOTH;

			mainPanel.setLayout(gridLayout);
			mainPanel.add(getTablePanel(), BorderLayout.CENTER);
		}
		return mainPanel;
	}
	
	protected JfwPanel getTablePanel() {
		if (tablePanel == null) {
			
			GridBagConstraints gridBagConstraints3 = new GridBagConstraints();
			gridBagConstraints3.gridx = 0;
			gridBagConstraints3.anchor = GridBagConstraints.WEST;
			gridBagConstraints3.insets = new Insets(5, 0, 5, 0);
			gridBagConstraints3.gridy = 2;
			// tableLabel is assigned only here, so it is null until this getter has run. The base
			// constructor reaches it through getContentPanel, before the subclass hides the label
			// for an empty table.
			tableLabel = new JfwLabel("_PeruebLblMandantenJur");
			
			GridBagConstraints gridBagConstraints5 = new GridBagConstraints();
			gridBagConstraints5.fill = GridBagConstraints.BOTH;
			gridBagConstraints5.weighty = 1.0;
			gridBagConstraints5.gridx = 0;
			gridBagConstraints5.gridy = 3;
			gridBagConstraints5.weightx = 1.0;
			
			GridBagConstraints gridBagConstraints4 = new GridBagConstraints();
			gridBagConstraints4.anchor = GridBagConstraints.WEST;
			gridBagConstraints4.gridx = 0;
			gridBagConstraints4.gridy = 0;
			gridBagConstraints4.insets = new Insets(0, 0, 5, 0);
			GridBagConstraints gridBagConstraints2 = new GridBagConstraints();
			gridBagConstraints2.fill = GridBagConstraints.BOTH;
			gridBagConstraints2.gridy = 1;
			gridBagConstraints2.ipadx = 0;
			gridBagConstraints2.ipady = 0;
			gridBagConstraints2.weightx = 1.0;
			gridBagConstraints2.weighty = 1.0;
			gridBagConstraints2.gridx = 0;
			
			tablePanel = new JfwPanel();
			
			// This preferred width also drives the column widths in the subclass, which are
			// computed from the main panel's preferred width.
			tablePanel.setPreferredSize(new Dimension(780, 130));
			tablePanel.setLayout(new GridBagLayout());
			// Weights of 1.0 and fill BOTH let the scroll pane take all extra space when the
			// resizable dialog grows.
			tablePanel.add(getTableScrollPane(), gridBagConstraints5);
		}
		return tablePanel;
	}
	
	protected JfwPanel getImportDirWrapper() {
		if (importDirWrapper == null) {
			GridLayout gridLayout5 = new GridLayout();
			// A 1x1 grid stretches the single inner panel over the whole wrapper.
			gridLayout5.setRows(1);
			gridLayout5.setColumns(1);
			importDirWrapper = new JfwPanel();
			importDirWrapper.setLayout(gridLayout5);
			importDirWrapper.add(getImportDirPanel(), null);
		}
		return importDirWrapper;
	}
	
	protected JfwPanel getImportDirPanel() {
		if (importDirPanel == null) {
			importDirPanel = new JfwPanel();
			importDirPanel.setLayout(new GridBagLayout());
			importDirLabel = new JfwLabel("_PeruebLblImportverzeichnis");
			GridBagConstraints gridBagConstraints11 = new GridBagConstraints();
			GridBagConstraints gridBagConstraints6 = new GridBagConstraints();
			GridBagConstraints gridBagConstraints7 = new GridBagConstraints();
			GridBagConstraints gridBagConstraints8 = new GridBagConstraints();

			gridBagConstraints7.anchor = GridBagConstraints.WEST;
			gridBagConstraints7.gridx = 0;
			gridBagConstraints7.gridy = 0;
			gridBagConstraints7.insets = new Insets(0, 0, 0, 5);

			gridBagConstraints11.anchor = GridBagConstraints.WEST;
			gridBagConstraints11.gridx = 1;
			gridBagConstraints11.gridy = 0;
			gridBagConstraints11.insets = new Insets(0, 0, 0, 5);

			gridBagConstraints6.anchor = GridBagConstraints.WEST;
			gridBagConstraints6.gridx = 2;
			gridBagConstraints6.gridy = 0;
			gridBagConstraints6.insets = new Insets(0, 0, 0, 5);
			gridBagConstraints8.weightx = 1.0;
			gridBagConstraints8.fill = GridBagConstraints.HORIZONTAL;
			gridBagConstraints8.anchor = GridBagConstraints.WEST;
			gridBagConstraints8.gridx = 3;
			gridBagConstraints8.gridy = 0;

			// Select-all sits in grid column 0 and select-none in column 1, each anchored west
			// with a 5 px gap on its right.
			importDirPanel.add(getSelectAllButton(), gridBagConstraints7);
			importDirPanel.add(getSelectNoneButton(), gridBagConstraints11);
		}
		return importDirPanel;
	}
	
	protected JfwButton getSelectAllButton() {
		if (selectAllButton == null) {
			selectAllButton = new JfwButton("_PbAllesAuswaehlen");
			// The selection buttons start disabled like OK and are enabled by the subclass only
			// when the mandant list is not empty.
			selectAllButton.setEnabled(false);
		}
		return selectAllButton;
	}
	
	protected JfwButton getSelectNoneButton() {
		if (selectNoneButton == null) {
			selectNoneButton = new JfwButton("_PbNichtsAuswaehlen");
			selectNoneButton.setEnabled(false);
		}
		return selectNoneButton;
	}
	
	public JfwPanel getContentPanel() {
		if (contentPanel == null) {
			// The table area goes in the centre and the button row at the bottom; when the dialog
			// is resized, only the centre grows vertically.
			contentPanel = new JfwPanel();
			contentPanel.setLayout(new BorderLayout());
			contentPanel.add(getMainPanel(), BorderLayout.CENTER);
			contentPanel.add(getButtonPanel(), BorderLayout.SOUTH);
		}
		return contentPanel;
	}
	
	protected JfwPanel getButtonPanel() {
		if (buttonPanel == null) {
			FlowLayout flowLayout = new FlowLayout();
			// A right-aligned flow with 5 px gaps. The adding order fixes the left-to-right order:
			// selection buttons, Cancel, OK.
			flowLayout.setAlignment(FlowLayout.RIGHT);
			flowLayout.setVgap(5);
			flowLayout.setHgap(5);
			buttonPanel = new JfwPanel();
			buttonPanel.setLayout(flowLayout);
			buttonPanel.add(getImportDirWrapper());
			buttonPanel.add(getCancelButton(), null);
			buttonPanel.add(getOkButton(), null);
		}
		return buttonPanel;
	}

	/**
	 * Returns a scrollpane displaying the table.
	 * This way, we can display more data than the dialog
	 * is big by adding scrollbars to it.
	 */
	protected JfwScrollPane getTableScrollPane() {
		if (tableScrollPane == null) {
			tableScrollPane = new JfwScrollPane();
			tableScrollPane.setViewportView(getTable());
		}
		return tableScrollPane;
	}
	
	/**
	 * Returns the table
	 */
	protected JfwTable getTable() {
		if (table == null) {
			table = new JfwTable();
			// Row and column selection are both switched off, and the selection model holds at
			// most one index. The subclass still sets the selection to row 0 in code.
			table.setColumnSelectionAllowed(false);
			table.setRowSelectionAllowed(false);
			table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		}
		return table;
	}
}
