/*
 * Builds the shared Swing layout for the client transfer dialog: a scrolling table in the center
 * and, at the bottom, a right-aligned bar with select-all and select-none buttons, Cancel and OK.
 * Each component is created on the first call of its getter and cached in a protected field, so
 * subclasses get the same instance on every later call and can override a getter. The constructor
 * calls initLayout, which installs getContentPanel as content pane and so runs the whole getter
 * chain before pack. OK, select-all and select-none start disabled; a subclass has to enable them.
 */
package ch.talterio.jastine.pub.gr.nat.perueb;

import ch.talterio.jfw.gui.CancelButton;
import ch.talterio.jfw.ui.JfwDialog;
import ch.talterio.jfw.swing.JfwPanel;
import ch.talterio.jfw.ui.JfwScrollPane;
import ch.talterio.jfw.ui.JfwTable;
import ch.talterio.jfw.gui.JfwStatusPanel;
import ch.talterio.jfw.gui.TextButton;
import ch.talterio.jfw.ui.TextLabel;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;

import javax.swing.ListSelectionModel;

public abstract class MandantDialogBase extends JfwDialog
{
    //Gui components
    protected JfwPanel centerPanel = null;
    protected JfwPanel tablePanel = null;
    protected JfwPanel selectionPanel = null;
    protected JfwPanel selectionButtonPanel = null;
    protected MandantTableModel tableModel = null;
    protected JfwStatusPanel statusPanel = null;
    protected TextLabel importDirLabel = null;
    protected TextButton selectAllButton = null;
    protected TextButton selectNoneButton = null;
    protected TextButton okButton = null;
    protected CancelButton cancelButton = null;
    protected JfwPanel contentPanel = null;
    protected JfwPanel buttonPanel = null;
    protected JfwScrollPane scrollPane = null;
    protected JfwTable table = null;
    protected TextLabel mandantLabel =null;	
	
    /*******************************
     * CONSTRUCTORS
     *******************************/
    public MandantDialogBase(Frame parent)
    {
        super(parent, "_PeruebDialogTitel", true);
        this.setResizable(true);
        // Runs inside the superclass constructor, before any subclass constructor body, so an
        // overriding getter must not rely on subclass fields that are still unset here.
        initLayout();
        // Sizes the dialog from the preferred sizes built so far; a subclass that fills the table
        // later has to pack again.
        pack();

    }
   
    protected void initLayout()
    {
        // Calling getContentPanel here builds center panel, table panel, scroll pane, table and
        // button bar in one pass through the lazy getters.
        this.setContentPane(getContentPanel());
    }

    /*******************************
     * GETTER / SETTER
     *******************************/
    protected TextButton getOkButton()
    {
        // Created once and then reused; it stays disabled until a subclass enables it
        // (MandantImportDialog does so only when it has at least one client).
        if (okButton == null)
        {
            okButton = new TextButton("_PeruebDialogUebernehmen");
            okButton.setEnabled(false);
        }
        return okButton;
    }

    protected CancelButton getCancelButton()
    {
        if (cancelButton == null)
        {
            cancelButton = new CancelButton();
        }
        return cancelButton;
    }

    protected JfwPanel getCenterPanel()
    {
        if (centerPanel == null)
        {
            // BorderLayout with a 5 pixel vertical gap; the table panel is placed in CENTER so it
            // takes all space the content panel gives to the center.
            BorderLayout borderLayout = new BorderLayout();
            borderLayout.setVgap(5);
            GridBagConstraints gbc = new java.awt.GridBagConstraints();
            centerPanel = new JfwPanel();
            gbc.gridx = 0;
            gbc.gridy = 0;
            gbc.weightx = 1;
            gbc.weighty = 1;
            gbc.fill = java.awt.GridBagConstraints.BOTH;            
            centerPanel.setLayout(borderLayout);
            centerPanel.add(getTablePanel(), java.awt.BorderLayout.CENTER);
        }
        return centerPanel;
    }
    
