/*
 * Builds and checks a form for one address: three address lines, postcode and place, phone and fax
 * on one shared row, and email, each labelled in a two-column grid. Every field is created lazily
 * by its getter, so the constructor's layout pass, the sizing pass and outside callers all work on
 * the same instances. Callers read values through the public getters and can enable or disable the
 * whole form. After checkRequired returns false, getErrorComponent and getErrorMessage tell which
 * required field is missing.
 */
package ch.talterio.jastine.pub.gr.jur.address;

import ch.talterio.jfw.gui.InputField;
import ch.talterio.jfw.ui.ResourceLabel;
import ch.talterio.jfw.gui.BasePanel;
import ch.talterio.jfw.gui.EmailInputField;
import ch.talterio.jfw.gui.Sizing;
import ch.talterio.jfw.gui.LimitedDocument;
import ch.talterio.jfw.Resources;
import ch.talterio.jfw.util.StringUtil;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;

import javax.swing.JComponent;

public class AddressPanel extends BasePanel {
    /**
     * Labels are created only inside getMainPanel, so they stay null until the main panel is
     * built.
     */
    private  ResourceLabel line1Label = null;
    private  ResourceLabel line2Label = null;
    private  ResourceLabel line3Label = null;
    private  ResourceLabel plzOrtLabel = null;
    private  ResourceLabel faxLabel = null;
    private  ResourceLabel emailLabel = null;
    
    /**
     * Each field stays null until its getter first runs; the getters are the only places that
     * assign them.
     */
    private InputField line1Field = null;
    private InputField line2Field = null;
    private InputField line3Field = null;
    private InputField plzOrtField = null;
    private BasePanel phonePanel = null; // wird auf mainPanel platziert
    private InputField phoneField = null;
    private InputField faxField = null;
    private EmailInputField emailField = null;
    /**
     * Set by checkRequired to the field that failed and never reset, so after a later passing
     * check it still points at the last failure.
     */
    private JComponent errorComponent = null;
    private String errorMessage = null;
    private BasePanel westPanel = null;
    private BasePanel mainPanel = null;
    

    /**
     * This is the default constructor
     */
    public AddressPanel() {
        super();
        // initLayout reaches getMainPanel through getWestPanel, which creates every field;
        // initSizes then sets widths on those same instances.
        initLayout();
        initSizes();
    }

	private void initLayout() {
        GridLayout gridLayout = new GridLayout();
        setLayout(gridLayout);
        setOpaque(false);
        // A one-row, one-column grid makes the west panel fill the whole address panel.
        gridLayout.setRows(1);
        gridLayout.setColumns(1);
        this.add(getWestPanel(), null);
		
	}
	/**
	 * init sizes of components to sensitive values
	 *
	 */
	private void initSizes() {
        // Address lines, postcode and place, and email get width 40; phone and fax get 19 each
        // because they sit side by side in the phone panel.
        Sizing.setWidth(getLine1Field(), 40);
        Sizing.setWidth(getLine2Field(), 40);
        Sizing.setWidth(getLine3Field(), 40);
        Sizing.setWidth(getPlzOrtField(), 40);
        Sizing.setWidth(getPhoneField(), 19);
        Sizing.setWidth(getFaxField(), 19);
        Sizing.setWidth(getEmailField(), 40);
	}
	/**
	 * enabled/disables all dialog components at one time
	 * @param enabled, whether filed should be enabled
	 */
	public void setFieldsEnabled(boolean enabled){
		// Fields are cleared before being disabled, so a disabled form holds no values; enabling
		// again does not bring the old values back.
		if(!enabled){
			clearFields();
		}
		getLine1Field().setEnabled(enabled);
		getLine2Field().setEnabled(enabled);
		getLine3Field().setEnabled(enabled);
		getPlzOrtField().setEnabled(enabled);
		getPhoneField().setEnabled(enabled);
		getFaxField().setEnabled(enabled);
		getEmailField().setEnabled(enabled);
	}
	
