package ch.talterio.jfw.ui;

import java.awt.LayoutManager;

/** ContainerPanel of the framework under the name some parts import. */
public class ContainerPanel extends ch.talterio.jfw.gui.ContainerPanel {
	private static final long serialVersionUID = 1L;

	public ContainerPanel() {
		super();
	}

	public ContainerPanel(LayoutManager layout) {
		super(layout);
	}
}
