package ch.talterio.jastine.pub.vs.nat.attachments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import ch.talterio.actions.OpenFileAction;
import ch.talterio.actions.SaveAction;
import ch.talterio.actions.UploadAction;
import ch.talterio.jastine.data.record.AppContext;
import ch.talterio.jastine.pub.startpanel.Gui;
import ch.talterio.jastine.pub.startpanel.Start;
import ch.talterio.jastine.pub.vs.nat.attachments.actions.AddFilesAction;
import ch.talterio.jastine.pub.vs.nat.attachments.actions.DeleteAttachmentAction;
import ch.talterio.jfw.Configuration;
import ch.talterio.jfw.components.KeyComboBox;
import ch.talterio.stubs.servers.VsTaxDeclarationServer;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;
import javax.xml.ws.Endpoint;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Attachments kept with the return: two files added through Beilagen > Datei hinzufügen (2 pages as Lohnausweis, 3 pages
 * as Bankauszüge, each kept whole) are kept beside the tax file
 * when it is saved (Datei > Speichern); a third, selected in the panel and deleted, is gone. The user's own files are gone when the return is opened again (Datei >
 * Öffnen); it still holds both and sends both with the upload wizard (Datei > Übermitteln, with attachments) to the
 * VS upload service replacement as a declaration (not a deposit), the tax data with each one's page count and their total; its last page's
 * Steuerberechnung leaves Drucken to print what the print dialog selects. A kept file that is gone, one that is empty and a file of no attachment are named in the message when the
 * return is opened again; a text file is refused with the file types that can be added.
 */
