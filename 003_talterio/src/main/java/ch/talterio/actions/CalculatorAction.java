/*
 * Opens a calculator dialog, also bound to F11, for the text component that triggered it. It
 * writes the chosen result into that field's editor and marks the tax model as changed.
 */
package ch.talterio.actions;

import ch.talterio.jastine.Application;
import ch.talterio.jastine.gui.field.decoration.FieldDecorator;
import ch.talterio.jastine.pub.startpanel.Start;
import ch.talterio.jfw.Messages;
import ch.talterio.jfw.action.TextComponentAction;
import ch.talterio.jfw.gui.CalculatorDialog;
import ch.talterio.jfw.gui.StandardDialog;
import ch.talterio.jfw.tools.CalculatorResult;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.KeyStroke;
import javax.swing.text.JTextComponent;

public class CalculatorAction extends TextComponentAction {

	private CalculatorAction() {
		super("_menuItemRechner");
		putValue(SHORT_DESCRIPTION, Messages.getInstance().getString("_menuItemRechnerToolTip"));

		putValue (ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_F11, 0));

	}

	public void performAction(ActionEvent e) {
		JTextComponent tc = getTextComponent(e);
		// With no text component for this event the action does nothing.
		if (tc != null) {
			CalculatorResult aref = new CalculatorResult ();
			StandardDialog dialog = new CalculatorDialog (Start.getInstance ().getMainFrame(), aref, true);
			dialog.showDialog();
			// The result holder is read once showDialog returns, and a null value leaves the field
			// as it was.
			if (aref.getValue () != null) {
				try {
					// The field's parent must be a FieldDecorator; otherwise the cast throws, the
					// exception is caught and no value is applied.
					FieldDecorator    dec = ((FieldDecorator)tc.getParent ());
					dec.getEditor ().setText (aref.getValue ());
					Application.getApplication ().getTaxModel ().setDirty (true);
					dec.getEditor ().refresh ();
				}
				catch (Exception ex) {

				}
			}
		}
	}

}
