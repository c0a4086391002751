package ch.talterio.jfw.ui;

/** A group of fields under a titled border ({@link ch.talterio.jfw.gui.TitledPanel}, title a resource key). */
public class TitledGroupPanel extends ch.talterio.jfw.gui.TitledPanel {

	private static final long serialVersionUID = 1L;

	public TitledGroupPanel(String titleKey) {
		// titleKey is passed on to TitledPanel as it stands.
		super(titleKey);
	}
}
