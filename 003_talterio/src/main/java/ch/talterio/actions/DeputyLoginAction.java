/*
 * Opens the system browser at the deputy-login UI address read from the configuration property
 * jastine.pub.attachments.cloud.deputylogin.ui, adding the OAuth context and the current locale's
 * language as query parameters.
 */
package ch.talterio.actions;

import ch.talterio.jastine.pub.attachments.cloud.auth.OAuthConfig;
import ch.talterio.jfw.ResourceManager;
import ch.talterio.jfw.action.BaseAction;
import ch.talterio.jfw.components.BrowserLauncher;

import java.awt.event.ActionEvent;

import org.apache.log4j.Logger;

public class DeputyLoginAction extends BaseAction {

	static final Logger logger = Logger.getLogger("action.DeputyLoginUIAction");

	/** Noargument constructor. */
	private DeputyLoginAction() {
		super("_menuItemDeputyUI", "_menuItemDeputyUIToolTip");
	}
	
	@Override
	protected void performAction(ActionEvent e) {

		final String deputyHook = ResourceManager.getInstance().getConfig().getProperty("jastine.pub.attachments.cloud.deputylogin.ui");
		final String context = new OAuthConfig().getContext();
		
		// Example: with context "abc" and language "de", the opened address ends in
		// "?context=abc&lang=de".
		BrowserLauncher.openUrl(deputyHook + "?context=" + context + "&lang=" + ResourceManager.getInstance().getLocale().getLanguage());

	}
}
