/*
 * Menu action with label and tooltip keys that opens, through the Workflow singleton, the class
 * Workflow maps to code 10.
 */
package ch.talterio.actions;

import ch.talterio.jastine.pub.gr.jur.Workflow;
import ch.talterio.jfw.action.MenuAction;

import java.awt.event.ActionEvent;

public class ChangeTypeAction extends MenuAction {
	
	  private ChangeTypeAction() {
	    super(
	      "_menuItemWechselArt",
	      "_menuItemWechselArtToolTip");
	  }
	
	
	  protected void perform(ActionEvent inEvent) {
	    Workflow.getInstance().openClass(Workflow.getInstance().classNameForCode(10));
	  }
}
