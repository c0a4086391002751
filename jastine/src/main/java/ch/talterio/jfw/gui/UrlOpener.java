package ch.talterio.jfw.gui;

import ch.talterio.jfw.Messages;

import java.awt.Cursor;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JLabel;

/**
 * A link: a label that opens its URL in the system browser when clicked. Text and URL are
 * resource keys.
 */
public class UrlOpener extends JLabel {
	private static final long serialVersionUID = 1L;

	private final String url;
	private final String text;

	public UrlOpener(String textKey, String urlKey) {
		// Text and URL are resolved once here; a later change of language does not update them.
		this.text = Messages.getInstance().getString(textKey);
		this.url = Messages.getInstance().getString(urlKey);
		setText(text);
		setToolTipText(url);
		setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				// A click with any mouse button opens the URL.
				openUrl(url);
			}
		});
	}

	/** Shows the text underlined (as links usually are) or plain. */
	public void setUnderlined(boolean underlined) {
		// The resolved text goes into HTML unescaped, so characters such as < in it are read as
		// markup.
		setText(underlined ? "<html><u>" + text + "</u></html>" : text);
	}

	/** Opens the URL in the system browser. */
	public static void openUrl(String url) {
		Browser.openUrl(url);
	}
}
