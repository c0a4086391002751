package ch.talterio.jfw.swing;


/** AppFrame of the framework under the name some parts import. */
public class AppFrame extends ch.talterio.jfw.ui.JfwFrame {
	private static final long serialVersionUID = 1L;

	public AppFrame() {
		super();
	}

	public AppFrame(String titleKey) {
		super(titleKey);
	}
}
