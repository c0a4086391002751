package ch.talterio.jfw.ui;

import ch.talterio.jfw.gui.TitledPanel;

/** Another name of the titled panel (program 002): a panel with a titled border. */
public class JfwTitledPanel extends TitledPanel {

	/**
	 * The title key is handed on to TitledPanel unchanged.
	 */
	public JfwTitledPanel(String titleKey) {
		super(titleKey);
	}
}
