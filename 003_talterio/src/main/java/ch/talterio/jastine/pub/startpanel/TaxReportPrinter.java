package ch.talterio.jastine.pub.startpanel;

import ch.talterio.jastine.AppContext;
import ch.talterio.jastine.print.PdfDocument;
import ch.talterio.jastine.session.Session;

import com.glance.pdf.A.B;
import com.glance.pdf.A.F;

import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.io.File;

import org.apache.log4j.Logger;

/**
 * Prints the tax return (the forms of the open record, with their barcodes) on a printer, or
 * writes it as the PDF printout ({@link #getPrintedPdfPath()}); {@link #isFinished()} tells
 * whether it was done. The electronic deliveries (web service, cloud) are the upload wizard's.
 */
public class TaxReportPrinter {

	private static final Logger LOGGER = Logger.getLogger(TaxReportPrinter.class);

	private boolean finished = false;

	/** The PDF printout of the tax return in the data folder. */
	public static File getPrintedPdfPath() {
		return new File(Start.getDataDir(), "VSTax2019_Steuererklaerung.pdf");
	}

	public void print(boolean createPdf, boolean hasErrors, boolean sendToWebService, boolean sendToCloud,
			boolean printPrintouts) {
		// Reset at each call; true only after the PDF is written or the print job ran.
		finished = false;
		try {
			PdfDocument doc = AppContext.getInstance().getPdfDocument();
			if (createPdf) {
				File out = getPrintedPdfPath();
				// Makes the data folder if missing; this path's parent is always that folder.
				out.getParentFile().mkdirs();
				F.A(doc, out.getPath());
				finished = true;
			} else {
				PrinterJob job = PrinterJob.getPrinterJob();
				job.setPageable(doc);
				// Cancelling the printer dialog prints nothing and leaves finished false.
				if (job.printDialog()) {
					job.print();
					finished = true;
				}
			}
		} catch (B | PrinterException e) {
			// Failures are only logged; the caller sees them only through isFinished() being
			// false.
			LOGGER.error("Drucken fehlgeschlagen", e);
		}
	}

	public boolean isFinished() {
		return finished;
	}

	/** The file the declaration PDF is rendered to (the PDF printout's path). */
	public static String getTemplate() {
		return getPrintedPdfPath().getPath();
	}

	/**
	 * Readies the session for the tax return's print: the print sequence of the declaration type,
	 * silent (no dialogs) or not, as a preview or for output.
	 */
	public static void prepare(Session session, boolean silent, boolean preview) {
		session.setSequence(Start.getInstance().getPrintSequence());
		session.setSilent(silent);
		session.setPreview(preview);
	}

	/** Writes the session's pages as PDF into the file of the path. */
	public static File render(String path, Session session) throws B {
		File out = new File(path);
		// A bare file name has no parent folder, so nothing is made then.
		if (out.getParentFile() != null) {
			out.getParentFile().mkdirs();
		}
		F.A(session, out.getPath());
		return out;
	}
}