public class KeptAttachmentsTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void savedAttachmentsAreOpenedAndUploadedAgain() throws Exception {
		File store = tmp.newFolder("store");
		Files.write(new File(store, "accounts.properties").toPath(), "C12500115210190=ABC-123\n".getBytes("UTF-8"));
		int port = Gui.freePort();
		Endpoint server = VsTaxDeclarationServer.start(port, store);
		try {
			Gui.start(tmp.newFolder("home"));
			Configuration.getInstance().setString("taxdeclaration.url", "http://127.0.0.1:" + port + VsTaxDeclarationServer.PATH);
			File file = new File(tmp.getRoot(), "anna.vstax19");
			SwingUtilities.invokeAndWait(() -> {
				AppContext record = Start.getInstance().createRecordCopy();
				record.setFile(file);
				record.getModel().getChild("StaticElements").getElement("MDT_CSteuerpflNr").setValue("125.001.152.10");
				record.getModel().getChild("StaticElements").getElement("MDT_CName").setValue("Muster");
				Start.getInstance().setRecord(record);
			});
			// a text file is refused: the box tells which files can be added
			File notiz = tmp.newFile("notiz.txt");
			Gui.choose(AddFilesAction.class);
			AddEditAttachmentDialog refused = Gui.waitFor(AddEditAttachmentDialog.class);
			SwingUtilities.invokeAndWait(() -> Gui.collect(refused, JTextComponent.class).get(0).setText(notiz.getPath()));
			Gui.click(refused, "OK");
			assertEquals("Dieses Dateiformat wird nicht unterstützt. Als Beilage können Sie Dateien mit der Endung .pdf, .bmp, .jpg, .jpeg, .png oder .tif hinzufügen.",
					Gui.find(Gui.waitFor("VSTax 2019"), javax.swing.JOptionPane.class, null).getMessage());
			Gui.closeDialogs();
			File lohn = add("lohn.pdf", "Lohnausweis 2019", 2, 1, 1);
			File konto = add("konto.pdf", "Kontoauszug", 3, 2, 19);
			// a third one, selected in the tree and deleted (Löschen): it goes, the other two stay
			add("weitere.pdf", "Weitere", 1, 2, 20);
			AttachmentsTree tree = Start.getInstance().getWindow().getWorkArea().getTree();
			SwingUtilities.invokeAndWait(() -> tree.setSelectionRow(tree.getRowCount() - 1));
			Gui.choose(DeleteAttachmentAction.class);
			Thread.sleep(500);
			assertEquals("[lohn.pdf, konto.pdf]", Start.getInstance().getRecord().getAttachments().toString());
			Gui.choose(SaveAction.class);
			assertTrue(Gui.waitForFile(file));
			Thread.sleep(1000);
			assertTrue(lohn.delete() && konto.delete());

			Gui.choose(OpenFileAction.class);
			Gui.chooseFiles(file);
			AppContext first = Start.getInstance().getRecord();
			for (int i = 0; i < 100 && Start.getInstance().getRecord() == first; i++) {
				Thread.sleep(100);
			}
			Thread.sleep(1000);
			assertEquals(2, Start.getInstance().getRecord().getAttachments().size());

			Gui.choose(UploadAction.class);
			JDialog upload = Gui.waitFor("übermitteln");
			press(upload, "Steuererklärung mit Beilagen elektronisch übermitteln");
			press(upload, "Weiter");
			press(upload, "Bestätigung mit dem Übermittlungsprotokoll");
			press(upload, "Ich bestätige, dass die Angaben vollständig und wahrheitsgetreu sind.");
			press(upload, "Weiter");
			SwingUtilities.invokeAndWait(() -> {
				List<JTextComponent> fields = Gui.collect(upload, JTextComponent.class);
				// the access-code field is wide before anything is typed
				assertTrue(fields.get(fields.size() - 1).getWidth() > 100);
				fields.get(fields.size() - 1).setText("ABC-123");
			});
			press(upload, "Start");
			assertTrue(Gui.waitForFile(new File(store, "1_2.pdf")));
			assertTrue(new File(store, "1_1.pdf").isFile());
			String taxData = new String(Files.readAllBytes(new File(store, "1_taxdata").toPath()), "UTF-8");
			assertTrue(taxData, taxData.contains("lohn.pdf\"/><DataElement ID=\"ZZZ_ColNAnzahlSeiten\" Value=\"2\"")
					&& taxData.contains("konto.pdf\"/><DataElement ID=\"ZZZ_ColNAnzahlSeiten\" Value=\"3\"")
					&& taxData.contains("MDT_NAnzahlBeilagenSeitenTotal\" Value=\"5\""));
			// the last page names the receipt written beside the return
			File receipt = new File(file.getPath().replace(".vstax19", "_2019_Q.pdf"));
			for (int i = 0; i < 100 && (Gui.find(upload, ch.talterio.jfw.gui.WrapTextArea.class, null) == null
					|| Gui.find(upload, ch.talterio.jfw.gui.WrapTextArea.class, null).getText().isEmpty()); i++) {
				Thread.sleep(100);
			}
			assertEquals(receipt.getPath(), Gui.find(upload, ch.talterio.jfw.gui.WrapTextArea.class, null).getText());
			assertTrue(receipt.isFile());

			// its Steuerberechnung prints the calculation; Drucken afterwards prints what the print dialog selects (no HB)
			File pdf = ch.talterio.jastine.pub.startpanel.TaxReportPrinter.getPrintedPdfPath();
			for (int round = 0; round < 2; round++) {
				pdf.delete();
				if (round == 0) {
					press(upload, "Steuerberechnung");
				} else {
					Gui.closeDialogs();
					Gui.choose(ch.talterio.actions.PrintAction.class);
					Gui.click(Gui.waitFor("VSTax"), "Nein");
					Gui.click(Gui.waitFor(ch.talterio.jastine.pub.vs.nat.dialogs.PrintDialog.class), "OK");
				}
				assertTrue(Gui.waitForFile(pdf));
				Gui.waitForPrint();
			}
			try (PDDocument printout = PDDocument.load(pdf)) {
				assertTrue(!new org.apache.pdfbox.text.PDFTextStripper().getText(printout).contains("(ausserkantonal)"));
			}

			// a kept file gone, another emptied and a stray one beside them when the return is opened again: the message lists each
			Gui.closeDialogs();
			assertTrue(new File(file.getPath() + "_Beilagen", "konto.pdf").delete());
			Files.write(new File(file.getPath() + "_Beilagen", "lohn.pdf").toPath(), new byte[0]);
			Files.write(new File(file.getPath() + "_Beilagen", "fremd.pdf").toPath(), "x".getBytes("UTF-8"));
			Gui.choose(OpenFileAction.class);
			Gui.chooseFiles(file);
			assertEquals("<html>Die Dateien dieser Beilagen wurden nicht gefunden; die Beilagen werden aus der Steuererklärung entfernt:<ul><li>konto.pdf</li></ul>"
					+ "Diese Dateien im Beilagen-Ordner der Steuererklärung gehören zu keiner Beilage und werden gelöscht:<ul><li>fremd.pdf</li></ul>"
					+ "Diese Beilagen sind leer (0 Bytes); sie werden aus der Steuererklärung entfernt und ihre Dateien gelöscht:<ul><li>lohn.pdf</li></ul></html>",
					Gui.find(Gui.waitFor("VSTax 2019"), javax.swing.JOptionPane.class, null).getMessage());
		} finally {
			server.stop();
		}
	}

	/** Beilagen > Datei hinzufügen: a PDF of that many pages with its description, group and type, kept whole. */
	private File add(String name, String description, int pages, int group, int type) throws Exception {
		File pdf = new File(tmp.getRoot(), name);
		try (PDDocument doc = new PDDocument()) {
			for (int i = 0; i < pages; i++) {
				doc.addPage(new PDPage());
			}
			doc.save(pdf);
		}
		Gui.choose(AddFilesAction.class);
		AddEditAttachmentDialog dialog = Gui.waitFor(AddEditAttachmentDialog.class);
		SwingUtilities.invokeAndWait(() -> {
			List<JTextComponent> fields = Gui.collect(dialog, JTextComponent.class);
			fields.get(0).setText(pdf.getPath());
			fields.get(1).setText(description);
			Gui.collect(dialog, KeyComboBox.class).get(0).selectKey(group);
			Gui.collect(dialog, KeyComboBox.class).get(1).selectKey(type);
		});
		Gui.click(dialog, "OK");
		if (pages > 1) {
			Gui.click(Gui.waitFor("VSTax 2019"), "Nein"); // not split page by page
		}
		for (int i = 0; i < 50 && dialog.isVisible(); i++) {
			Thread.sleep(100);
		}
		return pdf;
	}

	/** Presses the wizard's button (or choice) with that text once it shows. */
	private static void press(JDialog dialog, String text) throws Exception {
		for (int i = 0; i < 50 && (Gui.find(dialog, javax.swing.AbstractButton.class, text) == null
				|| !Gui.find(dialog, javax.swing.AbstractButton.class, text).isShowing()); i++) {
			Thread.sleep(100);
		}
		Gui.click(dialog, text);
		Thread.sleep(500);
	}
}
