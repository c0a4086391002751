package ch.talterio.jfw.ui;

import java.awt.LayoutManager;

/** The framework's base panel ({@link ch.talterio.jfw.gui.BasePanel}) under the name part 003's wizards import. */
public class BasicPanel extends ch.talterio.jfw.gui.BasePanel {

	private static final long serialVersionUID = 1L;

	public BasicPanel() {
		super();
	}

	/**
	 * Both constructors only pass on to BasePanel; this class adds no behaviour.
	 */
	public BasicPanel(LayoutManager layout) {
		super(layout);
	}
}
