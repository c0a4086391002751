package ch.talterio.jastine.printing;

import ch.talterio.jastine.print.PdfDocument;
import ch.talterio.jfw.output.pdf.PdfEmbedder;
import ch.talterio.jfw.data.date.JfwDate;
import ch.talterio.jfw.data.date.DateValue;

import java.util.Iterator;

/**
 * The printout of gr.nat's tax return (to the printer or as PDF): the framework's print document
 * with the names Start uses.
 */
public class TaxPrinter extends PdfDocument {

	private boolean collate;

	public TaxPrinter(PdfEmbedder embedder) {
		super(embedder);
	}

	/** The date printed on the pages. */
	public void setPrintDate(DateValue date) {
		JfwDate printDate = new JfwDate();
		// Only the instant, in milliseconds, is taken over into a new JfwDate; the caller's object
		// is not kept.
		printDate.setTimeInMillis(date.getTimeInMillis());
		setDate(printDate);
	}

	/** The forms to print, in order (the ones chosen in the print dialog). */
	public void setPages(Iterator forms) {
		setForms(forms);
	}

	/** True: written as PDF, on the forms' PDF pages (their body is not drawn again); false: printed on paper. */
	public void setPdfOutput(boolean pdf) {
		// For PDF output the body comes from the forms' PDF pages, so drawing it as well would
		// print it twice.
		setSkipBody(pdf);
	}

	/** True: the copies are printed one after the other, each complete. */
	public void setCollate(boolean collate) {
		this.collate = collate;
	}

	/** True if each page is drawn only once (PDF output); a print job draws each page twice. */
	public boolean isRendered() {
		return isSinglePass();
	}
}
