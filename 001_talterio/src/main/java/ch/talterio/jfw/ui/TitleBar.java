package ch.talterio.jfw.ui;

/** A title with a description below it (resource keys): gr.nat's name of {@link ch.talterio.jfw.gui.ContentPanel}. */
public class TitleBar extends ch.talterio.jfw.gui.ContentPanel {
	private static final long serialVersionUID = 1L;

	public TitleBar() {
		// The behaviour is ContentPanel's; only the name differs.
		super();
	}
}
