/*
 * Shows HTML content from a URL with the shared panel colours at 90% scale, and passes finish() on
 * to whichever Listener was registered.
 */
package ch.talterio.jastine.pub.gr.nat.callbacks;

import ch.talterio.jastine.pub.style.PanelStyle;
import ch.talterio.jastine.ui.panels.HtmlPanel;
import ch.talterio.jfw.ui.AppFrame;

import java.net.URL;

public class ActionPanel extends HtmlPanel {
	private Listener listener = null;

	public ActionPanel(AppFrame parent, String titel, URL url) {
		super(parent, titel, url, PanelStyle.HEADER_COLOR, PanelStyle.TEXT_COLOR,
				PanelStyle.BACKGROUND_COLOR, PanelStyle.BORDER_COLOR);
		super.setScale(0.9d);
	}

	public void setListener(Listener listener) {
		this.listener = listener;
	}

	/**
	 * setListener must have been called first: listener starts as null, so calling finish earlier
	 * throws a NullPointerException.
	 */
	public void finish() {
		listener.onFinish();
	}
}
