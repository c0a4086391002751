package ch.talterio.jfw.gui;

/** The framework's push button ({@link JfwButton}, text from a resource key) under part 003's name. */
public class Button extends JfwButton {

	private static final long serialVersionUID = 1L;

	public Button(String key) {
		super(key);
	}
}
