/*
 * Modal dialog with forward and back buttons that lets the user change the person category of the
 * current tax declaration. On construction it reads the MDT_NArt code from the document's
 * StaticElements group and selects the matching radio button. The button listeners then keep
 * selectedType in step with the selection. A confirmed forward press builds a fresh Context
 * holding the document's MDT_ values and stores the new code in it. It then installs that Context
 * as the current form's document, sends the workflow to the master data page and refreshes the UI.
 */
package ch.talterio.jastine.pub.gr.nat.dialogs;

import ch.talterio.common.ui.UiRefresher;
import ch.talterio.jastine.AppContext;
import ch.talterio.jastine.model.Context;
import ch.talterio.jastine.model.DataElement;
import ch.talterio.jastine.pub.gr.nat.FormController;
import ch.talterio.jastine.pub.gr.nat.Start;
import ch.talterio.jastine.pub.gr.nat.resource.StaticElementAccessor;
import ch.talterio.jfw.MessageUtil;
import ch.talterio.jfw.gui.BasePanel;
import ch.talterio.jfw.gui.RadioButton;
import ch.talterio.jfw.gui.StandardDialog;
import ch.talterio.jfw.util.PathUtil;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import javax.swing.ButtonGroup;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Dialog to enter the Personal type used for the tax declaration.
 */
