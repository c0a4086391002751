package ch.talterio.jfw.gui;

/** AppFrame of the framework under the name some parts import. */
public class BaseFrame extends ch.talterio.jfw.ui.JfwFrame {
	private static final long serialVersionUID = 1L;

	/**
	 * Both constructors pass straight to JfwFrame; titleKey goes in as given.
	 */
	public BaseFrame() {
		super();
	}

	public BaseFrame(String titleKey) {
		super(titleKey);
	}
}
