package ch.talterio.jastine.session;

import ch.talterio.jastine.TaxManager;
import ch.talterio.jastine.print.PdfDocument;
import ch.talterio.jfw.output.pdf.PdfEmbedder;

/**
 * A print session of the open tax return (part 003's name of the print document): the forms of a
 * print sequence, printed automatically or not; {@code destruct()} ends it.
 */
public class Session extends PdfDocument {

	public Session(PdfEmbedder embedder) {
		super(embedder);
	}

	/** Prints the form instances of the sequence (e.g. "QuittungsDruckSequenz"), in its order. */
	public void setSequence(String sequenceKey) {
		// The sequence is read from the TaxManager singleton on every call, so the tax model data
		// current at that moment supplies the forms.
		setForms(TaxManager.getInstance().getTaxModelData().getIterator(sequenceKey));
	}

	public void setAutoPrint(boolean autoPrint) {
		setPrinting(autoPrint);
	}

	/** Same as {@link #setSilent(boolean)}. */
	public void setQuiet(boolean quiet) {
		setSilent(quiet);
	}
}
