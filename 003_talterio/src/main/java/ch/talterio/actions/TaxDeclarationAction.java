/*
 * Opens page 1 of the tax declaration form group selected by the numeric value of
 * StaticElements/MDT_NArt in the data model, under a busy cursor.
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

public class TaxDeclarationAction extends BaseAction {
	/** Noargument constructor. */
	private TaxDeclarationAction() {
		super("_menuItemSteuererklaerung", "_menuItemSteuererklaerungToolTip", new ImageIcon(ResourceLoader.getInstance().getImageResource("document.png")));
	}

	@Override
	protected void performAction(ActionEvent e) {

		UiTools.setBusyCursor(Start.getInstance().getMainFrame(), true); //'i am busy' cursor

		// The from-reference stays null, so navigation does not depend on a current page.
		PageReference first = null;
		PageReference second = null;
		String group = "";
		group = "HA";
		// The value is truncated to int: 0 gives HA, 1 gives HB and 2 gives HC; anything else
		// falls back to HA. For example, 1.7 becomes 1 and gives HB, while 5 gives HA.
		switch((int) Application.getInstance().getDataModel().getChild("StaticElements").getChild("MDT_NArt").getNumericValue()){

			case 0:{
				group = "HA";
				break;
			}
			case 1:{
				group = "HB";
				break;
			}
			case 2:{
				group = "HC";
				break;
			}
			default:{
				group = "HA";
			}
		}
		second = new PageReference(1, group, 1);

		Application.getInstance().getNavigator().navigate(first, second);
		UiTools.setBusyCursor(Start.getInstance().getMainFrame(), false); //default cursor
	}

}
