package ch.talterio.actions;

import ch.talterio.jfw.ResourceLoader;
import ch.talterio.jfw.ResourceManager;
import ch.talterio.jfw.action.BaseAction;
import ch.talterio.jfw.components.BrowserLauncher;

import java.awt.event.ActionEvent;

import javax.swing.ImageIcon;

/**
 * Oeffnet den Neuigkeiten-Link in einem Internet Browser,
 * wo der Benutzer ueber Neuerungen informiert wird.
 */
public class NewsAction extends BaseAction {

	/**
	 * Unlike the other actions, this constructor is public.
	 */
	public NewsAction() {
		super("_NeuigkeitenText", "_NeuigkeitenToolTip",
				new ImageIcon(ResourceLoader.getInstance().getImageResource("newspaper_new.png")));
	}

	protected void performAction(ActionEvent e) {
		// The link is read from resources, so it changes with the locale.
		BrowserLauncher.openUrl(ResourceManager.getInstance().getString("_NeuigkeitenLink"));
	}
}
