/*
 * Shows four labelled inputs for a decedent and moves them between the form and the return's data
 * through one StaticElementAccessor, built at construction over AppContext's context. loadData
 * copies the stored values in, save writes the edited values back, and validateFields checks the
 * required ones. save does no check of its own, so whether validateFields runs first is up to the
 * caller.
 */
package ch.talterio.jastine.pub.gr.nat.masterdata;

import ch.talterio.jastine.AppContext;
import ch.talterio.jastine.pub.gr.nat.resource.StaticElementAccessor;
import ch.talterio.jfw.MessageUtil;
import ch.talterio.jfw.gui.BasePanel;
import ch.talterio.jfw.gui.DateField;
import ch.talterio.jfw.gui.InputField;
import ch.talterio.jfw.gui.LimitedDocument;
import ch.talterio.jfw.gui.TextLabel;
import ch.talterio.jfw.util.PathUtil;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JComponent;

/**
 * The decedent of an undivided inheritance (kind 3): name and first name (the return's MDT_CName and
 * MDT_CVorname), birth date and day of death.
 */
public class DecedentPage extends BasePanel {

	private static final long serialVersionUID = 1L;

	private final MasterDataDialog owner;
	private final StaticElementAccessor accessor;
	private final InputField nameField = new InputField(new LimitedDocument(32));
	private final InputField firstNameField = new InputField(new LimitedDocument(32));
	private final DateField birthDateField = new DateField();
	private final DateField deathDateField = new DateField();

	public DecedentPage(MasterDataDialog owner) {
		super(new GridBagLayout());
		this.owner = owner;
		accessor = new StaticElementAccessor(AppContext.getInstance().getContext());
		setOpaque(false);
		addRow(0, "_LblNameObli", nameField);
		addRow(1, "_LblVornameObli", firstNameField);
		addRow(2, "_LblGeburtsdatum", birthDateField);
		addRow(3, "_LblTodestagObli", deathDateField);
	}

	/**
	 * Unlike the address form, no fill is set here, so each field keeps its own preferred width.
	 */
	private void addRow(int row, String labelKey, JComponent field) {
		GridBagConstraints c = new GridBagConstraints();
		c.gridy = row;
		c.anchor = GridBagConstraints.WEST;
		c.insets = new Insets(2, 2, 2, 2);
		add(new TextLabel(labelKey), c);
		c.gridx = 1;
		add(field, c);
	}

	public void loadData() {
		firstNameField.setTextValue(accessor.getStringField("MDT_CVorname"));
		nameField.setTextValue(accessor.getStringField("MDT_CName"));
		birthDateField.setDate(PathUtil.toDate(accessor.getTypedField("MDT_DUEGeburtsdatum")));
		deathDateField.setDate(PathUtil.toDate(accessor.getTypedField("MDT_DTodestag")));
	}

	public void save() {
		// Names are stored trimmed. The dates are converted back with PathUtil.fromDate, the
		// counterpart of the toDate calls in loadData.
		accessor.setField("MDT_CVorname", firstNameField.getText().trim());
		accessor.setField("MDT_CName", nameField.getText().trim());
		accessor.setField("MDT_DUEGeburtsdatum", PathUtil.fromDate(birthDateField.getDate()));
		accessor.setField("MDT_DTodestag", PathUtil.fromDate(deathDateField.getDate()));
	}

	/** Name, first name and day of death are required. */
	public boolean validateFields() {
		// The checks run in screen order and stop at the first failure, so each call shows at most
		// one message and puts focus on that field. The birth date is never checked.
		if (!PathUtil.hasText(nameField.getText())) {
			return showError(nameField, "_LblNameObli");
		}
		if (!PathUtil.hasText(firstNameField.getText())) {
			return showError(firstNameField, "_LblVornameObli");
		}
		if (deathDateField.getDate() == null) {
			return showError(deathDateField, "_LblTodestagObli");
		}
		return true;
	}

	/**
	 * Shows the "must not be empty" message with the label's text as its parameter, then moves
	 * focus to the field. It returns false so that each check can return its result directly.
	 */
	private boolean showError(JComponent field, String labelKey) {
		MessageUtil.showMessage(owner, "_Stammdaten", "_FeldDarfNichtLeerSein", new String[] { ch.talterio.jfw.LanguageManager.getInstance().getText(labelKey) });
		field.requestFocus();
		return false;
	}

	public InputField getNameField() {
		return nameField;
	}

	public InputField getFirstNameField() {
		return firstNameField;
	}

	public DateField getBirthDateField() {
		return birthDateField;
	}

	public DateField getDeathDateField() {
		return deathDateField;
	}
}
