package ch.talterio.jastine.pub.gr.nat;

/**
 * The print job of the tax return as Start's print path names it: {@link FormPrinter} prints the
 * forms chosen in the print dialog (or writes them to a PDF file) and tells whether the user then
 * finalized the return.
 */
public class PrintOutcome extends FormPrinter {

	/** Prints the chosen forms (FormPrinter.print with the same arguments). */
	public void set(boolean writeFile, boolean embedFonts, boolean duplex, boolean fromFcAction) {
		// The arguments are passed on unchanged and in the same order.
		print(writeFile, embedFonts, duplex, fromFcAction);
	}

	/** true, when the user finalized the return in the print's result dialog. */
	public boolean isCompleted() {
		return isDialogResult();
	}
}
