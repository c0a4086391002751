/*
 * Modal OK/Cancel dialog in which the user picks one of four person categories through radio
 * buttons and, on OK, writes the chosen numeric code into the MDT_NArt field of the Context passed
 * to the constructor. Panels and buttons are built lazily by their getters: the outer panel pulls
 * in the content panel, which pulls in the titled radio panel and with it every button and the
 * shared ButtonGroup. Each button's listener stores its code in selectedType only when that button
 * becomes selected, and onOk reads that field, so the code written is that of the last button
 * selected.
 */
package ch.talterio.jastine.pub.gr.nat.dialogs;

import ch.talterio.jastine.model.ModelField;
import ch.talterio.jastine.model.Context;
import ch.talterio.jfw.gui.BasePanel;
import ch.talterio.jfw.gui.RadioButton;
import ch.talterio.jfw.gui.StandardDialog;
import ch.talterio.jfw.gui.TextLabel;
import ch.talterio.jfw.gui.TitledPanel;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.ButtonGroup;
import javax.swing.JRadioButton;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Dialog to enter the Personal type used for the tax declaration
 */
public class PersonCategoryDialog extends StandardDialog
	implements ItemListener,
		DocumentListener,
		 ActionListener {

    private BasePanel contentPanel = null;
    private BasePanel outerPanel = null;
    /**
     * Category code: residentGrButton 1, outsideSwissButton 4, otherCantonButton 5,
     * inheritanceButton 3; it is 0 only until initComponents selects the first button.
     */
    private int selectedType = 0;
    private RadioButton residentGrButton = null;
    private RadioButton inheritanceButton = null;
    private RadioButton otherCantonButton = null;
    private RadioButton outsideSwissButton = null;
    private TitledPanel radioPanel = null;
    /**
     * Makes the four radio buttons mutually exclusive, so only one of them is selected at a time.
     */
    private ButtonGroup buttonGroup = null;
    /**
     * Model whose StaticElements|MDT_NArt field receives the code on OK.
     */
    private Context dataSet;
    
    /**
     * Create the dialog.
     */
    public PersonCategoryDialog(Frame owner, Context dataSet) {
        super(owner, "_StArtWaehlen", true); //$NON-NLS-1$
        this.dataSet = dataSet;
        setResizable(false);
        // Components are added before setButtons and pack, so pack sizes the dialog with the radio
        // panel already in place.
        initComponents();
        setButtons(OK | CANCEL);
        pack();
    }

    private void initComponents() {
        // Building the outer panel creates every button and adds it to the ButtonGroup, so the
        // calls below work on those same instances.
        this.getContentPane().add(getOuterPanel(), BorderLayout.CENTER);//$NON-NLS-1$
        getOutsideSwissButton().setEnabled(true);
        getResidentGrButton().setEnabled(true);
        getInheritanceButton().setEnabled(true);
        getOtherCantonButton().setEnabled(true);
        // Selecting residentGrButton after its listener is attached fires a SELECTED event, which
        // sets selectedType to 1 as the default.
        getResidentGrButton().setSelected(true);;
    }

    private BasePanel getOuterPanel() {

        if (outerPanel == null) {
            outerPanel = new BasePanel();
            outerPanel.setLayout(new BorderLayout());
            outerPanel.add(getContentPanel(), BorderLayout.CENTER);
        }

        return outerPanel;
    }

    /**
     * Content panel holding the
     * radio button panel
     * 
     * @return BasePanel
     */
    public BasePanel getContentPanel() {

        if (contentPanel == null) {
            contentPanel = new BasePanel();
            contentPanel.setLayout(new BorderLayout());

            // add outer panel with radio buttons
            contentPanel.add(getRadioPanel(), BorderLayout.CENTER);
        }

        return contentPanel;
    }

    private TitledPanel getRadioPanel() {

        // The heading is formatted from the _AuswahlNatPersonen resource with the string "2021" as
        // its only argument and then indented by four leading spaces.
        if (radioPanel == null) {
            // create heading
        	String hdrMsg = new TextLabel(ch.talterio.jfw.Resources.getInstance().format(
                    "_AuswahlNatPersonen", new String[] { "" + 2021 })).getText(); //$NON-NLS-1$ //$NON-NLS-2$
				String hdrMsgTrim = "    " + hdrMsg; //$NON-NLS-1$
				radioPanel = new TitledPanel(hdrMsgTrim);

            // One column of four rows, all anchored WEST with equal insets; weightx 1 lets the
            // column take any extra width while the buttons stay at its left edge.
            radioPanel.setLayout(new GridBagLayout());
            radioPanel.setOpaque(false);
            GridBagConstraints gbc0 = new GridBagConstraints();
            GridBagConstraints gbc1 = new GridBagConstraints();
            GridBagConstraints gbc2 = new GridBagConstraints();
            GridBagConstraints gbc3 = new GridBagConstraints();
            gbc0.gridx = 0;
            gbc0.gridy = 0;
            gbc0.anchor = GridBagConstraints.WEST;
            gbc0.insets = new Insets(2, 5, 2, 10);
            gbc0.weightx = 1;


            gbc1.gridx = 0;
            gbc1.gridy = 1;
            gbc1.anchor = GridBagConstraints.WEST;
            gbc1.insets = new Insets(2, 5, 2, 10);
            gbc1.weightx = 1;

            gbc2.gridx = 0;
            gbc2.gridy = 2;
            gbc2.anchor = GridBagConstraints.WEST;
            gbc2.insets = new Insets(2, 5, 2, 10);
            gbc2.weightx = 1;

            gbc3.gridx = 0;
            gbc3.gridy = 3;
            gbc3.anchor = GridBagConstraints.WEST;
            gbc3.insets = new Insets(2, 5, 2, 10);
            gbc3.weightx = 1;

            // Display order is residentGr, outsideSwiss, otherCanton, inheritance, which differs
            // both from the code order 1, 4, 5, 3 and from the order in which the buttons join the
            // group.
            radioPanel.add(getResidentGrButton(), gbc0);
            radioPanel.add(getOutsideSwissButton(), gbc1);
            radioPanel.add(getOtherCantonButton(), gbc2);
            radioPanel.add(getInheritanceButton(), gbc3);

            // The order in which buttons join the group has no effect on which one ends up
            // selected.
            getButtonGroup().add(getResidentGrButton());
            getButtonGroup().add(getInheritanceButton());
            getButtonGroup().add(getOtherCantonButton());
            getButtonGroup().add(getOutsideSwissButton());
        }

        return radioPanel;
    }

    private JRadioButton getResidentGrButton() {

        // Each getter builds its button on the first call and returns the same instance
        // afterwards, so the listener is registered only once.
        if (residentGrButton == null) {
            residentGrButton = new RadioButton();

            residentGrButton.setText("_LblPersonenMitWohnsitzGR"); //$NON-NLS-1$
            residentGrButton.addItemListener(new ItemListener() {
                public void itemStateChanged(ItemEvent e) {
                    // The SELECTED check ignores the DESELECTED event fired for the button that
                    // loses the selection, so selectedType only takes the code of the newly
                    // selected button.
                    if (e.getStateChange() == ItemEvent.SELECTED) {
                        setSelectedType(1);
                    }
                }
            });
        }

        return residentGrButton;
    }


    private JRadioButton getInheritanceButton() {

        if (inheritanceButton == null) {
            inheritanceButton = new RadioButton();

            inheritanceButton.setText("_LblUnverteilteErbschaftenInGR"); //$NON-NLS-1$
            inheritanceButton.addItemListener(new ItemListener() {
                public void itemStateChanged(ItemEvent e) {
                    if (e.getStateChange() == ItemEvent.SELECTED) {
                        setSelectedType(3);
                    }
                }
            });
        }

        return inheritanceButton;
    }

    private JRadioButton getOtherCantonButton() {

        if (otherCantonButton == null) {
            otherCantonButton = new RadioButton();

            otherCantonButton
                    .setText("_LblPersonenMitWohnsitzInEinemAnderenKanton"); //$NON-NLS-1$
            otherCantonButton.addItemListener(new ItemListener() {
                public void itemStateChanged(ItemEvent e) {
                    if (e.getStateChange() == ItemEvent.SELECTED) {
                        setSelectedType(5);
                    }
                }
            });
        }

        return otherCantonButton;
    }

    private JRadioButton getOutsideSwissButton() {

        if (outsideSwissButton == null) {
            outsideSwissButton = new RadioButton();

            outsideSwissButton
                    .setText("_LblPersonenMitWohnsitzAusserhalbDerSchweiz"); //$NON-NLS-1$
            outsideSwissButton.addItemListener(new ItemListener() {
                public void itemStateChanged(ItemEvent e) {
                    if (e.getStateChange() == ItemEvent.SELECTED) {
                        setSelectedType(4);
                    }
                }
            });
        }

        return outsideSwissButton;
    }

    private ButtonGroup getButtonGroup() {

        if (buttonGroup == null) {
            buttonGroup = new ButtonGroup();
        }

        return buttonGroup;
    }

    /**
     * @see javax.swing.event.DocumentListener#changedUpdate(javax.swing.event.DocumentEvent)
     */
    public void changedUpdate(DocumentEvent e) {
    }

    /**
     * @see javax.swing.event.DocumentListener#insertUpdate(javax.swing.event.DocumentEvent)
     */
    public void insertUpdate(DocumentEvent e) {
    }

    /**
     * @see javax.swing.event.DocumentListener#removeUpdate(javax.swing.event.DocumentEvent)
     */
    public void removeUpdate(DocumentEvent e) {

    }

    /**
     * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
     */
    public void actionPerformed(ActionEvent e) {
    }

    /** 
     * @see java.awt.event.ItemListener#itemStateChanged(java.awt.event.ItemEvent)
     */
    public void itemStateChanged(ItemEvent e) {
    }

    /**
     * @return Returns the selectedType.
     */
    public int getSelectedType() {
        // Read by onOk, and public so the chosen code can also be read from outside the dialog.
        return selectedType;
    }

    /**
     * @param selectedType The selectedType to set.
     */
    private void setSelectedType(int selectedType) {
        // Private, so only the button listeners change the code.
        this.selectedType = selectedType;
    }
    /**
     * The user has hit the OK button.
     * @return whether the dialog should be closed or not.
     */
    public boolean onOk() {
    	((ModelField) dataSet.getElement("StaticElements|MDT_NArt")).setValue(new Double(getSelectedType()), false);
    	// Returning true closes the dialog after onOk has stored the code as a Double through
    	// setValue; a missing MDT_NArt element makes that call throw a NullPointerException before
    	// this line is reached.
    	return true;
    }
} // end class
