package ch.talterio.jfw.swing;

import java.awt.LayoutManager;

/** TitledPanel of the framework under the name some parts import. */
public class TitledPanel extends ch.talterio.jfw.ui.TitledPanel {
	private static final long serialVersionUID = 1L;

	public TitledPanel() {
		super();
	}

	public TitledPanel(String titleKey) {
		super(titleKey);
	}

	public TitledPanel(String titleKey, LayoutManager layout) {
		super(titleKey, layout);
	}
}
