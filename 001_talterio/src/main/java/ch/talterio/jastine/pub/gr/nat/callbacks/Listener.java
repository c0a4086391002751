/*
 * Callback pair: onResult takes a URL, context and DocumentBundle; ActionPanel.finish calls
 * onFinish.
 */
package ch.talterio.jastine.pub.gr.nat.callbacks;

import ch.talterio.jastine.DocumentBundle;

import java.net.URL;

public interface Listener {
	public void onResult(URL url, String context, DocumentBundle documents);

	public void onFinish();
}
