/*
 * Shows the start guidelines while a wait cursor is set on the main frame and an AppContext
 * operation is open.
 */
package ch.talterio.actions;

import ch.talterio.jastine.AppContext;
import ch.talterio.jastine.pub.gr.jur.Start;
import ch.talterio.jfw.ResourceLoader;
import ch.talterio.jfw.util.GuiUtil;

import java.awt.event.ActionEvent;

import javax.swing.ImageIcon;

/**
 * Diese Klasse zeigt die Richtlinien an.
 */
public class GuidelinesAction extends ch.talterio.jfw.action.BaseAction {
	
	private GuidelinesAction() {
		super("_menuItemStartRichtlinien","_menuItemStartRichtlinien",new ImageIcon(ResourceLoader.getInstance().getResource("help.png")));
	}
	
	protected void execute(ActionEvent pEv) {
		GuiUtil.setWaitCursor(Start.getInstance().getMainFrame(),true);
		AppContext.getInstance().beginOperation();
		// The finally block ends the operation and clears the wait cursor even if showing the
		// guidelines throws. It undoes the setup in reverse order.
		try {
			Start.getInstance().showStartGuidelines();
		} finally {
			AppContext.getInstance().endOperation();
			GuiUtil.setWaitCursor(Start.getInstance().getMainFrame(),false);
		}
	}
}
