package ch.talterio.jastine.pub.gr.nat.fiduciary.deadline;

import ch.talterio.jastine.pub.settings.ContactKeys;
import ch.talterio.jfw.MessageUtil;
import ch.talterio.jfw.UserSettings;
import ch.talterio.jfw.gui.BaseDialog;
import ch.talterio.jfw.ui.ComponentUtil;
import ch.talterio.jfw.gui.BasePanel;
import ch.talterio.jfw.gui.InputField;
import ch.talterio.jfw.gui.LengthLimitedDocument;
import ch.talterio.jfw.gui.TextLabel;
import ch.talterio.jfw.util.PathUtil;

import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

/**
 * Dialog that collects the contact information for the deadline extension.
 */
public class ContactDialog extends BaseDialog {

	private BasePanel contentPanel = new BasePanel();

	//Contact information fields
	private InputField nameField = new InputField(new LengthLimitedDocument(100));
	/**
	 * Each document caps the input length; the zip field is limited to 20 characters and the phone
	 * field to 50.
	 */
	private InputField firstNameField = new InputField(new LengthLimitedDocument(100));
	private InputField addressField = new InputField(new LengthLimitedDocument(100));
	private InputField zipField = new InputField(new LengthLimitedDocument(20));
	private InputField cityField = new InputField(new LengthLimitedDocument(100));
	private InputField phoneField = new InputField(new LengthLimitedDocument(50));
	private InputField mailField = new InputField(new LengthLimitedDocument(100));

	//Labels
	private TextLabel nameLabel = new TextLabel("_fristerstreckung.contact.name");
	private TextLabel firstNameLabel = new TextLabel("_fristerstreckung.contact.firstname");
	private TextLabel addressLabel = new TextLabel("_fristerstreckung.contact.address");
	private TextLabel zipLabel = new TextLabel("_fristerstreckung.contact.zip");
	private TextLabel cityLabel = new TextLabel("_fristerstreckung.contact.city");
	private TextLabel phoneLabel = new TextLabel("_fristerstreckung.contact.phone");
	private TextLabel mailLabel = new TextLabel("_fristerstreckung.contact.mail");




	/**
	 * CTOR.
	 * Creates a new instance of the dialog.
	 *
	 * @param owner the owner of the dialog (for modal option).
	 */
	public ContactDialog(Frame owner) {
		super(owner,
			  "_fristerstreckung.contact.title",
			  true);
		// setModal repeats the modal flag already passed to the super constructor.
		setModal(true);
		setResizable(false);

		setBorderSize(10);

		//Lay out the fields
		buildLayout();

		//Adjusts the Panels size
		pack();

		// Stored values are loaded after pack, so the dialog size comes from applySize and not
		// from the length of the saved text.
		loadValues();
	}





	/**
	 * Build the Layout of the panel.
	 */
	private void buildLayout() {

		//Set fields to mandatory
		nameField.setMandatory(true);
		// Only name, mail and phone are mandatory; this must stay in line with validateInput,
		// which checks exactly these three.
		mailField.setMandatory(true);
		phoneField.setMandatory(true);

		//Constraints and layout
		GridBagConstraints left = new GridBagConstraints();
		left.fill = GridBagConstraints.HORIZONTAL;
		left.anchor = GridBagConstraints.WEST;
		left.insets = new Insets(2,
								 2,
								 2,
								 5);

		GridBagConstraints right = new GridBagConstraints();
		right.fill = GridBagConstraints.HORIZONTAL;
		right.anchor = GridBagConstraints.WEST;
		right.insets = new Insets(2,
								  0,
								  2,
								  2);
		// REMAINDER ends the row after each field, so each add pair of label and field forms one
		// line of the grid.
		right.gridwidth = GridBagConstraints.REMAINDER;

		contentPanel.setLayout(new GridBagLayout());

		// All fields get the same width so the right-hand column lines up, whatever each field's
		// length limit.
		ComponentUtil.applySize(nameField, 35);
		ComponentUtil.applySize(firstNameField, 35);
		ComponentUtil.applySize(addressField, 35);
		ComponentUtil.applySize(zipField, 35);
		ComponentUtil.applySize(cityField, 35);
		ComponentUtil.applySize(phoneField, 35);
		ComponentUtil.applySize(mailField, 35);

		//Add the fields to the panel.
		contentPanel.add(firstNameLabel, left);
		contentPanel.add(firstNameField, right);
		contentPanel.add(nameLabel, left);
		contentPanel.add(nameField, right);
		contentPanel.add(addressLabel, left);
		contentPanel.add(addressField, right);
		contentPanel.add(zipLabel, left);
		contentPanel.add(zipField, right);
		contentPanel.add(cityLabel, left);
		contentPanel.add(cityField, right);
		contentPanel.add(phoneLabel, left);
		contentPanel.add(phoneField, right);
		contentPanel.add(mailLabel, left);
		contentPanel.add(mailField, right);


		//Add the content panel to the dialog
		add(contentPanel);
	}


