package ch.talterio.jastine.pub.vs.nat.steps;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import ch.talterio.actions.PrintAction;
import ch.talterio.actions.SaveAction;
import ch.talterio.actions.UploadAction;
import ch.talterio.jastine.data.record.AppContext;
import ch.talterio.jastine.pub.startpanel.Gui;
import ch.talterio.jastine.pub.startpanel.Start;
import ch.talterio.jastine.pub.startpanel.TaxReportPrinter;
import ch.talterio.jastine.pub.vs.nat.dialogs.PrintDialog;
import ch.talterio.jfw.Configuration;
import ch.talterio.stubs.servers.VsTaxDeclarationServer;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.pdf417.PDF417Reader;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.URL;
import java.nio.file.Files;

import javax.swing.JRadioButton;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;
import javax.xml.ws.Endpoint;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.rendering.PDFRenderer;
import org.apache.pdfbox.text.PDFTextStripper;
import org.junit.After;
import org.junit.Test;

/**
 * Upload through the wizard (Datei > Übermitteln: UploadAction, UploadDialog and its steps) of two returns one after
 * the other in one session: each arrives at the VS upload server replacement (where the shipped setting points) with
 * its own tax data (the return's own XML). Drucken afterwards prints what the print dialog selects, not the forms the
 * upload's receipt marked (HB is no form of a resident's return), and the printout's 2D barcode holds the second return.
 * Runs under Xvfb.
 */
public class UploadExchangeTest {

	private static final String TAX_NUMBER_A = "125.001.152.10";
	private static final String TAX_NUMBER_B = "125.001.153.20";

	private Endpoint server;

	@After
	public void stopServer() {
		if (server != null) {
			server.stop();
		}
	}

	@Test
	public void twoReturnsUploadedThenPrinted() throws Exception {
		Gui.start(Files.createTempDirectory("vstax-home").toFile());
		File store = Files.createTempDirectory("vs-upload-store").toFile();
		// The keys carry the digits of TAX_NUMBER_A and TAX_NUMBER_B without dots. The values are
		// the access codes passed to upload, so changing a tax number needs a matching key here.
		Files.write(new File(store, "accounts.properties").toPath(), "C12500115210190=TX777\nC12500115320190=TX888\n".getBytes());
		// The server takes the port of the configured taxdeclaration.url, so the wizard reaches it
		// without any change to the shipped setting.
		server = VsTaxDeclarationServer.start(new URL(Configuration.getInstance().getString("taxdeclaration.url")).getPort(), store);
		File dir = Files.createTempDirectory("vstax-returns").toFile();

		// The store names arrivals in order, 1_taxdata then 2_taxdata. Each upload waits for its
		// own file, so the two calls must stay in this order.
		upload(new File(dir, "a.vstax19"), TAX_NUMBER_A, "TX777", new File(store, "1_taxdata"));
		upload(new File(dir, "b.vstax19"), TAX_NUMBER_B, "TX888", new File(store, "2_taxdata"));
		String a = new String(Files.readAllBytes(new File(store, "1_taxdata").toPath()), "UTF-8");
		String b = new String(Files.readAllBytes(new File(store, "2_taxdata").toPath()), "UTF-8");
		// Each file must hold only its own number. This catches data of the first return carried
		// over into the second in the same session.
		assertTrue(a.contains(TAX_NUMBER_A) && !a.contains(TAX_NUMBER_B));
		assertTrue(b.contains(TAX_NUMBER_B) && !b.contains(TAX_NUMBER_A));
		// the transmitted tax data stay the return's own XML (not the barcode's form)
		assertTrue(a, a.contains("<StEDaten><TaxElement ID=\"StaticElements\">"));

		// Drucken: print (not upload), the print dialog's selection as PDF printout
		File pdf = TaxReportPrinter.getPrintedPdfPath();
		// Deleted first so that waitForFile sees the new printout and not one left from an earlier
		// run.
		pdf.delete();
		Gui.choose(PrintAction.class);
		// The prompt titled VSTax must be answered with Nein before the print dialog opens.
		Gui.click(Gui.waitFor("VSTax"), "Nein");
		Gui.click(Gui.waitFor(PrintDialog.class), "OK");
		assertTrue(Gui.waitForFile(pdf));
		// waitForFile only sees that the file exists. This wait lets printing finish before PDFBox
		// loads the PDF.
		Gui.waitForPrint();
		try (PDDocument printout = PDDocument.load(pdf)) {
			assertFalse("HB", new PDFTextStripper().getText(printout).contains("(ausserkantonal)"));
		}
		String codes = symbols(pdf);
		// Printing follows the second upload, so the barcode must carry return B and nothing of A.
		assertTrue(codes, codes.contains(TAX_NUMBER_B) && !codes.contains(TAX_NUMBER_A));
	}

