package ch.talterio.jfw.ui;

import java.awt.LayoutManager;

/** ContentPanel of the framework under the name some parts import. */
public class ContentPanel extends ch.talterio.jfw.gui.ContentPanel {
	private static final long serialVersionUID = 1L;

	public ContentPanel() {
		super();
	}

	public ContentPanel(LayoutManager layout) {
		super(layout);
	}
}