    /**
     * Actions to perform when clicked the forward button.
	 * The Ok function is called to validate and store the data.
	 *
     * @return TRUE if the forward can be performed.
     */
    @Override
    public boolean onForward(){
        //Save and close the dialog if the information passed is complete (valid).
        return onOk();
    }


	/**
	 * Performed when the dialog Ok button is clicked.
	 * The values are stored.
	 *
	 * @return TRUE if the Data could be stored.
	 */
	@Override
	public boolean onOk() {

		//Show an error if the mandatory fields are not filled
		if (!validateInput()) {
			// On invalid input nothing is stored and false keeps the dialog open.
			MessageUtil.showError(this,
						  "_fristerstreckung.contact.error",
						  "_fristerstreckung.contact.errorLong");
			return false;
		}

		//Store the values.
		UserSettings.getInstance().setValue(ContactKeys.NAME,
													   nameField.getText());
		// The values are written to UserSettings one key at a time; all seven are saved only once
		// validation has passed.
		UserSettings.getInstance().setValue(ContactKeys.FIRST_NAME,
														firstNameField.getText());
		UserSettings.getInstance().setValue(ContactKeys.ADDRESS,
													   addressField.getText());
		UserSettings.getInstance().setValue(ContactKeys.ZIP,
												   zipField.getText());
		UserSettings.getInstance().setValue(ContactKeys.CITY,
													cityField.getText());
		UserSettings.getInstance().setValue(ContactKeys.PHONE,
													  phoneField.getText());
		UserSettings.getInstance().setValue(ContactKeys.MAIL,
													  mailField.getText());

		return true;
	}


	/**
	 * Restores the stored contact values into the fields.
	 */
	private void loadValues() {
		nameField.setText(UserSettings.getInstance().getValue(ContactKeys.NAME));
		firstNameField.setText(UserSettings.getInstance().getValue(ContactKeys.FIRST_NAME));
		addressField.setText(UserSettings.getInstance().getValue(ContactKeys.ADDRESS));
		zipField.setText(UserSettings.getInstance().getValue(ContactKeys.ZIP));
		cityField.setText(UserSettings.getInstance().getValue(ContactKeys.CITY));
		phoneField.setText(UserSettings.getInstance().getValue(ContactKeys.PHONE));
		mailField.setText(UserSettings.getInstance().getValue(ContactKeys.MAIL));
	}


	/**
     * Validates the entered Values.
	 *
     * @return TRUE if all mandatory fields are filled; FALSE otherwise
     */
    private boolean validateInput(){

    	boolean valid = true;

		// The first assignment overwrites the initial true, and &= checks all three fields without
		// short-circuiting.
		valid = PathUtil.hasText(nameField.getText());
		valid &= PathUtil.hasText(phoneField.getText());
		valid &= PathUtil.hasText(mailField.getText());

        return valid;
    }
}
