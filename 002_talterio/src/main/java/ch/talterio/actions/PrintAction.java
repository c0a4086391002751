/*
 * Menu action bound to Ctrl+P that, inside a beginWork/endWork pair, lets the user confirm and
 * save pending changes. It then navigates to the request the dispatcher creates for code 2 and
 * clears the model's change flags. For forms whose header code is "FR", nothing is navigated while
 * the FR1_DFrist element has no value.
 */
package ch.talterio.actions;

import ch.talterio.jastine.AppContext;
import ch.talterio.jastine.pub.gr.jur.Workflow;
import ch.talterio.jastine.pub.gr.jur.Start;
import ch.talterio.jastine.pub.gr.jur.model.StaticElementAccessor;
import ch.talterio.jfw.MessageBox;
import ch.talterio.jfw.ResourceLoader;
import ch.talterio.jfw.action.ActionRegistry;
import ch.talterio.jfw.action.MenuAction;

import java.awt.Event;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.ImageIcon;
import javax.swing.KeyStroke;

public class PrintAction extends MenuAction {

  private PrintAction() {
    super(
      "_menuItemDrucken",
      "_menuItemDruckenToolTip",
      new ImageIcon(ResourceLoader.getInstance().getResource("printer.png")));

    putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_P, Event.CTRL_MASK));
  }


  protected void perform(ActionEvent inEvent) {
    AppContext.getInstance().beginWork();
    
    // Same gate as in OpenAction, but with confirmPrint: the question is skipped while SaveAction
    // is disabled.
    if (!ActionRegistry.getAction(SaveAction.class).isEnabled() || Workflow.getInstance().confirmPrint()) {
      // While SaveAction is enabled, saveAndReturn must return true before any navigation happens.
      if (!ActionRegistry.getAction(SaveAction.class).isEnabled() || Workflow.getInstance().saveAndReturn()) {
        // Im Modul Fristverlaengerung wird ohne Datum in FR1_DFrist nicht gedruckt
        if (AppContext.getInstance().getCase().getForm().getHeader().getCode().equals("FR")) {
        	StaticElementAccessor stea = new StaticElementAccessor(AppContext.getInstance().getTaxModel());
        	// A null value object leads to a warning message, and nothing is navigated or cleared
        	// in that branch.
        	if (stea.getValueObject("FR1_DFrist") == null) {
        		MessageBox.showMessage(Start.getInstance().getMainFrame(), "_Achtung", "_DatumFristFehlt");
        	}
        	else {
        	    Workflow.getInstance().navigate(AppContext.getInstance().getDispatcher().createRequest(2));
        	    // clearChanged follows navigate, so the model counts as unchanged once the request
        	    // has been handled.
        	    AppContext.getInstance().getTaxModel().clearChanged();
        	}
        }
        else {
          Workflow.getInstance().navigate(AppContext.getInstance().getDispatcher().createRequest(2));
          AppContext.getInstance().getTaxModel().clearChanged();
        }
      }
    }
    // Reached on every path without an exception, including when the user declines, saving fails
    // or the date is missing.
    AppContext.getInstance().endWork();
  }
}
