/*
 * Prints the receipt and attachments PDF from the current form sequence. generate prepares
 * printing, then marks each form through setPrintModeOverride(2) when its code is QZ and through
 * setPrintMode(2) otherwise. It exports to a path derived from the open document, but only when
 * the PDF has pages. Once preparation succeeds, the PDF document is destroyed and printing is
 * finished on every path. generate returns true only when a file was written, and getPdfFile then
 * returns that file.
 */
package ch.talterio.jastine.pub.gr.jur.datacontainer;

import ch.talterio.jastine.AppContext;
import ch.talterio.jastine.element.FormElement;
import ch.talterio.jastine.print.PdfDocument;
import ch.talterio.jastine.pub.gr.jur.FormularPrinter;
import ch.talterio.jastine.pub.gr.jur.Start;

import java.io.File;
import java.util.Iterator;

import org.apache.log4j.Logger;

/*
 * Creates the PDF with the receipt and the attachments
 */
public class ReceiptAttachments {
	static final Logger logger = Logger.getLogger("QuittungBeilagen");

	public final static String receiptTypeCode = "QZ";

	private File pdfFile;

	public boolean generate()  {
		try {
			AppContext.getInstance().prepareForPrint();
		} catch (Exception e) {
			logger.error("Fehler in prepareForPrint.", e);
			return false;
		}

		PdfDocument pdfDocument = AppContext.getInstance().getPdfDocument();
		try {
			for(Iterator it = AppContext.getInstance().getFormSequence().elementIterator(); it.hasNext();) {
				FormElement form = (FormElement) it.next();
				if(form.getDefinition().getCode().equals(receiptTypeCode))
					form.setPrintModeOverride(2);
				else
					form.setPrintMode(2);
			}

			pdfFile = null;
			pdfDocument.setStartPage(0);
			pdfDocument.setTitle(null);
			pdfDocument.setPrintable(true);
			pdfDocument.setCompressed(true);

			// With zero pages no file is written, so pdfFile stays null and generate reports
			// false.
			if(pdfDocument.getNumberOfPages() > 0)
				pdfFile = FormularPrinter.exportPdf(buildOutputPath(), pdfDocument, false);

		} catch (Exception e) {
			logger.error("Error while creating Steuererklärung as Pdf.", e);
			pdfFile = null;
		} finally {
			pdfDocument.destruct();
			AppContext.getInstance().finishPrint();
		}
		if(pdfFile == null)
			return false;
		return true;
	}

	public File getPdfFile() {
		return pdfFile;
	}

	/**
	 * Swaps the extension of the open document's path, so /data/firm.softaxj21 becomes
	 * /data/firm_2021_QB.pdf. A path without any dot makes substring(0, -1) throw.
	 */
	public static String buildOutputPath() {
		String path = Start.getInstance().getCurrentDocument().getFile().getAbsolutePath();
		int dotPos = path.lastIndexOf(".");
		path = path.substring(0, dotPos);
		path = path + "_" + 2021 + "_QB.pdf";
		return path;
	}
}
