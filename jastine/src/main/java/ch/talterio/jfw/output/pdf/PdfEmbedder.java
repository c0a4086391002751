package ch.talterio.jfw.output.pdf;

import java.util.Date;

/**
 * The data of one PDF/print run of a tax model: its time stamp, taken when the run starts, so all
 * pages and barcodes of the run carry the same time.
 */
public class PdfEmbedder {

	private final Date time;

	public PdfEmbedder() {
		// Taken once here; every call of getTime() returns this same instant.
		this.time = new Date();
	}

	/** The time the run started (a copy). */
	public Date getTime() {
		// A copy, because Date is mutable and callers must not shift the run's time.
		return new Date(time.getTime());
	}
}
