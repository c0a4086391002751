package ch.talterio.jfw.widgets;


/** JfwPopupMenu of the framework under the name some parts import. */
public class JfwPopupMenu extends ch.talterio.jfw.ui.JfwPopupMenu {
	private static final long serialVersionUID = 1L;

	public JfwPopupMenu() {
		super();
	}

	public JfwPopupMenu(String label) {
		super(label);
	}
}
