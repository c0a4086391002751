package ch.talterio.jfw.ui;

/** Another name of the titled panel (program 002): a panel with a titled border. */
public class JfwTitledPanel extends TitledPanel {

	public JfwTitledPanel(String titleKey) {
		super(titleKey);
	}
}
