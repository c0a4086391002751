/*
 * Edits a country, postcode and town and maps them to three data fields, keeping the country as
 * its index in the combo. load and save each build a new StaticElementAccessor over AppContext's
 * context, so they act on the context that is current when they are called. checkValid tests
 * completeness without touching the data. Several members, such as loadAddress, isComplete,
 * getLandField and getPlz, only delegate to another member.
 */
package ch.talterio.jastine.pub.gr.nat.masterdata;

import ch.talterio.jastine.AppContext;
import ch.talterio.jastine.CodeTables;
import ch.talterio.jastine.pub.gr.nat.resource.StaticElementAccessor;
import ch.talterio.jfw.gui.BasePanel;
import ch.talterio.jfw.gui.InputField;
import ch.talterio.jfw.gui.LimitedDocument;

import java.awt.Component;
import java.awt.FlowLayout;

import javax.swing.JComboBox;

/**
 * Country, ZIP code and locality of the taxpayer's address (MDT_NLand: the country's position in
 * the code table "Land", MDT_CPlz, MDT_COrt). Complete when a country is chosen and ZIP code and
 * locality are given.
 */
public class ZipCityPanel extends BasePanel {

	private static final long serialVersionUID = 1L;

	/** The country choice: entries of the code table "Land" (code e.g. "CH", text e.g. "Schweiz"). */
	public static class CountryCombo extends JComboBox<Object> {
		private static final long serialVersionUID = 1L;

		/**
		 * Entries are added in code table order, so a combo index equals the entry's position in
		 * the table, which is the number load and save store.
		 */
		CountryCombo() {
			CodeTables.CodeTable countries = AppContext.getInstance().getCodeTables().getTable("Land");
			for (int i = 0; i < countries.size(); i++) {
				addItem(countries.get(i));
			}
		}

		/** The code of the chosen country ("" when none). */
		public String getSelectedCode() {
			Object item = getSelectedItem();
			// The instanceof test is also false when nothing is selected (null), which gives the
			// empty code.
			return item instanceof CodeTables.Entry ? ((CodeTables.Entry) item).getCode() : "";
		}

		/** The name of the chosen country (null when none). */
		public String getSelectedValue() {
			Object item = getSelectedItem();
			return item instanceof CodeTables.Entry ? ((CodeTables.Entry) item).getText() : null;
		}
	}

	private final Component owner;
	private final MasterDataDialog dialog;
	private final CountryCombo countryCombo = new CountryCombo();
	private final InputField zipField = new InputField(new LimitedDocument(10));
	private final InputField cityField = new InputField(new LimitedDocument(32));

	public ZipCityPanel(Component owner, MasterDataDialog dialog) {
		// Lays the three inputs out in one left-aligned row, with 2-pixel horizontal gaps and no
		// vertical gap.
		super(new FlowLayout(FlowLayout.LEFT, 2, 0));
		this.owner = owner;
		this.dialog = dialog;
		setOpaque(false);
		zipField.setColumns(6);
		cityField.setColumns(20);
		add(countryCombo);
		add(zipField);
		add(cityField);
	}

	private StaticElementAccessor data() {
		return new StaticElementAccessor(AppContext.getInstance().getContext());
	}

	public void load() {
		StaticElementAccessor data = data();
		int country = data.getIntField("MDT_NLand");
		// A stored index outside 0..itemCount-1 selects nothing (-1). Example: with 5 countries, a
		// stored 5 or -1 leaves the combo empty, while 2 selects the third entry.
		countryCombo.setSelectedIndex(country >= 0 && country < countryCombo.getItemCount() ? country : -1);
		zipField.initText(data.getStringField("MDT_CPlz"));
		cityField.initText(data.getStringField("MDT_COrt"));
	}

	public void save() {
		StaticElementAccessor data = data();
		// The index is stored as a Double. With nothing selected, getSelectedIndex gives -1, which
		// load later maps back to no selection. Postcode and town are stored untrimmed.
		data.setField("MDT_NLand", Double.valueOf(countryCombo.getSelectedIndex()));
		data.setField("MDT_CPlz", zipField.getText());
		data.setField("MDT_COrt", cityField.getText());
	}

	public void loadAddress() {
		load();
	}

	public void saveAddress() {
		save();
	}

	public boolean checkValid() {
		// Trimming applies to this test only: a postcode of blanks counts as missing, but save
		// still stores the blanks.
		return countryCombo.getSelectedIndex() >= 0 && zipField.getText().trim().length() > 0
				&& cityField.getText().trim().length() > 0;
	}

	public boolean isComplete() {
		return checkValid();
	}

	public CountryCombo getLandField() {
		return countryCombo;
	}

	public CountryCombo getCountryCombo() {
		return countryCombo;
	}

	public InputField getZipField() {
		return zipField;
	}

	public InputField getCityField() {
		return cityField;
	}

	public String getPlzText() {
		return zipField.getText();
	}

	public String getOrtText() {
		return cityField.getText();
	}

	public String getPlz() {
		return getPlzText();
	}

	public String getOrt() {
		return getOrtText();
	}

	public Component getOwnerPanel() {
		return owner;
	}

	public MasterDataDialog getDialog() {
		return dialog;
	}
}
