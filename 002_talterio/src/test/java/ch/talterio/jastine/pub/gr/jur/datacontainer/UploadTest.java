package ch.talterio.jastine.pub.gr.jur.datacontainer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import ch.talterio.jastine.test.Screen;
import ch.talterio.actions.CloseAction;
import ch.talterio.actions.OpenAction;
import ch.talterio.actions.SaveAction;
import ch.talterio.actions.UploadAction;
import ch.talterio.jastine.AppContext;
import ch.talterio.jastine.pub.gr.jur.ApplicationWindow;
import ch.talterio.jastine.pub.gr.jur.Gui;
import ch.talterio.jastine.pub.gr.jur.Start;
import ch.talterio.jastine.pub.gr.jur.attachments.AddEditAttachmentDialog;
import ch.talterio.jastine.pub.gr.jur.attachments.actions.AddAttachmentAction;
import ch.talterio.jastine.pub.gr.jur.attachments.actions.EditAttachmentAction;
import ch.talterio.jastine.pub.gr.jur.attachments.actions.ExportAttachmentAction;
import ch.talterio.jastine.pub.gr.jur.attachments.actions.OpenAttachmentsAction;
import ch.talterio.jastine.pub.gr.jur.attachments.actions.RemoveAttachmentAction;
import ch.talterio.jastine.pub.gr.jur.attachments.export.ExportAttachmentsDialog;
import ch.talterio.jastine.view.attachments.AttachmentViewer;
import ch.talterio.jfw.action.ActionRegistry;
import ch.talterio.jfw.data.date.DateValue;
import ch.talterio.passcode.PasscodeField;
import ch.talterio.stubs.servers.GrTaxDeclarationServer;

import java.io.File;
import java.io.FileWriter;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.List;
import java.util.zip.ZipFile;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;
import javax.xml.ws.Endpoint;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Attachments and upload: attachments keep their descriptions and are edited,
 * removed and exported on the attachments panel; a return with two attachments is saved (Datei >
 * Speichern), closed and opened again (Datei > Öffnen; the files the user attached are gone by then:
 * the return keeps its own copies; with one of them gone, Übermitteln reports the missing files), then
 * sent from Datei > Übermitteln with its passcode to the upload service replacement; a wrong passcode is refused, the right one gets a transaction number
 * and the receipt PDF with the number and date, the receipt of the attachments can be printed, and
 * the container holds the attachments under their types; sent again while the receipt of the attachments
 * can't be written, the failure is reported.
 */
