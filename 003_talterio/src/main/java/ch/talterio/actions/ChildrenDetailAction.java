/*
 * Navigates from the current page to page 1 of form "KIP", with a busy cursor on the main frame
 * while the navigator runs.
 */
package ch.talterio.actions;

import ch.talterio.jastine.Application;
import ch.talterio.jastine.navigation.PageReference;
import ch.talterio.jastine.pub.startpanel.Start;
import ch.talterio.jfw.ResourceLoader;
import ch.talterio.jfw.action.BaseAction;
import ch.talterio.jfw.tools.UiTools;

import java.awt.event.ActionEvent;

import javax.swing.ImageIcon;

/**
 * Navigiert von der aktuellen Seite zur Kinder-Detailseite.
 */
public class ChildrenDetailAction extends BaseAction {
	/** Noargument constructor. */
	private ChildrenDetailAction() {
		super("_menuItemkinderDetail",
				"_menuItemKinderDetailToolTip",
				new ImageIcon(ResourceLoader.getInstance().getImageResource("kinderDetail.png")));
	}
	
	protected void performAction(ActionEvent e) {
		UiTools.setBusyCursor(Start.getInstance().getMainFrame(), true);//'i am busy' cursor
		
		// The from-reference copies the current page's form definition name and page number, so a
		// current page must exist when the action fires.
		PageReference first = new PageReference(
				1,
				Application.getInstance().getCurrentPage().getForm().getDefinition().getName(),
				Application.getInstance().getCurrentPage().getPageNumber());
		
		// Target is always page 1 of form "KIP", whichever page the jump starts from.
		PageReference second = new PageReference(
				1,
				"KIP",
				1);
		
		// Both references go to the navigator, and the busy cursor is switched back only after
		// navigate returns.
		Application.getInstance().getNavigator().navigate(first, second);
		
		UiTools.setBusyCursor(Start.getInstance().getMainFrame(), false);//default cursor
	}
}
