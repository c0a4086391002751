/*
 * Navigates from the current form page to page 1 of form VV, with a wait cursor shown during the
 * call.
 */
package ch.talterio.actions;

import ch.talterio.jastine.AppContext;
import ch.talterio.jastine.navigation.Target;
import ch.talterio.jastine.pub.gr.jur.Start;
import ch.talterio.jfw.action.BaseAction;
import ch.talterio.jfw.util.GuiUtil;

import java.awt.event.ActionEvent;

/**
 * Springt zum Vertreterverzeichnis.
 *
 */
public class RepresentationAction extends BaseAction {
		
	
	/**
	 * Default-Konstruktor
	 */
	private RepresentationAction() {
		super("_menuItemVertretung","_menuItemOptionenToolTip");

	}
	
	/**
	 * Springt zum Vertreterverzeichnis.
	 */
	protected void execute(ActionEvent pEv) {
		GuiUtil.setWaitCursor(Start.getInstance().getMainFrame(),true);
		// The source copies the current form code and page, so a current position must exist when
		// the action runs. For example, form HB on page 3 gives Target(1, "HB", 3).
		Target source = new Target(1,AppContext.getInstance().getCurrentPosition().getContext().getForm().getCode(),AppContext.getInstance().getCurrentPosition().getPage());
		Target ziel = new Target(1,"VV",1);
		AppContext.getInstance().getNavigator().navigate(source,ziel);
		GuiUtil.setWaitCursor(Start.getInstance().getMainFrame(),false);
	}
}