public class TaxDeclarationTypeDialog extends StandardDialog
	implements ItemListener,
		DocumentListener,
		 ActionListener {

    private BasePanel outerPanel = null;
    private BasePanel radioPanel = null;
    /**
     * Category code: residentGrButton 1, outsideSwissButton 4, otherCantonButton 5,
     * inheritanceButton 3, the same codes PersonCategoryDialog writes to MDT_NArt.
     */
    private int selectedType = 0;
    private RadioButton residentGrButton = null;
    private RadioButton inheritanceButton = null;
    private RadioButton otherCantonButton = null;
    private RadioButton outsideSwissButton = null;
    private ButtonGroup buttonGroup = null;
    
    /**
     * Create the dialog.
     */
    public TaxDeclarationTypeDialog(Frame owner) {
        super(owner, "_StArtWaehlen", true); //$NON-NLS-1$
        setResizable(false);
        initComponents();
        setButtons(FORWARD | BACK);
        pack();
    }

    private void initComponents() {
        this.getContentPane().add(getOuterPanel(), BorderLayout.CENTER);
        // The stored number is cast to int, so 4.0 becomes 4 and any fraction is dropped before
        // the switch.
        this.setSelectedType((int) AppContext.getInstance().getDocument().getElement("StaticElements").getNumber("MDT_NArt")); //$NON-NLS-1$
        // A code other than 1, 3, 4 or 5 leaves no button selected while selectedType keeps that
        // value, which onForward writes back unchanged unless the user picks a button.
        switch(selectedType) {
        case 1:
        	getResidentGrButton().setSelected(true);
        	break;
        case 4:
            getOutsideSwissButton().setSelected(true);
        	break;
        case 5:
            getOtherCantonButton().setSelected(true);
        	break;
        case 3: 
            getInheritanceButton().setSelected(true);
        	break;
        }
    }

    private BasePanel getOuterPanel() {

        if (outerPanel == null) {
            outerPanel = new BasePanel();
            outerPanel.setLayout(new BorderLayout());
            outerPanel.add(getRadioPanel(), BorderLayout.CENTER);
        }

        return outerPanel;
    }

    private JPanel getRadioPanel() {

        if (radioPanel == null) {
            GridBagConstraints gbc0 = new GridBagConstraints();
            GridBagConstraints gbc1 = new GridBagConstraints();
            GridBagConstraints gbc2 = new GridBagConstraints();
            GridBagConstraints gbc3 = new GridBagConstraints();

            // No weightx is set on these constraints, so when the panel is wider than needed the
            // column of buttons stays centred as a block.
            radioPanel = new BasePanel();

            radioPanel.setLayout(new GridBagLayout());

            gbc0.anchor = GridBagConstraints.WEST;
            gbc0.gridx = 0;
            gbc0.gridy = 0;
            gbc0.insets = new Insets(2, 5, 2, 10);

            gbc1.gridx = 0;
            gbc1.gridy = 1;
            gbc1.anchor = GridBagConstraints.WEST;
            gbc1.insets = new Insets(2, 5, 2, 10);

            gbc2.gridx = 0;
            gbc2.gridy = 2;
            gbc2.anchor = GridBagConstraints.WEST;
            gbc2.insets = new Insets(2, 5, 2, 10);

            gbc3.gridx = 0;
            gbc3.gridy = 3;
            gbc3.anchor = GridBagConstraints.WEST;
            gbc3.insets = new Insets(2, 5, 2, 10);

            radioPanel.add(getResidentGrButton(), gbc0);
            radioPanel.add(getOutsideSwissButton(), gbc1);
            radioPanel.add(getOtherCantonButton(), gbc2);
            radioPanel.add(getInheritanceButton(), gbc3);

            getButtonGroup().add(getResidentGrButton());
            getButtonGroup().add(getInheritanceButton());
            getButtonGroup().add(getOtherCantonButton());
            getButtonGroup().add(getOutsideSwissButton());
        }

        return radioPanel;
    }

    private JRadioButton getResidentGrButton() {

        if (residentGrButton == null) {
            residentGrButton = new RadioButton();

            residentGrButton.setText("_LblPersonenMitWohnsitzGR"); //$NON-NLS-1$
            residentGrButton.addItemListener(new ItemListener() {
                public void itemStateChanged(ItemEvent e) {
                    // There is no SELECTED check, so this also runs on deselection; the result is
                    // still the new button's code, because Swing's ButtonGroup deselects the old
                    // button before selecting the new one and the later event wins.
                    setSelectedType(1);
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
                    setSelectedType(3);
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
                    setSelectedType(5);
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
                    setSelectedType(4);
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
        return selectedType;
    }

    /**
     * @param selectedType The selectedType to set.
     */
    private void setSelectedType(int selectedType) {
        this.selectedType = selectedType;
    }

    public boolean onForward() {
		// Only an answer of 0 continues; any other answer leaves the document and the current form
		// as they were.
		int answer = MessageUtil.show(this, "_TitelSteuererklaerungsArtWechseln", //$NON-NLS-1$
				"_TextSteuererklaerungsartWechseln", JOptionPane.WARNING_MESSAGE, JOptionPane.OK_CANCEL_OPTION); //$NON-NLS-1$
		if (answer == 0){
			// The dialog stays busy while the document is rebuilt and the form and page are
			// switched.
			PathUtil.setBusy(this,true);
			// collectStaticElements runs after reset and reads whatever document AppContext
			// returns at that point.
			AppContext.getInstance().reset();
			Context ctx = collectStaticElements();			
			StaticElementAccessor se = new StaticElementAccessor(ctx);
			// Overwrites the MDT_NArt value copied from the old document with the code chosen
			// here.
			se.setField("MDT_NArt", new Double(getSelectedType())); //$NON-NLS-1$
			// Captured before the form gets the new document and passed to showCheckPanel at the
			// end, so the validation view is shown again if it was visible.
			boolean editing = Start.getInstance().getMainFrame().isValidationVisible();
			
			// The new Context is cast to AutosaveListener, so a context of any other type throws a
			// ClassCastException here.
			Start.getInstance().getCurrentForm().setDocument((ch.talterio.jastine.model.AutosaveListener) ctx);

			Start.getInstance().setCurrentForm(Start.getInstance().getCurrentForm());
			ch.talterio.jastine.Controller.getInstance().setCurrentPage(ch.talterio.jastine.pub.gr.nat.Workflow.getInstance().getDeclarationType(), 1);
			// Busy is cleared before the master data page is handled and the check panel is shown.
			PathUtil.setBusy(this,false);
			ch.talterio.jastine.pub.gr.nat.Workflow.getInstance().handleCurrentPage(ch.talterio.jastine.Application.getInstance().getPageController().getPage(ch.talterio.jastine.pub.gr.nat.Workflow.MASTER_DATA_CODE));
			Start.getInstance().showCheckPanel(editing);
			UiRefresher.getInstance().refresh();
		}
		// Returns true whether or not the change was confirmed.
		return true;
	}

	/**
	 * Copies every non-null MDT_ value of the document's StaticElements group into a newly created
	 * Context whose locale matches the current resources; e.g. MDT_NArt=1.0, MDT_X=null and an
	 * element with another id give a context holding MDT_NArt only.
	 */
	private Context collectStaticElements() { 
		// Alle MDT-Elemente heraussuchen
		Iterator forms = AppContext.getInstance().getDocument().getElement("StaticElements").getChildren().values().iterator(); //$NON-NLS-1$
        // One value per id; HashMap iteration order, and with it the order of the setField calls
        // below, is unspecified.
        Map<String, Object> oldValues = new HashMap<String, Object>();
    	while (forms.hasNext()){
    		Object child = forms.next();
    		// the group's tables (listings, attachments) hold no MDT_ values
    		if (!(child instanceof DataElement)) {
    			continue;
    		}
    		DataElement de = (DataElement)child;
    		String id = de.getId();
    		// Null values are not copied, so those fields keep whatever the new context starts
    		// with.
    		if (id.startsWith("MDT_") && (de.getObjectValue() != null)){ //$NON-NLS-1$
    			oldValues.put(id,de.getObjectValue());
    		}
    	}
    		
    	Context ctx = AppContext.getInstance().createContext();
    	
		StaticElementAccessor se = new StaticElementAccessor(ctx);
		
		// Set the language
		Locale locale = ch.talterio.jfw.Resources.getInstance().getLocale();
		ctx.getSettings().setLocale(locale);
		Iterator it = oldValues.keySet().iterator();
		while(it.hasNext()){
			String element = (String)it.next();
			se.setField(element, oldValues.get(element));
		}
		return ctx;
	}

} // end class
