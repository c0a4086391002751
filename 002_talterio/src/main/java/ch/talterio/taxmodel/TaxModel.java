package ch.talterio.taxmodel;

import ch.talterio.jastine.model.DataElement;
import ch.talterio.jastine.model.DataTaxModel;
import ch.talterio.jastine.model.ModelNode;
import ch.talterio.jastine.model.TextField;

/**
 * The tax model of the gr.jur program (registered by Start through ModelSetup): its forms, fields,
 * tables and sequences are the data {@code daten/model.properties} beside this class (forms HA-HE,
 * SB, FR, VV, PN, KF, LA and the blank forms; the group "StaticElements" with the MDT_* fields of
 * the declaration's head data). Saved and read as Xml.
 */
public class TaxModel extends DataTaxModel {

	/** Tax year of this model. */
	public static final int TAX_YEAR = 2021;

	/** A text whose preset wording is the program text of its name in the language the forms are printed in. */
	static class LocalizedText extends TextField implements ch.talterio.doc.fields.LocalizedField {
		LocalizedText(TaxModel model, ModelNode parent, String name) {
			super(model, parent, name);
		}

		public void localize(ch.talterio.jfw.Translator translator) {
			applyValue(translator.translate("_" + getName()));
		}
	}

	/** The registration number without format (MDT_CRegNrUnformatiert): digits, read as a number by the upload. */
	static class DigitsText extends TextField {
		DigitsText(TaxModel model, ModelNode parent, String name) {
			super(model, parent, name);
		}

		/** The digits as a number; 0 when empty or not a number. */
		@Override
		public long getLongValue() {
			String text = getStringValue();
			try {
				return text == null ? 0 : Long.parseLong(text.trim());
			} catch (NumberFormatException e) {
				return 0;
			}
		}
	}

	public TaxModel() {
		super();
	}

	/** Builds the forms and the static elements; the guide (Wegleitung) of the tax year in the language of the forms. */
	@Override
	public void initialize() {
		super.initialize();
		boolean italian = java.util.Locale.ITALIAN.getLanguage().equals(java.util.Locale.getDefault().getLanguage());
		((ch.talterio.jastine.model.DefaultFormModel) getData()).setWegleitungUrl(
				TaxModel.class.getResource(italian ? "daten/Wegleitung_i.pdf" : "daten/Wegleitung_d.pdf"));
		setYear(TAX_YEAR);
		setCountryCode("GR");
		clearChanged();
	}

	/** The unformatted registration number and the business year's closing text are fields of their own kind. */
	@Override
	protected DataElement createField(ModelNode group, String name) {
		if (name.equals("MDT_CRegNrUnformatiert")) {
			return new DigitsText(this, group, name);
		} else if (name.equals("AU1_CGeschaeftsJahrAbschluss")) {
			return new LocalizedText(this, group, name);
		}
		return super.createField(group, name);
	}
}
