package ch.talterio.jastine.pub.vs.nat.renewal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import ch.talterio.jfw.io.EncryptedOutputStream;
import ch.talterio.jfw.security.CipherKey;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Deadline renewal, step 1: taxpayers are taken from tax files (the program's encrypted format);
 * a number listed already is a duplicate, a file that is no tax file is unprocessable.
 */
public class RenewalTaxFileTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private File taxFile(String name, String number, String closedOn) throws Exception {
		String xml = "<Steuererklaerung><StEDaten><TaxElement ID=\"StaticElements\">"
				+ "<DataElement ID=\"MDT_CSteuerpflNr\" Value=\"" + number + "\"/>"
				+ "<DataElement ID=\"MDT_CVorname\" Value=\"Anna\"/><DataElement ID=\"MDT_CName\" Value=\"Muster\"/>"
				+ (closedOn == null ? "" : "<DataElement ID=\"MDT_DSterkAbgeschlossen\" Value=\"" + closedOn + "\"/>")
				+ "</TaxElement></StEDaten></Steuererklaerung>";
		File f = new File(tmp.getRoot(), name);
		try (OutputStream out = new EncryptedOutputStream(new FileOutputStream(f), new CipherKey())) {
			out.write(xml.getBytes(StandardCharsets.UTF_8));
		}
		return f;
	}

	@Test
	public void takesTaxpayersFromTaxFiles() throws Exception {
		RenewalData data = new RenewalData();
		data.addFile(taxFile("a.vstax19", "123.456.789.01", null));
		data.addFile(taxFile("b.vstax19", "987.654.321.00", "20200315"));
		data.addFile(taxFile("c.vstax19", "123.456.789.01", null));
		File junk = new File(tmp.getRoot(), "d.vstax19");
		Files.write(junk.toPath(), "kein Steuerfile".getBytes(StandardCharsets.UTF_8));
		data.addFile(junk);

		assertEquals(2, data.getItems().size());
		RenewalItem first = data.getItems().get(0);
		assertEquals("123.456.789.01", first.getTaxNumber());
		assertEquals("Anna Muster", first.getCustomer().getName());
		assertFalse(first.isClosed());
		assertTrue(data.getItems().get(1).isClosed());
		assertEquals(1, data.getDuplicateItems().size());
		assertEquals("d.vstax19", data.getUnprocessableItems().get(0));
	}
}
