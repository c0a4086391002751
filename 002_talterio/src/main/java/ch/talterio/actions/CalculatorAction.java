package ch.talterio.actions;

import ch.talterio.jastine.AppContext;
import ch.talterio.jastine.pub.gr.jur.Start;
import ch.talterio.jastine.form.item.FormField;
import ch.talterio.jfw.Messages;
import ch.talterio.jfw.action.TextFieldAction;
import ch.talterio.jfw.gui.CalculatorDialog;
import ch.talterio.jfw.ui.ModalDialog;
import ch.talterio.jfw.util.CalculationResult;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.Action;
import javax.swing.KeyStroke;
import javax.swing.text.JTextComponent;

/**
 * Opens a calculator (F11) and writes its result into the formula field that owns the focused text
 * component.
 */
public class CalculatorAction extends TextFieldAction {

  private CalculatorAction() {
    super(
      "_menuItemRechner");

    putValue(Action.SHORT_DESCRIPTION, Messages.getInstance().getString("_menuItemRechnerToolTip"));
    putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_F11, 0));
    putValue(Action.MNEMONIC_KEY, new Integer(Messages.getInstance().getMnemonic("_menuItemRechner")));
  }


  public void perform(ActionEvent inEvent) {
  	// Without a text component nothing happens.
  	JTextComponent component = getTextComponent(inEvent);
  	if (component != null) {
      CalculationResult result = new CalculationResult();
      ModalDialog dialog = new CalculatorDialog(Start.getInstance().getMainFrame(), result, true);
      dialog.showDialog();
      // A null result means the dialog was closed without a value, and the field is left
      // unchanged.
      if (result.getResult() != null) {
      	try {
          // The text component's parent is expected to be the form field; any other parent, or any
          // failure while setting the result, is ignored silently. The result is entered into the
          // field's data element as the user's entry (checked), which the field then shows.
          FormField ff = (FormField)component.getParent();
          ff.getPageSettings().setValueIfValid(result.getResult());
          // The model is marked dirty before the field refreshes, so the change counts as unsaved.
          AppContext.getInstance().getTaxModel().setDirty(true);
          ff.repaint();
      	}
      	catch (Exception ex) {
      		// ignore.
      	}
      }
    }
  }


}
