package ch.talterio.taxmodel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import ch.talterio.jastine.AppContext;
import ch.talterio.jastine.TaxManager;
import ch.talterio.jastine.form.item.FormTextField;
import ch.talterio.jastine.gui.ChangeNotifier;
import ch.talterio.jastine.model.FormInstance;
import ch.talterio.jastine.navigation.Target;
import ch.talterio.jastine.print.PdfDocument;
import ch.talterio.jastine.pub.gr.jur.FormularPrinter;
import ch.talterio.jastine.pub.gr.jur.Gui;
import ch.talterio.jastine.pub.gr.jur.Start;
import ch.talterio.jastine.pub.gr.jur.Workflow;

import java.awt.Dialog;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;

import javax.swing.SwingUtilities;

import ch.talterio.jastine.pub.gr.jur.blankforms.PrintDialog;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.pdf417.PDF417Reader;

import java.awt.image.BufferedImage;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.rendering.PDFRenderer;
import org.apache.pdfbox.text.PDFTextStripper;
import org.junit.Test;

/**
 * The model's forms on the program's own path (Start.main under Xvfb): a new return shows the page
 * of its main form HA in the main window, and the form, marked for printing, is written as PDF by
 * FormularPrinter (the print dialog's export) with the form's pages; printed through the print
 * dialog and saved as PDF, HA takes its barcode page along, with the return's 2D barcode, and the
 * forms the dialog leaves unticked (SB, FR) are not printed; the forms show the firm's name.
 */
public class FormPrintTest {

