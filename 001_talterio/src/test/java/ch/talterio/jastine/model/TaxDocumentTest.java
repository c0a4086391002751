package ch.talterio.jastine.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import ch.talterio.jfw.types.date.AppDate;

import org.junit.Test;

/**
 * The plainest gr.nat tax model, built the way TaxManager builds a model (the TaxModel constructor
 * runs initialize()): the forms and the StaticElements fields the program reads, typed by their
 * MDT_ prefix.
 */
public class TaxDocumentTest {

	@Test
	public void modelHoldsFormsAndTypedStaticFields() {
		TaxDocument doc = new TaxDocument();
		for (String code : new String[] {"HA", "HB", "HC", "KA", "SB", "VV", "PN"}) {
			assertNotNull(code, doc.getData().getForm(code));
		}
		Element2 statics = doc.getElement("StaticElements");
		assertTrue(statics.getElement("MDT_NArt") instanceof DecimalField);
		assertTrue(statics.getElement("MDT_CRegNrUnformatiert") instanceof TextField);
		assertTrue(statics.getElement("MDT_DGeburtsdatum") instanceof DateField);
		assertTrue(statics.getElement("MDT_BUebernommen") instanceof DecimalField);

		// The declaration kind the menus and the workflow switch on is read back as number.
		statics.getElement("MDT_NArt").applyValue(Double.valueOf(4));
		assertEquals(4, (int) doc.getElement("StaticElements").getElement("MDT_NArt").getNumber());
		assertFalse(statics.getElement("MDT_BUebernommen").getBoolean());
	}

	@Test
	public void completionDateIsStoredAndReadBack() {
		// Start.setCompleted writes today's AppDate into the completion date; the status bar reads it back.
		Element2 statics = new TaxDocument().getElement("StaticElements");
		assertEquals(null, statics.getElement("MDT_DSterkAbgeschlossen").getDate());
		AppDate today = new AppDate();
		statics.setValue("MDT_DSterkAbgeschlossen", today);
		assertEquals(AppDate.toText(today), AppDate.toText(statics.getElement("MDT_DSterkAbgeschlossen").getDate()));
	}
}
