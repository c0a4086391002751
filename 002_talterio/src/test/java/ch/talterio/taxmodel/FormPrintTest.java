package ch.talterio.taxmodel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import ch.talterio.jastine.AppContext;
import ch.talterio.jastine.model.FormInstance;
import ch.talterio.jastine.navigation.Target;
import ch.talterio.jastine.print.PdfDocument;
import ch.talterio.jastine.pub.gr.jur.FormularPrinter;
import ch.talterio.jastine.pub.gr.jur.Start;
import ch.talterio.jastine.pub.gr.jur.Workflow;

import java.awt.Dialog;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;

import javax.swing.SwingUtilities;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;
import org.junit.Test;

/**
 * The model's forms on the program's own path (Start.main under Xvfb): a new return shows the page
 * of its main form HA in the main window, and the form, marked for printing, is written as PDF by
 * FormularPrinter (the print dialog's export) with the form's pages.
 */
public class FormPrintTest {

	@Test
	public void newReturnShowsFormPageAndPrintsItToPdf() throws Exception {
		File home = Files.createTempDirectory("softaxj").toFile();
		System.setProperty("user.home", home.getPath());
		Start.main(new String[] { "noupdatecheck" });
		long end = System.currentTimeMillis() + 60000;
		while (!Start.getInstance().getMainFrame().isShowing() && System.currentTimeMillis() < end) {
			Thread.sleep(200);
		}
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
		final Object[] result = new Object[2];
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				FormPage page = (FormPage) AppContext.getInstance().getCurrentPage();
				result[0] = page;
				FormInstance form = AppContext.getInstance().getCurrentForm();
				form.addFlags(2); // marked for printing
				PdfDocument doc = AppContext.getInstance().getPdfDocument();
				FormularPrinter.prepareDocument(doc, true, false);
				result[1] = FormularPrinter.exportPdf(new File(home, "ha.pdf").getPath(), doc, false);
			}
		});
		FormPage page = (FormPage) result[0];
		assertNotNull("form page shown", page);
		assertEquals("HA", page.getForm().getForm().getName());
		assertTrue(page.isShowing());

		PDDocument pdf = PDDocument.load((File) result[1]);
		try {
			assertEquals(4, pdf.getNumberOfPages()); // HA's four pages
			PDFTextStripper text = new PDFTextStripper();
			text.setStartPage(4);
			assertTrue(text.getText(pdf).contains("Formular HA, Seite 4"));
		} finally {
			pdf.close();
		}
	}
}
