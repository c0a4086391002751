package ch.talterio.jfw.components;

import java.awt.Component;

/** ScrollPane of the framework under the name 006 help imports. */
public class ScrollPane extends ch.talterio.jfw.gui.ScrollPane {
	private static final long serialVersionUID = 1L;

	public ScrollPane(Component view) {
		super(view);
	}
}