	/**
	 * returns true, if all necessary fields are correctly filled;
	 * if all of them are empty, only the error component is set
	 */
	public boolean checkRequired(){
		if(!StringUtil.hasText(getLine1Field().getText()) && !StringUtil.hasText(getPlzOrtField().getText()) && !StringUtil.hasText(getPhoneField().getText())){
			errorComponent = getLine1Field();
			return false;
		}
		if(!StringUtil.hasText(getLine1Field().getText())){
			errorComponent = getLine1Field();
			errorMessage = Resources.getInstance().getString("_LblZeile1Obli");
			return false;
		}
		if(!StringUtil.hasText(getPlzOrtField().getText())){
			errorComponent = getPlzOrtField();
			errorMessage = Resources.getInstance().getString("_LblPlzUndOrtObli");
			return false;
		} 
		if(!StringUtil.hasText(getPhoneField().getText())){
			errorComponent = getPhoneField();
			errorMessage = Resources.getInstance().getString("_Telefon");
			return false;
		}
		// A passing check leaves errorComponent and errorMessage as they were, so they describe
		// only the last failed check.
		return true;
	}
	/**
	 * clears all dialog fields
	 *
	 */
	private void clearFields() {
		// Input fields are reset through setValue, while the email field is reset through its own
		// setFieldText.
		getLine1Field().setValue("");
		getLine2Field().setValue("");
		getLine3Field().setValue("");
		getPlzOrtField().setValue("");
		getPhoneField().setValue("");
		getFaxField().setValue("");
		getEmailField().setFieldText("");
	}

