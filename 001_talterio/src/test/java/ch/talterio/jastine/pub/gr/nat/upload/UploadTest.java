package ch.talterio.jastine.pub.gr.nat.upload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import ch.talterio.actions.UploadAction;
import ch.talterio.jastine.pub.gr.nat.Gui;
import ch.talterio.jastine.pub.gr.nat.Start;
import ch.talterio.jastine.pub.gr.nat.attachments.AddEditAttachmentDialog;
import ch.talterio.jastine.pub.gr.nat.attachments.panel.AddAttachmentAction;
import ch.talterio.jastine.pub.gr.nat.resource.TransmissionData;
import ch.talterio.jfw.AppConfig;
import ch.talterio.passcode.PasscodeField;
import ch.talterio.stubs.servers.GrTaxDeclarationServer;

import java.io.File;
import java.io.FileWriter;
import java.net.URL;
import java.util.List;
import java.util.zip.ZipFile;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;
import javax.xml.ws.Endpoint;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * A saved return with two attachments (Beilagen > Beilage hinzufügen) is sent from Datei
 * > Upload with the taxpayer's passcode to the upload service replacement (on the address the
 * program ships, esoftax.url): a wrong passcode is refused; the right one gets a transaction number,
 * the transmission protocol next to the return and the attachments' archive, and the service holds
 * the container with the return's SDS file and the attachments.
 */
public class UploadTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void returnWithTwoAttachmentsIsUploadedWithItsPasscode() throws Exception {
		Gui.start(tmp.newFolder("home"));
		File store = tmp.newFolder("store");
		try (FileWriter w = new FileWriter(new File(store, "accounts.properties"))) {
			w.write("4567=19800105,A1B2-C3D4-E5F6\n");
		}
		// the service replacement on the address the program ships (esoftax.url)
		int port = new URL(AppConfig.getInstance().getProperty(TaxUploader.URL_PROPERTY_KEY)).getPort();
		Endpoint server = GrTaxDeclarationServer.start(port, store);
		try {
			File file = new File(tmp.getRoot(), "muster.softaxn21");
			Gui.saveNewReturn(file, "Muster", "901-000.00.004.567");
			assertTrue(file.isFile());
			attach("lohnausweis", PDRectangle.A4);
			attach("bankauszug", PDRectangle.LETTER);

			Gui.choose(UploadAction.class);
			// the attachments changed the saved return: it is saved before the upload
			Gui.click(Gui.waitFor("SofTax GR"), "OK");
			UploadDialog upload = Gui.waitFor(UploadDialog.class);
			assertNotNull(upload);
			send(upload, "0000", "1111", "2222");
			JDialog refused = Gui.waitFor("Fehler bei der");
			assertNotNull("wrong passcode refused", refused);
			assertTrue(Gui.find(refused, JLabel.class, null).getText().contains("Passcode"));
			Gui.click(refused, "OK");

			send(upload, "A1B2", "C3D4", "E5F6");
			JDialog done = Gui.waitFor("erfolgreich");
			assertNotNull("upload accepted", done);
			Gui.click(done, "OK");
			String number = new TransmissionData(Start.getInstance().getCurrentForm().getDocument()).getTransactionNumber();
			assertEquals("1", number);
			assertTrue("transmission protocol", new File(tmp.getRoot(), "muster_2021_Q.pdf").length() > 0);
			try (ZipFile attachments = new ZipFile(new File(tmp.getRoot(), "muster_2021_Beilagen.zip"))) {
				assertNotNull(attachments.getEntry("lohnausweis.pdf"));
				assertNotNull(attachments.getEntry("bankauszug.pdf"));
			}
			try (ZipFile received = new ZipFile(new File(store, "1_2021_4567.zip"))) {
				assertNotNull("SDS named by the return", received.getEntry("2021_90100000004567.xml"));
				// the attachments under their type (Sonstiges, the add dialog's first)
				assertNotNull(received.getEntry("sonstiges_1.pdf"));
				assertNotNull(received.getEntry("sonstiges_2.pdf"));
			}

			// Abbrechen after the transmission asks whether to end without the cover sheet; Nein stays
			Gui.click(upload, "Abbrechen");
			JDialog question = Gui.waitFor("SofTax GR");
			assertEquals("Soll die \u00dcbermittlung beendet werden, ohne das Deckblatt zu drucken? Mit Datei > Upload k\u00f6nnen Sie"
					+ " die Steuererkl\u00e4rung sp\u00e4ter nochmals \u00fcbermitteln.", Gui.find(question, javax.swing.JOptionPane.class, null).getMessage());
			Gui.click(question, "Nein");

			// step 2: the cover sheet's text, with the attachments' part (a text key) put in as its text
			for (int i = 0; i < 50 && !Gui.find(upload, javax.swing.AbstractButton.class, "Weiter").isEnabled(); i++) {
				Thread.sleep(100);
			}
			Gui.click(upload, "Weiter");
			String cover = "Drucken Sie das Deckblatt mit den Beilagen aus und reichen Sie es unterschrieben ein.";
			for (int i = 0; i < 50 && Gui.collect(upload, JLabel.class).stream().noneMatch(l -> cover.equals(l.getText())); i++) {
				Thread.sleep(100);
			}
			assertTrue(Gui.collect(upload, JLabel.class).stream().anyMatch(l -> cover.equals(l.getText())));

			// sent again while a folder holds the cover sheet's name: the failed cover sheet is reported
			Gui.closeDialogs();
			File coverPdf = new File(tmp.getRoot(), "muster_2021_DB.pdf");
			assertTrue(coverPdf.delete() && coverPdf.mkdir());
			Gui.choose(UploadAction.class);
			send(Gui.waitFor(UploadDialog.class), "A1B2", "C3D4", "E5F6");
			assertNotNull("cover sheet failure reported", Gui.waitFor("Fehler bei der"));
		} finally {
			Gui.closeDialogs();
			server.stop();
		}
	}

	/** Beilagen > Beilage hinzufügen with a one-page PDF of that size. */
	private void attach(String name, PDRectangle size) throws Exception {
		File pdf = new File(tmp.getRoot(), name + ".pdf");
		try (PDDocument doc = new PDDocument()) {
			doc.addPage(new PDPage(size));
			doc.save(pdf);
		}
		Gui.choose(AddAttachmentAction.class);
		AddEditAttachmentDialog dialog = Gui.waitFor(AddEditAttachmentDialog.class);
		List<JTextField> fields = Gui.collect(dialog.getContentPanel(), JTextField.class);
		SwingUtilities.invokeAndWait(() -> {
			fields.get(0).setText(name);
			fields.get(1).setText(pdf.getPath());
		});
		Gui.click(dialog, "OK");
		for (int i = 0; i < 100 && dialog.isVisible(); i++) {
			Thread.sleep(100);
		}
	}

	/** Enters the passcode and presses Übermitteln. */
	private static void send(UploadDialog upload, String... segments) throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			List<JTextComponent> fields = Gui.collect(Gui.find(upload, PasscodeField.class, null), JTextComponent.class);
			for (int i = 0; i < segments.length; i++) {
				fields.get(i).setText(segments[i]);
			}
		});
		Gui.click(upload, "\u00dcbermitteln");
	}
}