    /**
     * This method initializes tablePanel
     *
     * @return the table panel
     */
    protected JfwPanel getTablePanel()
    {
        // Creates the table panel on first use with a GridBagLayout, which lets the scroll pane
        // grow in both directions.
        if (tablePanel == null)
        {
            GridBagConstraints gridBagConstraints6 = new GridBagConstraints();
            GridBagConstraints gridBagConstraints7 = new GridBagConstraints();
            GridBagConstraints gridBagConstraints11 = new GridBagConstraints();
            gridBagConstraints11.gridx = 0;
            gridBagConstraints11.anchor = GridBagConstraints.WEST;
            gridBagConstraints11.insets = new Insets(5, 0, 5, 0);
            gridBagConstraints11.gridy = 2;
            mandantLabel = new TextLabel("_PeruebLblMandantenJur"); 
            gridBagConstraints6.fill = GridBagConstraints.BOTH;
            gridBagConstraints6.weighty = 1.0;
            gridBagConstraints6.gridx = 0;
            gridBagConstraints6.gridy = 3;
            gridBagConstraints6.weightx = 1.0;
            GridBagConstraints gridBagConstraints5 = new GridBagConstraints();
            gridBagConstraints5.anchor = GridBagConstraints.WEST;
            gridBagConstraints5.gridx = 0;
            gridBagConstraints5.gridy = 0;
            gridBagConstraints5.insets = new Insets(0, 0, 5, 0);
            gridBagConstraints7.fill = GridBagConstraints.BOTH;
            gridBagConstraints7.gridy = 1;
            gridBagConstraints7.ipadx = 0;
            gridBagConstraints7.ipady = 0;
            gridBagConstraints7.weightx = 1.0;
            gridBagConstraints7.weighty = 1.0;
            gridBagConstraints7.gridx = 0;
            tablePanel = new JfwPanel();
            // The 780 by 130 preferred size sets the base size of the whole center area;
            // MandantImportDialog derives its column widths from the resulting center panel width.
            tablePanel.setPreferredSize(new Dimension(780, 130));
            tablePanel.setLayout(new GridBagLayout());
            // The scroll pane sits at grid row 3 with fill BOTH and both weights 1, so it absorbs
            // all spare width and height of the panel.
            tablePanel.add(getScrollPane(), gridBagConstraints6);
        }
        return tablePanel;
    }

    /**
     * This method initializes selectionPanel
     *
     * @return the selection panel
     */
    protected JfwPanel getSelectionPanel()
    {
        // Wraps the selection button panel in a one-row, one-column grid so it behaves as one
        // component inside the flow-laid button bar.
        if (selectionPanel == null)
        {
            GridLayout gridLayout = new GridLayout();
            gridLayout.setRows(1);
            gridLayout.setColumns(1);
            selectionPanel = new JfwPanel();
            selectionPanel.setLayout(gridLayout);
            selectionPanel.add(getSelectionButtonPanel(), null);
        }
        return selectionPanel;
    }

