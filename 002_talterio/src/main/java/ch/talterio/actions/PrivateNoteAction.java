/*
 * Jumps to page 1 of form PN through the navigator, with a wait cursor shown on the main frame
 * during the call.
 */
package ch.talterio.actions;

import ch.talterio.jastine.AppContext;
import ch.talterio.jastine.navigation.Target;
import ch.talterio.jastine.pub.gr.jur.Start;
import ch.talterio.jfw.ResourceLoader;
import ch.talterio.jfw.util.GuiUtil;

import java.awt.event.ActionEvent;

import javax.swing.ImageIcon;

/**
 * Springt zum Verzeichnis Privatnotizen.
 *
 */
public class PrivateNoteAction extends ch.talterio.jfw.action.BaseAction {
	
	private PrivateNoteAction() {
		super("_menuItemPrivatNotiz","_menuItemPrivatNotizToolTip",new ImageIcon(ResourceLoader.getInstance().getResource("notebook.png")));
	}
	
	protected void execute(ActionEvent pEv) {
		GuiUtil.setWaitCursor(Start.getInstance().getMainFrame(),true);
		// The third Target argument is the page number, as in PageAction, so this target is form
		// PN, page 1.
		final Target target = new Target(1,"PN",1);
		// Passes null as the source, so no origin position is handed to the navigator.
		AppContext.getInstance().getNavigator().navigate(null,target);
		GuiUtil.setWaitCursor(Start.getInstance().getMainFrame(),false);
	}
}