	/**
	 * The texts of the printout's PDF417 symbols, page by page, joined (the first begins with the 2D barcode's head
	 * line); their bytes as ZXing gives them, one character a byte.
	 */
	public static String symbols(File pdf) throws Exception {
		StringBuilder codes = new StringBuilder();
		try (PDDocument printout = PDDocument.load(pdf)) {
			for (int i = 0; i < printout.getNumberOfPages(); i++) {
				BufferedImage image = new PDFRenderer(printout).renderImageWithDPI(i, 200);
				int[] pixels = image.getRGB(0, 0, image.getWidth(), image.getHeight(), null, 0, image.getWidth());
				try {
					// the symbols' column, left of the cover letter's QR code: the PDF417 reader takes runs of the QR
					// code's modules above the symbols for their start and stop patterns and then finds none
					for (Result code : new PDF417Reader().decodeMultiple(new BinaryBitmap(new HybridBinarizer(
							new RGBLuminanceSource(image.getWidth(), image.getHeight(), pixels)))
							.crop(0, 0, image.getWidth() * 2 / 3, image.getHeight()))) {
						codes.append(code.getText());
					}
				} catch (NotFoundException e) {
					// a page without a 2D barcode
				}
			}
		}
		return codes.toString();
	}

	/** A new return of the tax number, saved under the file, then uploaded with the access code through the wizard. */
	private static void upload(File file, String taxNumber, String code, File received) throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			AppContext record = Start.getInstance().createRecordCopy();
			record.setFile(file);
			record.getModel().getChild("StaticElements").getElement("MDT_CSteuerpflNr").setValue(taxNumber);
			record.getModel().getChild("StaticElements").getElement("MDT_CName").setValue("Muster");
			record.getModel().getChild("StaticElements").getElement("MDT_DGeburtsdatum").setValue("05.01.1980");
			Start.getInstance().setRecord(record);
			ch.talterio.jastine.pub.startpanel.ProfileSettings.getInstance().showFirstPage();
		});
		Gui.choose(SaveAction.class);
		assertTrue(Gui.waitForFile(file));
		Gui.choose(UploadAction.class);
		UploadDialog wizard = Gui.waitFor(UploadDialog.class);
		assertNotNull("upload wizard", wizard);
		// The second radio button is the upload without attachments, so the order of the buttons
		// matters.
		SwingUtilities.invokeAndWait(() -> Gui.collect(wizard, JRadioButton.class).get(1).doClick()); // without attachments
		Gui.click(wizard, "Weiter");
		// Gives the next step time to show its text field before get(0) picks the first one.
		Thread.sleep(1000);
		SwingUtilities.invokeAndWait(() -> Gui.collect(wizard, JTextComponent.class).get(0).setText(code));
		Gui.click(wizard, "Start");
		assertTrue(Gui.waitForFile(received));
		// Waits up to 300 × 100 ms = 30 s for the receipt step. The dialogs are closed even if it
		// never appears.
		for (int i = 0; i < 300 && Gui.find(wizard, ReceiptStepPanel.class, null) == null; i++) {
			Thread.sleep(100);
		}
		Gui.closeDialogs();
	}
}
