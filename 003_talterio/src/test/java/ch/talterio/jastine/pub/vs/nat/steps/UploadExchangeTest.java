package ch.talterio.jastine.pub.vs.nat.steps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import ch.talterio.jastine.test.Screen;
import ch.talterio.jastine.data.record.AppContext;
import ch.talterio.jastine.pub.startpanel.Start;
import ch.talterio.jfw.Configuration;
import ch.talterio.stubs.servers.VsTaxDeclarationServer;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.swing.SwingUtilities;
import javax.xml.ws.Endpoint;

import org.junit.After;
import org.junit.Test;

/**
 * Upload: the upload wizard's Uploader, run as its transmission step runs it
 * (the access code the user typed as transaction id), sends the open return's tax data with
 * taxDeclarationWithAttachments to the VS upload server replacement, which answers a transaction
 * number that names the stored data; the return's attachment (added through AttachmentHandler) follows
 * as step 1 of 1 under that number. The wizard's other choice, "with attachments" (test mode), deposits the
 * tax data and sends the attachment after it. A wrong access code is refused with the server's
 * sign-in error (-2), reported for step 2. Runs under Xvfb.
 */
public class UploadExchangeTest {

	private Endpoint server;

	@After
	public void stopServer() {
		if (server != null) {
			server.stop();
		}
	}

	/** The uploader's reports: {step, code}. */
	static class Reports implements StepStatusListener {
		final List<int[]> errors = new ArrayList<int[]>();
		int state = STATE_UNKNOWN;

		public void notifyStatus(int s, Object[] parms) { state = s; }
		public int getState() { return state; }
		public void start() { }
		public void stop() { }
		public void reportError(int step, int code, Exception e) { errors.add(new int[] { step, code }); }
	}

	@Test
	public void uploadReturnsTransactionNumber() throws Exception {
		System.setProperty("user.home", Files.createTempDirectory("vstax-home").toString());
		File store = Files.createTempDirectory("vs-upload-store").toFile();
		Properties accounts = new Properties();
		accounts.setProperty("C12500115210190", "ABC-123");
		try (FileOutputStream out = new FileOutputStream(new File(store, "accounts.properties"))) {
			accounts.store(out, null);
		}
		int port = Screen.freePort();
		server = VsTaxDeclarationServer.start(port, store);

		Start.main(new String[] { "noupdatecheck" });
		Configuration.getInstance().setString("taxdeclaration.url", "http://127.0.0.1:" + port + VsTaxDeclarationServer.PATH);
		Configuration.getInstance().setString("_SaveDir", store.getPath()); // the save folder (Optionen)
		final File taxFile = new File(Files.createTempDirectory("vstax-return").toFile(), "upload.vstax19");
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				AppContext record = Start.getInstance().createRecordCopy();
				record.setFile(taxFile);
				record.getModel().getChild("StaticElements").getElement("MDT_CSteuerpflNr").setValue("125.001.152.10");
				record.getModel().getChild("StaticElements").getElement("MDT_CName").setValue("Muster");
				Start.getInstance().setRecord(record);
			}
		});
		// an attachment, added as the program's attachment dialog adds it
		final File pdf = new File(taxFile.getParentFile(), "Lohnausweis.pdf");
		try (org.apache.pdfbox.pdmodel.PDDocument doc = new org.apache.pdfbox.pdmodel.PDDocument()) {
			doc.addPage(new org.apache.pdfbox.pdmodel.PDPage());
			doc.save(pdf);
		}
		final boolean[] added = new boolean[1];
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				added[0] = new ch.talterio.jastine.pub.vs.nat.attachments.AttachmentHandler(Start.getInstance().getRecord(),
						Start.getInstance().getMainFrame().getAttachments()).addFiles(pdf.getPath(), "Lohnausweis", 1,
						"Lohnausweis 2019", false, Start.getInstance().getWindow());
			}
		});
		assertTrue(added[0]);

		Uploader wrong = new Uploader(new UploadState());
		Reports refused = new Reports();
		wrong.setListener(refused);
		wrong.setTransactionId("falsch");
		wrong.run();
		assertEquals(1, refused.errors.size());
		assertEquals(2, refused.errors.get(0)[0]);
		assertEquals(-2, refused.errors.get(0)[1]);

		// the wizard's choice "with attachments" (test mode): the tax data as a deposit, the attachment follows
		Uploader deposit = new Uploader(new UploadState());
		Reports deposited = new Reports();
		deposit.setListener(deposited);
		deposit.setTransactionId("ABC-123");
		deposit.setTestMode(true);
		deposit.run();
		File[] depositData = store.listFiles((d, n) -> n.startsWith("deposit_") && n.endsWith("_taxdata"));
		assertEquals(1, depositData.length);
		String depositNumber = depositData[0].getName().replace("_taxdata", "");
		assertTrue(java.util.Arrays.equals(Files.readAllBytes(pdf.toPath()),
				Files.readAllBytes(new File(store, depositNumber + "_1.pdf").toPath())));
		assertTrue(deposited.errors.isEmpty() || deposited.errors.get(0)[0] > 2);

		// the choice "without attachments" transmits the declaration
		Uploader uploader = new Uploader(new UploadState());
		Reports reports = new Reports();
		uploader.setListener(reports);
		uploader.setTransactionId("ABC-123");
		uploader.setTestMode(false);
		uploader.run();

		// the server's transaction number names the stored tax data (steps 1 and 2 passed: no report for them)
		File[] received = store.listFiles((d, n) -> !n.startsWith("deposit_") && n.endsWith("_taxdata"));
		assertEquals(1, received.length);
		int transactionNumber = Integer.parseInt(received[0].getName().replace("_taxdata", ""));
		assertTrue(transactionNumber > 0);
		String taxData = new String(Files.readAllBytes(received[0].toPath()), "UTF-8");
		assertTrue(taxData.contains("125.001.152.10"));
		// the run ends (step 7) with the transaction number, and the receipt is kept beside the tax file
		assertEquals(7, reports.errors.get(0)[0]);
		assertEquals(transactionNumber, reports.errors.get(0)[1]);
		assertTrue(new File(Uploader.declarationPdfPath()).isFile());
		// the attachment followed as step 1 of 1 under that number, byte for byte
		assertTrue(java.util.Arrays.equals(Files.readAllBytes(pdf.toPath()),
				Files.readAllBytes(new File(store, transactionNumber + "_1.pdf").toPath())));
	}
}
