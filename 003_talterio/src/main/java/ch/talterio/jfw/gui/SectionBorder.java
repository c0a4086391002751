package ch.talterio.jfw.gui;

/** The titled border of a section of a dialog (title: a resource key), under the name part 003 imports. */
public class SectionBorder extends ch.talterio.jfw.components.TitledPanelBorder {

	private static final long serialVersionUID = 1L;

	/**
	 * titleKey is looked up through Messages once, when the border is made.
	 */
	public SectionBorder(String titleKey) {
		super(titleKey);
	}
}
