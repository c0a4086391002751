package ch.talterio.jfw.gui;

/** A text area that wraps its lines at word boundaries (part 003's upload result step). */
public class WrapTextArea extends TextArea {

	private static final long serialVersionUID = 1L;

	public WrapTextArea() {
		super();
		setLineWrap(true);
		// With word style, lines break between words rather than inside a word at the edge.
		setWrapStyleWord(true);
	}
}
