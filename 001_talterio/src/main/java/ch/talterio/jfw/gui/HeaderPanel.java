package ch.talterio.jfw.gui;

/** The header of a dialog: a title and a subtitle (resource keys) above the content (a {@link ContentPanel}). */
public class HeaderPanel extends ContentPanel {
	private static final long serialVersionUID = 1L;

	public HeaderPanel() {
		super();
	}

	public void setTitleKey(String titleKey) {
		// The title key becomes ContentPanel's title and the subtitle key its description.
		setTitle(titleKey);
	}

	public void setSubtitleKey(String subtitleKey) {
		setDescription(subtitleKey);
	}
}
