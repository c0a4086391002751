package ch.talterio.jastine.pub.gr.nat;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import ch.talterio.actions.PrintAction;
import ch.talterio.jastine.Controller;
import ch.talterio.jastine.model.ModelNode;
import ch.talterio.jastine.persistence.files.TaxReturn;
import ch.talterio.jastine.pub.gr.nat.dialogs.PrintDialog;
import ch.talterio.jastine.pub.gr.nat.dialogs.PrintSuccessDialog;
import ch.talterio.jfw.widgets.JfwCheckBox;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.pdf417.PDF417Reader;

import java.awt.Window;
import java.awt.image.BufferedImage;
import java.io.File;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.rendering.PDFRenderer;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Datei > Drucken of a saved return: the print dialog lists the return's forms, with PDF export
 * and OK the printout is written beside the return; it holds HA's page with the values typed and
 * the barcode page (BC, printed with HA) with the return's 2D barcode. "Steuererklärung
 * abschliessen" in the closing box completes the return with today's date.
 */
public class PrintTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void printWritesThePdfOfTheChosenForms() throws Exception {
		File home = tmp.newFolder("home");
		Gui.start(home);
		TaxReturn form = Start.getInstance().createForm();
		ModelNode statics = form.getDocument().getElement("StaticElements");
		statics.getElement("MDT_CName").setValue("Muster");
		statics.getElement("MDT_CVorname").setValue("Anna");
		SwingUtilities.invokeAndWait(() -> {
			Start.getInstance().setCurrentForm(form);
			Controller.getInstance().setCurrentPage("HA", 1);
		});
		File file = new File(home, "Muster.softaxn21");
		// saveAs runs later because it opens a file chooser that chooseFiles answers from this
		// thread.
		SwingUtilities.invokeLater(() -> Start.getInstance().saveAs(form));
		Gui.chooseFiles(file);
		assertTrue(Gui.waitForFile(file));

		Gui.choose(PrintAction.class);
		PrintDialog dialog = null;
		// Up to 30 s (300 × 100 ms); a question whether to upload or print may come first, and
		// Nein chooses print.
		for (int i = 0; i < 300 && dialog == null; i++) {
			Thread.sleep(100);
			// electronic upload or print: print
			JDialog question = Gui.find(JDialog.class);
			if (question != null && Gui.find(question, JOptionPane.class, null) != null) {
				Gui.click(question, "Nein");
			}
			dialog = Gui.find(PrintDialog.class);
		}
		assertNotNull("print dialog", dialog);
		assertTrue(Gui.collect(dialog, javax.swing.JTree.class).get(0).getRowCount() > 0);
		Gui.click(dialog, "Pdf Export");
		// 500 ms for the check box to take the click.
		Thread.sleep(500);
		assertTrue(Gui.find(dialog, JfwCheckBox.class, "Pdf Export").isSelected());
		Gui.click(dialog, "OK");
		// The printout is named after the return and the year: Muster_2021.pdf.
		File pdf = new File(home, "Muster_2021.pdf");
		Gui.chooseFiles(pdf);
		PrintSuccessDialog done = Gui.waitForPrint();
		assertNotNull("printed", done);
		// "Steuererklärung abschliessen" (ticked) and OK complete the return today; the program saves it, under the name the user gives
		assertTrue(Gui.find(done, JfwCheckBox.class, "Steuererkl\u00e4rung abschliessen").isSelected());
		Gui.click(done, "OK");
		File completed = new File(home, "Muster abgeschlossen.softaxn21");
		Gui.chooseFiles(completed);
		// The closing label is checked only after the thread named druckVorbereiten ends.
		Gui.waitForThreads("druckVorbereiten");
		// dd.MM.yyyy is the form both the label and the exported CSV field use.
		String today = new java.text.SimpleDateFormat("dd.MM.yyyy").format(new java.util.Date());
		assertTrue(Gui.collect(Start.getInstance().getMainFrame(), javax.swing.JLabel.class).stream()
				.anyMatch(l -> ("Steuererkl\u00e4rung abgeschlossen am " + today).equals(l.getText())));
		assertTrue(new ch.talterio.jastine.pub.gr.nat.export.SterkXmlFile(completed).toCsvLine().contains(";" + today + ";"));
		Gui.closeDialogs();

		// protected export: opened with the owner password the program sets
		PDDocument doc = PDDocument.load(pdf, "CHANGE_ME");
		try {
			// At 72 dpi more than 500 dark pixels means HA's page shows its values.
			BufferedImage first = new PDFRenderer(doc).renderImageWithDPI(0, 72);
			assertTrue("HA's page shows its fields", dark(first) > 500);
			// the barcode pages: their symbols, top down, hold the return's whole XML
			StringBuilder codes = new StringBuilder();
			for (int i = 0; i < doc.getNumberOfPages(); i++) {
				// 200 dpi, so the PDF417 symbols are large enough to decode.
				BufferedImage image = new PDFRenderer(doc).renderImageWithDPI(i, 200);
				int[] pixels = image.getRGB(0, 0, image.getWidth(), image.getHeight(), null, 0, image.getWidth());
				try {
					Result[] page = new PDF417Reader().decodeMultiple(new BinaryBitmap(new HybridBinarizer(
							new RGBLuminanceSource(image.getWidth(), image.getHeight(), pixels))));
					// Symbols are sorted by their topmost result point, so their texts join in
					// reading order; null points are skipped.
					java.util.Arrays.sort(page, java.util.Comparator.comparingDouble(r -> java.util.Arrays.stream(r.getResultPoints())
							.filter(java.util.Objects::nonNull).mapToDouble(p -> p.getY()).min().getAsDouble()));
					for (Result code : page) {
						codes.append(code.getText());
					}
				} catch (com.google.zxing.NotFoundException e) {
					// no barcode on this page
				}
			}
			// The XML's closing tag at the end shows all parts were read, and in order.
			assertTrue("the barcode pages", codes.toString().contains("Muster") && codes.toString().endsWith("</StE>"));
		} finally {
			doc.close();
		}
		// Every window is disposed so that the next test starts with none.
		for (Window w : Window.getWindows()) {
			w.dispose();
		}
	}

	/** The number of dark pixels of the page. */
	private static int dark(BufferedImage image) {
		int n = 0;
		for (int y = 0; y < image.getHeight(); y++) {
			for (int x = 0; x < image.getWidth(); x++) {
				// The low byte is the blue channel; below 128 counts as dark.
				if ((image.getRGB(x, y) & 0xff) < 128) {
					n++;
				}
			}
		}
		return n;
	}
}
