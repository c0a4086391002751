package ch.talterio.jfw.gui;

import java.awt.Cursor;

/**
 * A link label (text and URL are resource keys): the {@link UrlOpener} under the name the
 * programs' dialogs use; shown as a link (underlined, hand cursor) once the link is enabled.
 */
public class LinkLabel extends UrlOpener {
	private static final long serialVersionUID = 1L;

	public LinkLabel(String textKey, String urlKey) {
		super(textKey, urlKey);
	}

	/** Shows the label as a link (underlined, hand cursor) or as plain text. */
	public void setLinkEnabled(boolean enabled) {
		// Only the look changes here; whether a click opens the URL is up to UrlOpener.
		setUnderlined(enabled);
		setCursor(Cursor.getPredefinedCursor(enabled ? Cursor.HAND_CURSOR : Cursor.DEFAULT_CURSOR));
	}
}
