/*
 * Wraps an AddressFields form and binds it to the inquiry-address keys of the store returned by
 * AppContext.getStore(). The constructor loads the stored values at once. save writes the seven
 * keys back and, only while the dialog's separate-recipient radio is selected, also packs the
 * address into four recipient lines. validateInput uses the same radio condition, and
 * setFieldsEnabled turns editing of all fields on or off.
 */
package ch.talterio.jastine.pub.gr.nat.masterdata;

import ch.talterio.jastine.AppContext;
import ch.talterio.jastine.pub.gr.nat.resource.StaticElementAccessor;
import ch.talterio.jfw.MessageUtil;
import ch.talterio.jfw.gui.BasePanel;

import java.awt.BorderLayout;

/**
 * The separate address for inquiries (MDT_CRueckfrageAdr1..4, Tel, Fax, EMail), laid out like the
 * representative's address; while it is the chosen recipient its lines also become MDT_CRueckfrage1..4.
 */
public class RueckfrageAddressPanel extends BasePanel {

	private static final long serialVersionUID = 1L;

	private final MasterDataDialog owner;
	private final AddressFields addressFields;
	private final StaticElementAccessor dataStore;

	public RueckfrageAddressPanel(MasterDataDialog owner) {
		super(new BorderLayout());
		this.owner = owner;
		setOpaque(false);
		dataStore = new StaticElementAccessor(AppContext.getInstance().getStore());
		addressFields = new AddressFields(owner);
		add(addressFields, BorderLayout.CENTER);
		load();
	}

	public void load() {
		addressFields.getLine1Field().setTextValue(dataStore.getStringField("MDT_CRueckfrageAdr1"));
		addressFields.getLine2Field().setTextValue(dataStore.getStringField("MDT_CRueckfrageAdr2"));
		addressFields.getLine3Field().setTextValue(dataStore.getStringField("MDT_CRueckfrageAdr3"));
		// The fourth line holds first and last name in one key and is split at the first blank. "A
		// B C" gives the first name "A" and the last name "B C"; a single word goes wholly into
		// the last name.
		String name = dataStore.getStringField("MDT_CRueckfrageAdr4");
		name = name == null ? "" : name.trim();
		int blank = name.indexOf(' ');
		addressFields.getFirstNameField().setDisplayText(blank > 0 ? name.substring(0, blank) : "");
		addressFields.getLastNameField().setDisplayText(blank > 0 ? name.substring(blank + 1) : name);
		addressFields.getPhoneField().setTextValue(dataStore.getStringField("MDT_CRueckfrageTel"));
		addressFields.getFaxField().setTextValue(dataStore.getStringField("MDT_CRueckfrageFax"));
		addressFields.getEmailField().setTextValue(dataStore.getStringField("MDT_CRueckfrageEMail"));
	}

	public void save() {
		// The values are ordered to match the keys below by index. The name is joined again as
		// first, blank, last and trimmed, so a lone last name is stored without a leading blank,
		// and load splits it back at the first blank.
		String[] values = { addressFields.getLine1Field().getText().trim(), addressFields.getLine2Field().getText().trim(),
				addressFields.getLine3Field().getText().trim(),
				(addressFields.getFirstNameText().trim() + " " + addressFields.getLastNameText().trim()).trim(),
				addressFields.getPhoneField().getText().trim(), addressFields.getFaxField().getText().trim(),
				addressFields.getEmailField().getText().trim() };
		String[] keys = { "MDT_CRueckfrageAdr1", "MDT_CRueckfrageAdr2", "MDT_CRueckfrageAdr3", "MDT_CRueckfrageAdr4",
				"MDT_CRueckfrageTel", "MDT_CRueckfrageFax", "MDT_CRueckfrageEMail" };
		for (int i = 0; i < keys.length; i++) {
			dataStore.setField(keys[i], values[i]);
		}
		if (owner.getSeparateRadio().isSelected()) {
			// the non-empty lines, moved up: name, address lines, phone, e-mail
			String[] lines = new String[4];
			int pos = 0;
			for (String v : new String[] { values[3], values[0], values[1], values[2], values[4], values[6] }) {
				if (v.length() > 0 && pos < lines.length) {
					lines[pos++] = v;
				}
			}
			// Unused slots are written as empty strings, which clears recipient lines left from an
			// earlier, longer address.
			for (int i = 0; i < lines.length; i++) {
				dataStore.setField("MDT_CRueckfrage" + (i + 1), lines[i] == null ? "" : lines[i]);
			}
		}
	}

	public void setFieldsEnabled(boolean enabled) {
		addressFields.setEditable(enabled);
	}

	/** The page became the recipient: the cursor goes to its first field. */
	public void activate() {
		addressFields.getLine1Field().requestFocusInWindow();
	}

	/** While it is the chosen recipient, the address must be filled. */
	public boolean validateInput() {
		// The check applies only to the separate recipient. isFilled also sets the label and the
		// field that the message and the focus use.
		if (owner.getSeparateRadio().isSelected() && !addressFields.isFilled()) {
			MessageUtil.showMessage(owner, "_Stammdaten", "_FeldDarfNichtLeerSein", new String[] { addressFields.getFieldLabel() });
			addressFields.getFocusField().requestFocus();
			return false;
		}
		return true;
	}

	public AddressFields getContactPanel() {
		return addressFields;
	}
}
