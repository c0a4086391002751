package ch.talterio.jfw.widgets;

import java.awt.LayoutManager;

/** ContainerPanel of the framework under the name some parts import. */
public class ContainerPanel extends ch.talterio.jfw.components.ContainerPanel {
	private static final long serialVersionUID = 1L;

	public ContainerPanel() {
		super();
	}

	public ContainerPanel(LayoutManager layout) {
		super(layout);
	}
}