	@Test
	public void newReturnShowsFormPageAndPrintsItToPdf() throws Exception {
		File home = Files.createTempDirectory("softaxj").toFile();
		System.setProperty("user.home", home.getPath());
		Start.main(new String[] { "noupdatecheck" });
		// Waits up to 60 s for the main window, polling every 200 ms; after that the test goes on
		// regardless.
		long end = System.currentTimeMillis() + 60000;
		while (!Start.getInstance().getMainFrame().isShowing() && System.currentTimeMillis() < end) {
			Thread.sleep(200);
		}
		// Gives the dialogs shown at start time to appear before they are disposed.
		Thread.sleep(2000);
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				// the start guidelines
				for (Window w : Window.getWindows()) {
					if (w instanceof Dialog && w.isShowing()) {
						w.dispose();
					}
				}
				Start.getInstance().setCurrentDocument(Start.getInstance().createNewDocument());
				Workflow.getInstance().navigate(new Target(1, "HA", 1));
			}
		});
		// Carries the page and the written PDF file out of the event thread; result[1] is read as
		// a File below.
		final Object[] result = new Object[2];
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				FormPage page = (FormPage) AppContext.getInstance().getCurrentPage();
				result[0] = page;
				FormInstance form = AppContext.getInstance().getCurrentForm();
				form.addFlags(2); // marked for printing
				PdfDocument doc = AppContext.getInstance().getPdfDocument();
				// The document is prepared before it is exported.
				FormularPrinter.prepareDocument(doc, true, false);
				result[1] = FormularPrinter.exportPdf(new File(home, "ha.pdf").getPath(), doc, false);
			}
		});
		FormPage page = (FormPage) result[0];
		assertNotNull("form page shown", page);
		assertEquals("HA", page.getForm().getForm().getName());
		assertTrue(page.isShowing());

		// a page printed on the printing thread (the event thread busy meanwhile) shows its values
		// at once: no update of its fields is left for after the page is destroyed
		AppContext.getInstance().getStaticElements().getElement("MDT_CFirmaGenaueBezeichnung1").setValue("Muster AG");
		// The latch keeps the event thread busy for up to 10 s, so nothing queued to it can run
		// while the printable page is made on this thread.
		java.util.concurrent.CountDownLatch busy = new java.util.concurrent.CountDownLatch(1);
		SwingUtilities.invokeLater(() -> {
			try {
				busy.await(10, java.util.concurrent.TimeUnit.SECONDS);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		});
		// Page 1 of the current form, made on this thread while the event thread waits.
		ChangeNotifier printPage = TaxManager.getInstance().createPrintablePage(AppContext.getInstance().getCurrentForm(), 1);
		String firm = Gui.find((java.awt.Container) printPage.asComponent(), FormTextField.class, null).getText();
		// Destroyed before the event thread is released, so any field update still queued would
		// run only after the page is gone.
		printPage.destruct();
		// Releases the event thread; without it the await would end only after 10 s.
		busy.countDown();
		assertEquals("Muster AG", firm);

		PDDocument pdf = PDDocument.load((File) result[1]);
		try {
			assertEquals(4, pdf.getNumberOfPages()); // HA's four pages
			PDFTextStripper text = new PDFTextStripper();
			// Only the last of the four pages is read.
			text.setStartPage(4);
			assertTrue(text.getText(pdf).contains("Formular HA, Seite 4"));
		} finally {
			pdf.close();
		}

		// Drucken: the barcode set-up and print preparation, the print dialog (HA takes its barcode
		// form BCA along, SB and FR stay unticked), then the printout saved as PDF with the forms
		// copy (which marks SB and FR for itself): the PDF holds the ticked forms with the barcode page
		Start.getInstance().configureBarcodeOutput();
		AppContext.getInstance().prepareForPrint();
		Start.getInstance().getCurrentDocument().setFile(new File(home, "muster.softaxj21"));
		SwingUtilities.invokeAndWait(() -> new PrintDialog(Start.getInstance().getMainFrame(), false, null).confirm());
		// Runs on its own thread, so this thread stays free to answer the file chooser and wait
		// for the printout.
		new Thread(() -> new FormularPrinter().printOrSave(true, false, true, false)).start();
		File printed = new File(home, "print.pdf");
		Gui.chooseFiles(printed);
		assertNotNull("printed", Gui.waitForPrint());
		Gui.closeDialogs();
		AppContext.getInstance().finishPrint();
		pdf = PDDocument.load(printed);
		try {
			String all = pageText(pdf, 1, pdf.getNumberOfPages());
			assertTrue(all.contains("Formular HE"));
			assertTrue("the forms show the firm's name", all.contains("Muster AG"));
			assertFalse("SB unticked", all.contains("Steuerberechnung"));
			assertFalse("FR unticked", all.contains("Fristerstreckung"));
			// the barcode page: the one page without text, with the 2D barcode drawn on it
			Result code = null;
			for (int i = 1; i <= pdf.getNumberOfPages() && code == null; i++) {
				// The barcode page is taken to be the one with no text.
				if (pageText(pdf, i, i).trim().length() == 0) {
					// PDFBox renders by a zero-based page index, while the text pages count from
					// 1.
					BufferedImage image = new PDFRenderer(pdf).renderImageWithDPI(i - 1, 150);
					// The scan width equals the image width, so the rows lie one after the other
					// in pixels.
					int[] pixels = image.getRGB(0, 0, image.getWidth(), image.getHeight(), null, 0, image.getWidth());
					// decode throws when the page holds no PDF417 barcode; the loop stops at the
					// first page decoded.
					code = new PDF417Reader().decode(new BinaryBitmap(new HybridBinarizer(
							new RGBLuminanceSource(image.getWidth(), image.getHeight(), pixels))));
				}
			}
			assertNotNull("a page with the 2D barcode", code);
			// More than 100 characters, so the barcode carries more than its head.
			assertTrue("the barcode holds the return's data", code.getText().length() > 100);
		} finally {
			pdf.close();
		}
	}

	/**
	 * from and to count pages from 1, both included.
	 */
	private static String pageText(PDDocument pdf, int from, int to) throws java.io.IOException {
		PDFTextStripper text = new PDFTextStripper();
		text.setStartPage(from);
		text.setEndPage(to);
		return text.getText(pdf);
	}
}