    /**
     * This method initializes selectionButtonPanel
     *
     * @return the selection button panel
     */
    protected JfwPanel getSelectionButtonPanel()
    {
        // Lays out select-all at grid column 0 and select-none at column 1, both anchored left
        // with a 5 pixel gap on their right.
        if (selectionButtonPanel == null)
        {
            selectionButtonPanel = new JfwPanel();
            selectionButtonPanel.setLayout(new GridBagLayout());
            importDirLabel = new TextLabel("_PeruebLblImportverzeichnis");
            GridBagConstraints gridBagConstraints4 = new GridBagConstraints();
            GridBagConstraints gridBagConstraints3 = new GridBagConstraints();
            GridBagConstraints gridBagConstraints2 = new GridBagConstraints();
            GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
            gridBagConstraints3.anchor = GridBagConstraints.WEST;
            gridBagConstraints3.gridx = 0;
            gridBagConstraints3.gridy = 0;
            gridBagConstraints3.insets = new Insets(0, 0, 0, 5);
            gridBagConstraints4.anchor = GridBagConstraints.WEST;
            gridBagConstraints4.gridx = 1;
            gridBagConstraints4.gridy = 0;
            gridBagConstraints4.insets = new Insets(0, 0, 0, 5);
            gridBagConstraints2.anchor = GridBagConstraints.WEST;
            gridBagConstraints2.gridx = 2;
            gridBagConstraints2.gridy = 0;
            gridBagConstraints2.insets = new Insets(0, 0, 0, 5);
            gridBagConstraints1.weightx = 1;
            gridBagConstraints1.fill = java.awt.GridBagConstraints.HORIZONTAL;
            gridBagConstraints1.anchor = GridBagConstraints.WEST;
            gridBagConstraints1.gridx = 3;
            gridBagConstraints1.gridy = 0;
            // Add order and the gridx values decide the left-to-right order of the two selection
            // buttons.
            selectionButtonPanel.add(getSelectAllButton(), gridBagConstraints3);
            selectionButtonPanel.add(getSelectNoneButton(), gridBagConstraints4);
        }
        return selectionButtonPanel;
    }

    /*
     * This method initializes selectAllButton
     *
     * @return the select-all button
     */
    protected TextButton getSelectAllButton()
    {
        // Starts disabled; MandantImportDialog.updateButtons enables it only when there are
        // clients to choose from.
        if (selectAllButton == null)
        {
            selectAllButton = new TextButton("_PbAllesAuswaehlen");
            selectAllButton.setEnabled(false);
        }
        return selectAllButton;
    }

    protected TextButton getSelectNoneButton()
    {
        if (selectNoneButton == null)
        {
            selectNoneButton = new TextButton("_PbNichtsAuswaehlen");
            // Disabled at creation for the same reason as select-all; both are switched together
            // by the subclass.
            selectNoneButton.setEnabled(false);
        }
        return selectNoneButton;
    }
         

    /**
     * Top-level panel of the dialog: the center panel fills the free space in CENTER and the
     * button bar keeps its preferred height in SOUTH.
     */
    public JfwPanel getContentPanel()
    {
        if (contentPanel == null)
        {
            contentPanel = new JfwPanel();
            contentPanel.setLayout(new BorderLayout());
            contentPanel.add(getCenterPanel(), java.awt.BorderLayout.CENTER);
            contentPanel.add(getButtonPanel(), java.awt.BorderLayout.SOUTH);
        }
        return contentPanel;
    }

    /**
     * This method initializes buttonPanel
     *
     * @return the button panel
     */
    protected JfwPanel getButtonPanel()
    {
        // Right-aligned FlowLayout with 5 pixel gaps; the add order below gives the visible order
        // selection buttons, Cancel, OK from left to right.
        if (buttonPanel == null)
        {
            FlowLayout flowLayout = new FlowLayout();
            flowLayout.setAlignment(FlowLayout.RIGHT);
            flowLayout.setVgap(5);
            flowLayout.setHgap(5);
            buttonPanel = new JfwPanel();
            buttonPanel.setLayout(flowLayout);
            buttonPanel.add(getSelectionPanel());
            buttonPanel.add(getCancelButton(), null);
            buttonPanel.add(getOkButton(), null);
        }
        return buttonPanel;
    }

    protected JfwScrollPane getScrollPane()
    {
        if (scrollPane == null)
        {
            scrollPane = new JfwScrollPane();
            // The table becomes the viewport view, so rows beyond the visible height scroll
            // instead of stretching the dialog.
            scrollPane.setViewportView(getTable());
        }
        return scrollPane;
    }

    protected JfwTable getTable()
    {
        if (table == null)
        {
            // Column and row selection are switched off and the selection mode is limited to one
            // row; users act through the checkbox cells rather than by selecting rows.
            table = new JfwTable();
            table.setColumnSelectionAllowed(false);
            table.setRowSelectionAllowed(false);
            table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        }
        return table;
    }
}
