package ch.talterio.jfw.gui;

import java.awt.LayoutManager;

/** The framework's base panel ({@link BasePanel}) under the name part 003's dialogs import. */
public class Panel extends BasePanel {

	private static final long serialVersionUID = 1L;

	public Panel() {
		super();
	}

	/**
	 * Both constructors only pass on to BasePanel; this class adds no behaviour.
	 */
	public Panel(LayoutManager layout) {
		super(layout);
	}
}
