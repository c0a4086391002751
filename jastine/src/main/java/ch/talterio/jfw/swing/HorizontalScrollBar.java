package ch.talterio.jfw.swing;


/** HorizontalScrollBar of the framework under the name some parts import. */
public class HorizontalScrollBar extends ch.talterio.jfw.ui.HorizontalScrollBar {
	private static final long serialVersionUID = 1L;

	public HorizontalScrollBar() {
		super();
	}

	public HorizontalScrollBar(int orientation) {
		super(orientation);
	}
}
