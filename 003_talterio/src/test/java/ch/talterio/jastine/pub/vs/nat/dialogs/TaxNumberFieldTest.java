package ch.talterio.jastine.pub.vs.nat.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Personal data: the taxpayer number field puts the dots of 999.999.999.99 in while
 * digits are typed and stops at the first character that is no digit.
 */
public class TaxNumberFieldTest {

	@Test
	public void typedDigitsGetTheDotsAndOtherCharactersStopTheInput() throws Exception {
		TaxNumberField field = new TaxNumberField();
		// Eleven digits inserted at once still get all three dots: 12345678901 becomes
		// 123.456.789.01.
		field.getDocument().insertString(0, "12345678901", null);
		assertEquals("123.456.789.01", field.getText());
		assertTrue(field.isInputValid());

		TaxNumberField other = new TaxNumberField();
		// Input stops at the 'a', so the digits after it are dropped too and only 12 remains.
		other.getDocument().insertString(0, "12a45", null);
		assertEquals("12", other.getText());
	}
}
