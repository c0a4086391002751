package ch.talterio.jastine.startpanel;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The start panel crawler reads each listed tax file once to show whether its return is completed
 * (MDT_DSterkAbgeschlossen).
 */
public class CrawlItemTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private File taxFile(String name, String content) throws Exception {
		File f = folder.newFile(name);
		// a tax file: encrypted with the program's key, as the program saves it
		try (java.io.OutputStream out = new ch.talterio.jfw.io.EncryptedOutputStream(new FileOutputStream(f), new ch.talterio.jfw.security.CipherKey())) {
			out.write(content.getBytes(StandardCharsets.UTF_8));
		}
		return f;
	}

	@Test
	public void completedReturnIsShownAsAccomplished() throws Exception {
		CrawlItem item = new CrawlItem(taxFile("Meier_2025.xml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
				+ "<TaxModel><Form><DataElement ID=\"MDT_DSterkAbgeschlossen\" Value=\"false\"/></Form>"
				+ "<Form><DataElement ID=\"MDT_DSterkAbgeschlossen\" Value=\"13.12.2019\"/></Form></TaxModel>"));
		assertFalse(item.isLoaded());
		item.fetch();
		assertTrue(item.isLoaded());
		assertTrue(item.isAccomplished());
	}

	@Test
	public void openReturnIsReadOnceAndStaysOpen() throws Exception {
		CrawlItem item = new CrawlItem(taxFile("Muster_2025.xml",
				"<TaxModel><DataElement ID=\"MDT_DSterkAbgeschlossen\" Value=\"false\"/></TaxModel>"));
		item.fetch();
		assertTrue(item.isLoaded());
		assertFalse(item.isAccomplished());
	}

	@Test
	public void unreadableFileIsTriedAgainLater() throws Exception {
		CrawlItem item = new CrawlItem(taxFile("kaputt.xml", "kein XML"));
		item.fetch();
		assertFalse(item.isLoaded());
		assertFalse(item.isAccomplished());
	}
}
