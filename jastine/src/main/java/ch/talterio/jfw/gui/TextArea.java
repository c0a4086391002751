package ch.talterio.jfw.gui;

/** The framework's text area ({@link JfwTextArea}) under the name parts 001, 003 and 012 import. */
public class TextArea extends JfwTextArea {
	private static final long serialVersionUID = 1L;

	public TextArea() {
		super();
	}

	public TextArea(String text) {
		super(text);
	}

	/** Shows the text (null: empty). */
	public void setContent(String text) {
		setText(text);
	}
}