	/**
	 * This method initializes line1Field	
	 * 	
	 * @return ch.talterio.jfw.gui.InputField	
	 */
	public InputField getLine1Field() {
		  // Created once on the first call and reused; backed by a LimitedDocument of 35, like the
		  // other address lines and email, while phone and fax use 20.
		  if (line1Field == null) {
			  line1Field = new InputField(new LimitedDocument(35));
		  }
		  return line1Field;
	}
	/**
	 * This method initializes line2Field	
	 * 	
	 * @return ch.talterio.jfw.gui.InputField	
     */
	public InputField getLine2Field() {
        if (line2Field == null) {
            line2Field = new InputField(new LimitedDocument(35));
        }
        return line2Field;
	}
	/**
	 * This method initializes line3Field	
	 * 	
	 * @return ch.talterio.jfw.gui.InputField	
     */
	public InputField getLine3Field() {
        if (line3Field == null) {
            line3Field = new InputField(new LimitedDocument(35));
        }
        return line3Field;
	}
	/**
	 * This method initializes plzOrtField	
	 * 	
	 * @return ch.talterio.jfw.gui.InputField	
     */
	public InputField getPlzOrtField() {
        if (plzOrtField == null) {
            plzOrtField = new InputField(new LimitedDocument(35));
        }
        return plzOrtField;
	}
	/**
	 * This method initializes phonePanel	
	 * 	
	 * @return ch.talterio.jfw.gui.BasePanel	
	 */
	private BasePanel getPhonePanel() {
        // Phone goes in column 0 and fax in column 1 of one row, both anchored west with 2-pixel
        // insets, so both appear beside the single label in row 4 of the main panel.
        if (phonePanel == null) {
            GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
            GridBagConstraints gridBagConstraints = new GridBagConstraints();
            phonePanel = new BasePanel();
            phonePanel.setLayout(new GridBagLayout());
            phonePanel.setOpaque(false);
            gridBagConstraints1.gridx = 0;
            gridBagConstraints1.gridy = 0;
            gridBagConstraints1.anchor = GridBagConstraints.WEST;
            gridBagConstraints1.insets = new Insets(2, 2, 2, 2);
            gridBagConstraints.gridx = 1;
            gridBagConstraints.gridy = 0;
            gridBagConstraints.anchor = GridBagConstraints.WEST;
            gridBagConstraints.insets = new Insets(2, 2, 2, 2);
            // Calling the getters here creates the phone and fax fields if they do not exist yet.
            phonePanel.add(getPhoneField(), gridBagConstraints1);
            phonePanel.add(getFaxField(), gridBagConstraints);
        }
        return phonePanel;
	}
	/**
	 * This method initializes phoneField	
	 * 	
	 * @return ch.talterio.jfw.gui.InputField	
	 */
	public InputField getPhoneField() {
        if (phoneField == null) {
            // Phone and fax documents use 20 rather than the 35 used by the address and email
            // fields.
            phoneField = new InputField(new LimitedDocument(20));
        }
        return phoneField;
	}
	/**
	 * This method initializes faxField	
	 * 	
	 * @return ch.talterio.jfw.gui.InputField	
     */
	public InputField getFaxField() {
        if (faxField == null) {
            faxField = new InputField(new LimitedDocument(20));
        }
        return faxField;
	}
	/**
	 * This method initializes emailField	
	 * 	
	 * @return ch.talterio.jfw.gui.EmailInputField	
     */
	public EmailInputField getEmailField() {
        if (emailField == null) {
            emailField = new EmailInputField(new LimitedDocument(35));
        }
        return emailField;
	}
	/**
	 * returns the last error message
	 * @return error message
	 */
	public String getErrorMessage(){
		// Null until a failed checkRequired sets a message; read it only after checkRequired
		// returned false.
		return errorMessage;
	}
	/**
	 * returns the error coponent of the last called error message
	 * @return error coponent
	 */
	public JComponent getErrorComponent(){
		// Null until checkRequired first fails; after that it holds the field to focus for the
		// last failure.
		return errorComponent;
	}
    /**
	 * This method initializes westPanel	
	 * 	
	 * @return ch.talterio.jfw.gui.BasePanel	
	 */
	private BasePanel getWestPanel() {
        if (westPanel == null) {
            westPanel = new BasePanel();
            westPanel.setLayout(new BorderLayout());
            westPanel.setOpaque(false);
            // BorderLayout.WEST keeps the form at its preferred width on the left instead of
            // stretching it across the panel.
            westPanel.add(getMainPanel(), BorderLayout.WEST);
        }
        return westPanel;
	}
	/**
	 * This method initializes mainPanel	
	 * 	
	 * @return ch.talterio.jfw.gui.BasePanel	
	 */
	private BasePanel getMainPanel() {
        if (mainPanel == null) {
            // All labels get width 16 so the label column keeps one width whatever the resource
            // texts are.
            line1Label = new ResourceLabel("_LblZeile1Obli");
            Sizing.setWidth(line1Label, 16);
            line2Label = new ResourceLabel("_LblZeile2");
            Sizing.setWidth(line2Label, 16);
            line3Label = new ResourceLabel("_LblZeile3");
            Sizing.setWidth(line3Label, 16);
            plzOrtLabel = new ResourceLabel("_LblPlzUndOrtObli");
            Sizing.setWidth(plzOrtLabel, 16);
            faxLabel = new ResourceLabel("_LblTelObliFax");
            Sizing.setWidth(faxLabel, 16);
            emailLabel = new ResourceLabel("_LblEMail");
            Sizing.setWidth(emailLabel, 16);
            
            // Twelve constraints place six labels in column 0 and six components in column 1, rows
            // 0 to 5.
            GridBagConstraints gridBagConstraints = new GridBagConstraints();
            GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
            GridBagConstraints gridBagConstraints2 = new GridBagConstraints();
            GridBagConstraints gridBagConstraints3 = new GridBagConstraints();
            GridBagConstraints gridBagConstraints4 = new GridBagConstraints();
            GridBagConstraints gridBagConstraints5 = new GridBagConstraints();
            GridBagConstraints gridBagConstraints6 = new GridBagConstraints();
            GridBagConstraints gridBagConstraints7 = new GridBagConstraints();
            GridBagConstraints gridBagConstraints8 = new GridBagConstraints();
            GridBagConstraints gridBagConstraints9 = new GridBagConstraints();
            GridBagConstraints gridBagConstraints10 = new GridBagConstraints();
            GridBagConstraints gridBagConstraints11 = new GridBagConstraints();
            mainPanel = new BasePanel();
            mainPanel.setLayout(new GridBagLayout());
            mainPanel.setOpaque(false);
            // Label constraints: column 0, rows 0 to 5 from top to bottom, each anchored west with
            // 2-pixel insets.
            gridBagConstraints11.gridx = 0;
            gridBagConstraints11.gridy = 0;
            gridBagConstraints11.anchor = GridBagConstraints.WEST;
            gridBagConstraints11.insets = new Insets(2, 2, 2, 2);
            gridBagConstraints10.gridx = 0;
            gridBagConstraints10.gridy = 1;
            gridBagConstraints10.anchor = GridBagConstraints.WEST;
            gridBagConstraints10.insets = new Insets(2, 2, 2, 2);
            gridBagConstraints9.gridx = 0;
            gridBagConstraints9.gridy = 2;
            gridBagConstraints9.anchor = GridBagConstraints.WEST;
            gridBagConstraints9.insets = new Insets(2, 2, 2, 2);
            gridBagConstraints8.gridx = 0;
            gridBagConstraints8.gridy = 3;
            gridBagConstraints8.anchor = GridBagConstraints.WEST;
            gridBagConstraints8.insets = new Insets(2, 2, 2, 2);
            gridBagConstraints7.gridx = 0;
            gridBagConstraints7.gridy = 4;
            gridBagConstraints7.anchor = GridBagConstraints.WEST;
            gridBagConstraints7.insets = new Insets(2, 2, 2, 2);
            gridBagConstraints6.gridx = 0;
            gridBagConstraints6.gridy = 5;
            gridBagConstraints6.anchor = GridBagConstraints.WEST;
            gridBagConstraints6.insets = new Insets(2, 2, 2, 2);
            // Field constraints fill horizontally, so each field in column 1 widens to the
            // column's widest preferred width.
            gridBagConstraints5.gridx = 1;
            gridBagConstraints5.fill = GridBagConstraints.HORIZONTAL;
            gridBagConstraints5.gridy = 0;
            gridBagConstraints5.anchor = GridBagConstraints.WEST;
            gridBagConstraints5.insets = new Insets(2, 2, 2, 2);
            gridBagConstraints4.gridx = 1;
            gridBagConstraints4.fill = GridBagConstraints.HORIZONTAL;
            gridBagConstraints4.gridy = 1;
            gridBagConstraints4.anchor = GridBagConstraints.WEST;
            gridBagConstraints4.insets = new Insets(2, 2, 2, 2);
            gridBagConstraints3.gridx = 1;
            gridBagConstraints3.fill = GridBagConstraints.HORIZONTAL;
            gridBagConstraints3.gridy = 2;
            gridBagConstraints3.anchor = GridBagConstraints.WEST;
            gridBagConstraints3.insets = new Insets(2, 2, 2, 2);
            gridBagConstraints2.gridx = 1;
            gridBagConstraints2.fill = GridBagConstraints.HORIZONTAL;
            gridBagConstraints2.gridy = 3;
            gridBagConstraints2.anchor = GridBagConstraints.WEST;
            gridBagConstraints2.insets = new Insets(2, 2, 2, 2);
            // Row 4 holds the phone panel; with no fill and default zero insets it keeps its own
            // preferred size, spaced only by its inner 2-pixel insets.
            gridBagConstraints1.gridx = 1;
            gridBagConstraints1.gridy = 4;
            gridBagConstraints1.anchor = GridBagConstraints.WEST;
            gridBagConstraints.gridx = 1;
            gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
            gridBagConstraints.gridy = 5;
            gridBagConstraints.anchor = GridBagConstraints.WEST;
            gridBagConstraints.insets = new Insets(2, 2, 2, 2);

            // Add order differs from row order; GridBagLayout places each component by its gridx
            // and gridy, so only the constraints decide position.
            mainPanel.add(faxLabel, gridBagConstraints7);
            mainPanel.add(emailLabel, gridBagConstraints6);
            mainPanel.add(line3Label, gridBagConstraints9);
            mainPanel.add(plzOrtLabel, gridBagConstraints8);
            mainPanel.add(line1Label, gridBagConstraints11);
            mainPanel.add(line2Label, gridBagConstraints10);
            mainPanel.add(getLine1Field(), gridBagConstraints5);
            mainPanel.add(getLine2Field(), gridBagConstraints4);
            mainPanel.add(getLine3Field(), gridBagConstraints3);
            mainPanel.add(getPlzOrtField(), gridBagConstraints2);
            // Nesting phone and fax in one panel lets both share row 4 next to faxLabel.
            mainPanel.add(getPhonePanel(), gridBagConstraints1);
            mainPanel.add(getEmailField(), gridBagConstraints);
        }
        return mainPanel;
	}
	
	

}
