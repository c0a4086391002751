package ch.talterio.jfw.ui;

import java.awt.LayoutManager;

/** The framework's base panel ({@link ch.talterio.jfw.gui.BasePanel}) under the name part 003's attachments import. */
public class UiPanel extends ch.talterio.jfw.gui.BasePanel {

	private static final long serialVersionUID = 1L;

	public UiPanel() {
		super();
	}

	/**
	 * Both constructors only pass on to BasePanel; this class adds no behaviour of its own.
	 */
	public UiPanel(LayoutManager layout) {
		super(layout);
	}
}
