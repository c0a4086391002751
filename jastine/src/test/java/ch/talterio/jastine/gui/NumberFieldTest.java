package ch.talterio.jastine.gui;

import static org.junit.Assert.assertEquals;

import java.util.Locale;

import javax.swing.JTextField;

import org.junit.Test;

import ch.talterio.jastine.TaxManager;
import ch.talterio.jastine.model.DataTaxModel;
import ch.talterio.jastine.model.DecimalField;
import ch.talterio.jastine.model.DefaultFormModel;
import ch.talterio.jastine.model.DefaultTaxModel;
import ch.talterio.jfw.JfwApplication;
import ch.talterio.jfw.Localization;

/**
 * The number document of the form fields (006 gui/NumberField) takes only digits and separators
 * and no typed amount above 999'999'999'999, nor more integral digits than its field allows.
 */
public class NumberFieldTest {

	/** An empty tax model with a form font (the document measures the text in the model's font). */
	public static class EmptyModel extends DefaultTaxModel {
		@Override
		public void initialize() {
			DefaultFormModel data = new DefaultFormModel();
			setOwner(data);
			data.setContext(this);
			setFontFamily("Dialog");
			setFontSize(10);
		}
	}

	@Test
	public void takesDigitsOnlyUpToTheLargestAmount() throws Exception {
		if (JfwApplication.thisApp == null) {
			new JfwApplication(new String[0], NumberFieldTest.class, "Test", null, null, null, null, null, false);
		}
		TaxManager.getInstance().setTaxModelClass(EmptyModel.class);
		NumberField document = new NumberField(new JTextField(), 200, null);

		// A rejected character drops the rest of the inserted text.
		document.insertString(0, "12a3", null);
		assertEquals("12", document.getText(0, document.getLength()));

		document.remove(0, document.getLength());
		document.insertString(0, "999999999999", null);
		document.insertString(12, "9", null);
		assertEquals("999999999999", document.getText(0, document.getLength()));

		// A pasted amount is checked as it grows, also in front of a decimal comma (fr-CH).
		document.remove(0, document.getLength());
		document.insertString(0, "1000000000000", null);
		assertEquals("100000000000", document.getText(0, document.getLength()));
		Localization.getInstance().setLocale(Locale.forLanguageTag("fr-CH"));
		try {
			document.remove(0, document.getLength());
			document.insertString(0, "1,5", null);
			document.insertString(0, "999999999999", null);
			assertEquals("999999999991,5", document.getText(0, document.getLength()));
		} finally {
			Localization.getInstance().setLocale(null);
		}
	}

	@Test
	public void takesNoMoreIntegralDigitsThanTheFieldAllows() throws Exception {
		if (JfwApplication.thisApp == null) {
			new JfwApplication(new String[0], NumberFieldTest.class, "Test", null, null, null, null, null, false);
		}
		TaxManager.getInstance().setTaxModelClass(EmptyModel.class);
		// a number field of at most 3 integral digits (the constructor's last argument is the length limit)
		DataTaxModel model = new DataTaxModel() {};
		NumberField document = new NumberField(new JTextField(), 200, new DecimalField(model, model, "N", 0, 0, 2, 3));

		document.insertString(0, "1234", null);
		assertEquals("123", document.getText(0, document.getLength()));
	}
}
