package ch.talterio.jastine.print;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import ch.talterio.jastine.TaxManager;
import ch.talterio.jastine.gui.VisualFormPage;
import ch.talterio.jastine.model.DefaultFormClass;
import ch.talterio.jastine.model.DefaultFormModel;
import ch.talterio.jastine.model.DefaultTaxModel;
import ch.talterio.jastine.model.Form;
import ch.talterio.jastine.model.FormInstance;
import ch.talterio.jastine.model.FormTemplate;
import ch.talterio.jastine.model.PageClass;
import ch.talterio.jfw.JfwApplication;

import java.io.File;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.text.PDFTextStripper;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Prints the pages of a tax model's form through 006 print (TaxManager.getPdfWriter, the PDF
 * writer) into a PDF file: every printable page of the form instance is one page of the file,
 * with its form page body.
 */
public class PrintToPdfTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** Folder of the form page PDFs ("page1.pdf" ...). */
	static File pageDir;

	/** The printable page of the test form: the form page PDF of its page number. */
	public static class PrintPage extends VisualFormPage {
		/**
		 * Built from its class name through PageClass, so it gets no test instance. That is why
		 * pageDir is static. Page 1 loads "page1.pdf".
		 */
		public PrintPage(FormInstance form, Integer page) {
			super(form, page);
			loadMainFile(new File(pageDir, "page" + page + ".pdf"));
		}
	}

	/** Two pages, printed with {@link PrintPage}. */
	static class TwoPages implements FormTemplate {
		public int getMaxPageIndex() { return 2; }
		public int getPageCount() { return 2; }
		/**
		 * Screen and print use the same page class; the page number reaches its constructor.
		 */
		public PageClass getVisualPage(int index) { return new PageClass(PrintPage.class.getName()); }
		public PageClass getPrintPage(int index) { return new PageClass(PrintPage.class.getName()); }
		public String getPrinterClassName() { return null; }
		public int getPageCycle() { return 2; } // its two page layouts
		public String getNumberingKey() { return null; }
		public int getFixedPageNumber() { return 0; }
		public boolean startsOnNewSheet() { return false; }
		public boolean endsSheet() { return false; }
	}

	/** A model with the one form "HA". */
	public static class PrintModel extends DefaultTaxModel {
		@Override
		public void initialize() {
			DefaultFormModel data = new DefaultFormModel();
			setOwner(data);
			data.setContext(this);
			data.addFormInstance(new DefaultFormClass("HA", new TwoPages()));
		}
	}

	@Test
	public void printsEveryPageOfTheFormIntoThePdf() throws Exception {
		// The page files must exist before printing, because each PrintPage loads its file in its
		// constructor.
		pageDir = tmp.newFolder("pages");
		writePage(new File(pageDir, "page1.pdf"), "Hauptformular Seite eins");
		writePage(new File(pageDir, "page2.pdf"), "Hauptformular Seite zwei");

		if (JfwApplication.thisApp == null) {
			new JfwApplication(new String[0], PrintToPdfTest.class, "Jastine Test", tmp.getRoot().getPath(), null, null,
					null, false, true);
		}
		TaxManager manager = TaxManager.getInstance();
		manager.setTaxModelClass(PrintModel.class);
		Form form = manager.getTaxModelData().getForm("HA");
		FormInstance instance = form.createInstanceFor(null, manager.getTaxModel());
		// Without this flag, the instance wouldn't count among the printable pages.
		instance.addFlags(2); // marked for printing

		PdfWriter writer = manager.getPdfWriter();
		// Must run before the page count is read.
		writer.prepare();
		// One page per page of the form, as getPageCount returns 2.
		assertEquals(2, writer.getNumberOfPages());

		File out = new File(tmp.getRoot(), "steuererklaerung.pdf");
		com.glance.pdf.A.F.A(writer, out.getPath());

		PDDocument doc = PDDocument.load(out);
		try {
			assertEquals(2, doc.getNumberOfPages());
			PDFTextStripper text = new PDFTextStripper();
			// Only page 2 is read. "Seite zwei" is only in page2.pdf, so the second page was
			// printed from the file of page number 2.
			text.setStartPage(2);
			text.setEndPage(2);
			assertTrue(text.getText(doc).contains("Seite zwei"));
		} finally {
			doc.close();
		}
	}

	/**
	 * One A4 page with one line of Helvetica 14 at x 72, y 700 points.
	 */
	private static void writePage(File file, String text) throws Exception {
		PDDocument doc = new PDDocument();
		try {
			PDPage page = new PDPage(PDRectangle.A4);
			doc.addPage(page);
			PDPageContentStream s = new PDPageContentStream(doc, page);
			s.beginText();
			s.setFont(PDType1Font.HELVETICA, 14);
			s.newLineAtOffset(72, 700);
			s.showText(text);
			s.endText();
			// The content stream is closed before save, since PDFBox writes the page content on
			// close.
			s.close();
			doc.save(file);
		} finally {
			doc.close();
		}
	}
}
