package ch.talterio.jfw.gui;

import java.awt.LayoutManager;


/** Plain panel that groups the components of a page or dialog. */
public class ContainerPanel extends ch.talterio.jfw.components.BasePanel {
	private static final long serialVersionUID = 1L;

	/**
	 * The constructors pass straight to the components package's BasePanel.
	 */
	public ContainerPanel() {
		super();
	}

	public ContainerPanel(LayoutManager layout) {
		super(layout);
	}
}
