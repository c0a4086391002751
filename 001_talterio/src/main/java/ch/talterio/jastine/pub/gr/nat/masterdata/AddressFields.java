/*
 * Builds an eight-row form of labelled input fields for an address and checks whether enough of it
 * is given. The constructor lays out one label and one field per row through addRow. Owning panels
 * such as RueckfrageAddressPanel fill and read the fields through the getters and map them to
 * their own data keys. isFilled alone updates the focus field and label, so it must run before
 * getFocusField or getFieldLabel is read. getZip and getCity split the third line each time they
 * are called; no separate postcode or town field exists.
 */
package ch.talterio.jastine.pub.gr.nat.masterdata;

import ch.talterio.jfw.ResourceManager;
import ch.talterio.jfw.gui.BasePanel;
import ch.talterio.jfw.gui.InputField;
import ch.talterio.jfw.gui.LimitedDocument;
import ch.talterio.jfw.gui.TextLabel;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

/**
 * The representative's address on the master data: three address lines, first and last name,
 * phone, fax and e-mail. Filled means: the first address line and the last name are given.
 */
public class AddressFields extends BasePanel {

	private static final long serialVersionUID = 1L;

	private final MasterDataDialog owner;

	private final InputField line1Field = new InputField(new LimitedDocument(40));
	private final InputField line2Field = new InputField(new LimitedDocument(40));
	private final InputField line3Field = new InputField(new LimitedDocument(40));
	private final InputField firstNameField = new InputField(new LimitedDocument(32));
	private final InputField lastNameField = new InputField(new LimitedDocument(32));
	private final InputField phoneField = new InputField(new LimitedDocument(20));
	private final InputField faxField = new InputField(new LimitedDocument(20));
	private final InputField emailField = new InputField(new LimitedDocument(40));

	/** The first required field found empty by {@link #isFilled()}, and its label (null: no address at all). */
	private InputField focusField = line1Field;
	private String fieldLabel = null;

	public AddressFields(MasterDataDialog owner) {
		super(new GridBagLayout());
		this.owner = owner;
		setOpaque(false);
		addRow(0, "_LblVertreterAdresse", line1Field);
		addRow(1, "", line2Field);
		addRow(2, "", line3Field);
		addRow(3, "_LblVorname", firstNameField);
		addRow(4, "_LblName", lastNameField);
		addRow(5, "_LblTelefon", phoneField);
		addRow(6, "_LblFax", faxField);
		addRow(7, "_LblEMail", emailField);
	}

	/**
	 * Each row puts the label in the first column (gridx is left relative, so it comes first in
	 * its row) and the field in column 1. Fill and a weightx of 1.0 let the field take any extra
	 * width, and setColumns(30) sets its preferred width.
	 */
	private void addRow(int row, String labelKey, InputField field) {
		GridBagConstraints c = new GridBagConstraints();
		c.gridy = row;
		c.anchor = GridBagConstraints.WEST;
		c.insets = new Insets(2, 2, 2, 2);
		add(new TextLabel(labelKey), c);
		c.gridx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.weightx = 1.0;
		field.setColumns(30);
		add(field, c);
	}

	/** Whether the required fields are given; otherwise getFocusField/getFieldLabel name the first empty one. */
	public boolean isFilled() {
		// Every field counts here, not only the required ones. One non-blank field anywhere
		// changes the result from "no address" (null label) to "address incomplete". Because of
		// trim, text of blanks only counts as empty.
		boolean anything = false;
		InputField[] all = {line1Field, line2Field, line3Field, firstNameField, lastNameField, phoneField, faxField, emailField};
		for (int i = 0; i < all.length; i++) {
			anything |= all[i].getText().trim().length() > 0;
		}
		if (!anything) {
			focusField = line1Field;
			fieldLabel = null;
			return false;
		}
		if (line1Field.getText().trim().length() == 0) {
			focusField = line1Field;
			fieldLabel = ResourceManager.getInstance().getText("_LblVertreterAdresse");
			return false;
		}
		if (lastNameField.getText().trim().length() == 0) {
			focusField = lastNameField;
			fieldLabel = ResourceManager.getInstance().getText("_LblName");
			return false;
		}
		// On success focusField and fieldLabel are not reset; they keep what the last failed check
		// left.
		return true;
	}

	public InputField getFocusField() {
		return focusField;
	}

	public String getFieldLabel() {
		return fieldLabel;
	}

	public void setEditable(boolean editable) {
		// These are the same eight fields, in the same order, as in isFilled; a field added to the
		// form must be added to both arrays.
		InputField[] all = {line1Field, line2Field, line3Field, firstNameField, lastNameField, phoneField, faxField, emailField};
		for (int i = 0; i < all.length; i++) {
			all[i].setEditable(editable);
		}
	}

	public InputField getLine1Field() {
		return line1Field;
	}

	public InputField getLine2Field() {
		return line2Field;
	}

	public InputField getLine3Field() {
		return line3Field;
	}

	public InputField getFirstNameField() {
		return firstNameField;
	}

	public InputField getLastNameField() {
		return lastNameField;
	}

	public String getFirstNameText() {
		return firstNameField.getText();
	}

	public String getLastNameText() {
		return lastNameField.getText();
	}

	public InputField getPhoneField() {
		return phoneField;
	}

	public InputField getFaxField() {
		return faxField;
	}

	public InputField getEmailField() {
		return emailField;
	}

	public MasterDataDialog getOwner() {
		return owner;
	}

	/** Line 1 holds the company or office name. */
	public InputField getCompanyField() {
		return line1Field;
	}

	public InputField getNameField() {
		return lastNameField;
	}

	/** One phone number is kept (no separate mobile number). */
	public InputField getMobileField() {
		return phoneField;
	}

	/** Line 3 holds "zip town": the zip is its first word, the town the rest. */
	public String getZip() {
		// Example: "8000 Zurich" gives the zip "8000". A line with no blank, such as "8000", is
		// returned whole as the zip.
		String line = line3Field.getText().trim();
		int blank = line.indexOf(' ');
		return blank < 0 ? line : line.substring(0, blank);
	}

	public String getCity() {
		String line = line3Field.getText().trim();
		// The city is everything after the first blank, trimmed: "3000 Bern West" gives "Bern
		// West". With no blank the city is empty, which matches getZip taking the whole line.
		int blank = line.indexOf(' ');
		return blank < 0 ? "" : line.substring(blank + 1).trim();
	}

	public String getPlzText() {
		return getZip();
	}

	public String getOrtText() {
		return getCity();
	}
}
