/*
 * Opens the browser at the address stored in the messages under _TextLink5, from a menu entry with
 * lifebelt icon and tooltip. The link target lives in the message texts, so changing it needs no
 * code change.
 */
package ch.talterio.actions;

import ch.talterio.jfw.ImageResources;
import ch.talterio.jfw.Messages;
import ch.talterio.jfw.action.BaseAction;
import ch.talterio.jfw.gui.Browser;

import java.awt.event.ActionEvent;

import javax.swing.ImageIcon;

import org.apache.log4j.Logger;

public class TeamViewerAction extends BaseAction {
	static final Logger logger = Logger.getLogger ("action.TeamViewerAction");

	private TeamViewerAction() {
		super("_TextLink5Text", "_TextLink5ToolTip", new ImageIcon(ImageResources.getInstance()
				.getImage("lifebelt.png")));
	}

	protected void performAction(ActionEvent e) {
		Browser.open(Messages.getInstance()
				.getString("_TextLink5"));
	}
	

}