public class UploadTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void returnWithTwoAttachmentsIsUploadedWithItsPasscode() throws Exception {
		Gui.start(tmp.newFolder("home"));
		File store = tmp.newFolder("store");
		try (FileWriter w = new FileWriter(new File(store, "accounts.properties"))) {
			w.write("123456=20211231,A1B2-C3D4-E5F6\n");
		}
		int port = Screen.freePort();
		Endpoint server = GrTaxDeclarationServer.start(port, store);
		try {
			ch.talterio.jfw.Configuration.getInstance().setProperty(TaxUploader.urlPropertyKey,
					"http://127.0.0.1:" + port + "/esoftax/TaxDeclaration");
			File file = new File(tmp.getRoot(), "muster.softaxj21");
			Gui.openNewReturn(file);
			attach("jahresrechnung.pdf", "SB.pdf", 0);
			attach("revision.pdf", "FR.pdf", 2);
			attach("weitere.pdf", "VV.pdf", 5);
			panel(file);

			Gui.choose(SaveAction.class);
			Thread.sleep(1000);
			Gui.choose(CloseAction.class);
			for (int i = 0; i < 50 && Start.getInstance().getCurrentDocument() != null; i++) {
				Thread.sleep(100);
			}
			assertTrue(new File(tmp.getRoot(), "jahresrechnung.pdf").delete() && new File(tmp.getRoot(), "revision.pdf").delete());
			Gui.choose(OpenAction.class);
			Gui.chooseFiles(file);
			for (int i = 0; i < 100 && Start.getInstance().getCurrentDocument() == null; i++) {
				Thread.sleep(100);
			}
			assertEquals(2, Start.getInstance().getCurrentDocument().getAttachments().size());
			// a kept attachment's file gone: Übermitteln reports the missing attachment files
			File kept = ((ch.talterio.jastine.persistence.attachment.Attachment) Start.getInstance().getCurrentDocument()
					.getAttachments().get(0)).getFile();
			File aside = new File(tmp.getRoot(), "aside.pdf");
			assertTrue(kept.renameTo(aside));
			Gui.choose(UploadAction.class);
			JDialog missing = Gui.waitFor("SofTax GR 2021 JP");
			assertNotNull("missing attachment files reported", missing);
			assertTrue(Gui.find(missing, JLabel.class, null).getText().contains("Beilagen-Dateien"));
			Gui.click(missing, "OK");
			assertTrue(aside.renameTo(kept));

			Gui.choose(UploadAction.class);
			UploadDialog upload = Gui.waitFor(UploadDialog.class);
			assertNotNull(upload);
			send(upload, "FFFF", "0000", "1111");
			JDialog refused = Gui.waitFor("fehlgeschlagen");
			assertNotNull("wrong passcode refused", refused);
			assertTrue(Gui.find(refused, JLabel.class, null).getText().contains("Passcode"));
			Gui.click(refused, "OK");

			send(upload, "A1B2", "C3D4", "E5F6");
			JDialog done = Gui.waitFor("erfolgreich");
			assertNotNull("upload accepted", done);
			Gui.click(done, "OK");
			String number = AppContext.getInstance().getStaticElements().getElement("MDT_CTransaktionsnummer").getText();
			assertTrue(Integer.parseInt(number) > 0);
			try (PDDocument receipt = PDDocument.load(new File(tmp.getRoot(), "muster_2021_Q.pdf"))) {
				PDFTextStripper stripper = new PDFTextStripper();
				stripper.setSortByPosition(true);
				String text = stripper.getText(receipt);
				assertEquals("the protocol QA only", 1, receipt.getNumberOfPages());
				assertTrue(text, text.matches("(?s).*Transaktionsnummer\\s+" + number + "\\s.*"));
				assertTrue(text, text.contains("\u00dcbermittelt am " + DateValue.toText(new DateValue())));
			}
			// the receipt of the attachments is made last, then Weiter leads to the printouts
			AbstractButton forward = Gui.find(upload, AbstractButton.class, "Weiter");
			for (int i = 0; i < 300 && !forward.isEnabled(); i++) {
				Thread.sleep(100);
			}
			Gui.click(upload, "Weiter");
			AbstractButton receipts = null;
			for (int i = 0; i < 50 && receipts == null; i++) {
				Thread.sleep(100);
				receipts = Gui.find(upload, AbstractButton.class, "Quittung drucken");
			}
			assertTrue("receipt of the attachments", receipts.isEnabled());
			Gui.click(upload, "Abbrechen");
			JDialog cancel = Gui.waitFor("SofTax GR 2021 JP");
			assertTrue(Gui.find(cancel, JLabel.class, null).getText().contains("abgebrochen"));
			Gui.closeDialogs();
			File[] received = store.listFiles((d, n) -> n.endsWith(".zip"));
			assertEquals(1, received.length);
			try (ZipFile zip = new ZipFile(received[0])) {
				assertNotNull(zip.getEntry("jahresrechnung_1.pdf"));
				assertNotNull(zip.getEntry("revisionsbericht_1.pdf"));
			}

			// sent again while a folder holds the name of the attachments' receipt: its failure is reported
			File receiptPdf = new File(tmp.getRoot(), "muster_2021_QB.pdf");
			assertTrue(receiptPdf.delete() && receiptPdf.mkdir());
			Gui.choose(UploadAction.class);
			send(Gui.waitFor(UploadDialog.class), "A1B2", "C3D4", "E5F6");
			JDialog failed = Gui.waitFor("fehlgeschlagen");
			assertNotNull("failed receipt of the attachments reported", failed);
			assertTrue(Gui.find(failed, JLabel.class, null).getText().contains("Protokoll"));
		} finally {
			server.stop();
		}
	}

	/** Beilagen > Beilage hinzufügen: a PDF (one of the forms' PDFs) of the given type (place in the list). */
	private void attach(String name, String form, int type) throws Exception {
		File pdf = new File(tmp.getRoot(), name);
		try (InputStream in = ch.talterio.taxmodel.TaxModel.class.getResourceAsStream("daten/" + form)) {
			Files.copy(in, pdf.toPath());
		}
		Gui.choose(AddAttachmentAction.class);
		AddEditAttachmentDialog dialog = Gui.waitFor(AddEditAttachmentDialog.class);
		SwingUtilities.invokeAndWait(() -> {
			Gui.collect(dialog, JTextComponent.class).get(0).setText(pdf.getPath());
			Gui.collect(dialog, JTextComponent.class).get(1).setText("Beilage " + name);
			Gui.collect(dialog, JComboBox.class).get(0).setSelectedIndex(type);
		});
		Gui.click(dialog, "OK");
		for (int i = 0; i < 50 && dialog.isVisible(); i++) {
			Thread.sleep(100);
		}
	}

	/**
	 * The attachments panel below the forms: the attachments with their descriptions; one edited,
	 * one removed, one exported with the panel's buttons; shown in its own window and back.
	 */
	private void panel(File file) throws Exception {
		ApplicationWindow main = Start.getInstance().getMainFrame();
		JList list = Gui.find(main.getFormPanel(), JList.class, null);
		assertEquals(3, list.getModel().getSize());
		assertEquals("Beilage revision.pdf (revision.pdf)", list.getModel().getElementAt(1).toString());

		SwingUtilities.invokeAndWait(() -> list.setSelectedIndex(1));
		button(EditAttachmentAction.class);
		AddEditAttachmentDialog edit = Gui.waitFor(AddEditAttachmentDialog.class);
		SwingUtilities.invokeAndWait(() -> Gui.collect(edit, JTextComponent.class).get(0).setText("Revisionsbericht 2021"));
		Gui.click(edit, "OK");
		Thread.sleep(500);
		assertEquals("Revisionsbericht 2021 (revision.pdf)", list.getModel().getElementAt(1).toString());

		SwingUtilities.invokeAndWait(() -> list.setSelectedIndex(2));
		button(RemoveAttachmentAction.class);
		Gui.click(Gui.waitFor("SofTax GR 2021 JP"), "Ja");
		Thread.sleep(500);
		assertEquals(2, list.getModel().getSize());

		button(ExportAttachmentAction.class);
		JDialog export = Gui.waitFor(ExportAttachmentsDialog.class);
		assertEquals("Beilagen exportieren", export.getTitle());
		SwingUtilities.invokeAndWait(() -> Gui.find(export, JList.class, null).setSelectedIndex(0));
		Gui.click(export, "OK");
		File dir = tmp.newFolder("export");
		Gui.chooseFiles(dir);
		assertTrue(Gui.waitForFile(new File(dir, "jahresrechnung.pdf")));

		Gui.choose(OpenAttachmentsAction.class);
		AttachmentViewer viewer = Gui.waitFor(AttachmentViewer.class);
		assertTrue(list.isShowing());
		SwingUtilities.invokeAndWait(() -> viewer.setVisible(false));
		assertTrue("the list back in the main window", SwingUtilities.isDescendingFrom(list, main));
	}

	/** Presses the panel's tool bar button of the action. */
	private static void button(Class<?> action) throws Exception {
		for (AbstractButton b : Gui.collect(Start.getInstance().getMainFrame().getFormPanel(), AbstractButton.class)) {
			if (b.getAction() == ActionRegistry.get(action)) {
				SwingUtilities.invokeLater(b::doClick);
			}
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
