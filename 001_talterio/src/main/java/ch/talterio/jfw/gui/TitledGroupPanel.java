package ch.talterio.jfw.gui;

/** A panel with a titled border around a group of fields (gr.nat's name of {@link TitledPanel}). */
public class TitledGroupPanel extends TitledPanel {
	private static final long serialVersionUID = 1L;

	public TitledGroupPanel(String titleKey) {
		// The title is a resource key, handed on to TitledPanel.
		super(titleKey);
	}
}
