package ch.talterio.jfw.ui;

/**
 * An input field that carries a flag (gr.nat's IBAN field marks itself flagged).
 */
public interface FlaggedField {

	/**
	 * True when the field marks itself flagged, as the IBAN field does.
	 */
	boolean isFlagged();
}
