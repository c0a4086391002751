package ch.talterio.jfw.ui;

/** The framework's text area ({@link ch.talterio.jfw.gui.TextArea}) under the name part 003 imports. */
public class TextArea extends ch.talterio.jfw.gui.TextArea {

	private static final long serialVersionUID = 1L;

	public TextArea() {
		super();
	}
}
