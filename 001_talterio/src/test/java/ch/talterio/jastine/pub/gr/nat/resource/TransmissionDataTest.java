package ch.talterio.jastine.pub.gr.nat.resource;

import static org.junit.Assert.assertEquals;

import ch.talterio.jastine.model.TaxDocument;

import org.junit.Test;

/**
 * The return's static data as the master-data dialog and the upload read and write it: through
 * StaticElementAccessor on the program's tax model (jobs 7, 11).
 */
public class TransmissionDataTest {

	@Test
	public void declarationTypeCodeFollowsTheKindOfReturn() {
		TaxDocument doc = new TaxDocument();
		TransmissionData data = new TransmissionData(doc);
		StaticElementAccessor accessor = new StaticElementAccessor(doc);
		assertEquals("1a", data.getTaxType());
		accessor.put("MDT_NArt", Double.valueOf(3));
		assertEquals("1e", data.getTaxType());
		accessor.put("MDT_NArt", Double.valueOf(4));
		assertEquals("1b", data.getTaxType());
		accessor.put("MDT_NArt", Double.valueOf(5));
		assertEquals("1c", data.getTaxType());
	}

	@Test
	public void transactionNumberIsWrittenIntoTheModel() {
		TaxDocument doc = new TaxDocument();
		new TransmissionData(doc).setTransactionNumber("4711");
		assertEquals("4711", doc.getElement("StaticElements").getElement("MDT_CTransaktionsnummer").getStringValue());
		assertEquals("4711", new TransmissionData(doc).getTransactionNumber());
	}
}
