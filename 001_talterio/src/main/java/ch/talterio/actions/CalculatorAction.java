package ch.talterio.actions;

import ch.talterio.jastine.Application;
import ch.talterio.jastine.form.item.FormField;
import ch.talterio.jastine.pub.gr.nat.Start;
import ch.talterio.jfw.Localizer;
import ch.talterio.jfw.action.BaseAction;
import ch.talterio.jfw.action.TextFieldAction;
import ch.talterio.jfw.gui.CalculatorDialog;
import ch.talterio.jfw.ui.StandardDialog;
import ch.talterio.jfw.util.ResultHolder;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.KeyStroke;
import javax.swing.text.JTextComponent;

/**
 * <p><b>Definition: Calculator Action</b><br>
 * The Calculator Action is an action class which is used to start a small calculator window which can be used within the
 * system.
 */
public class CalculatorAction extends TextFieldAction {

  /**
   * Konstruktor, erstellt eine neue CalculatorAction.
   */
  public CalculatorAction() {
    super("_menuItemRechner");
    this.putValue(BaseAction.SHORT_DESCRIPTION, Localizer.getInstance().getString("_menuItemRechnerToolTip"));
    // F11 triggers this action, with no modifier.
    this.putValue(BaseAction.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_F11, 0));
    this.putValue(BaseAction.MNEMONIC_KEY, new Integer(Localizer.getInstance().getMnemonic("_menuItemRechner")));
  }

  // ----------------------------------------------------------------------

  /**
   * Action performed.
   * 
   * @param e action event
   */
  @Override
  public void perform(final ActionEvent e) {
    // The action runs only if a text component can be resolved from the event. Otherwise nothing
    // happens.
    final JTextComponent comp = this.getTextComponent(e);
    if (comp != null) {
      final ResultHolder result = new ResultHolder();

      // show the calculator dialog
      final StandardDialog calc = new CalculatorDialog(Start.getInstance().getMainFrame(), result, true);
      calc.showDialog();
      if (result.getResult() != null) {
        try {
          // The text component's parent is expected to be the form field. If the cast or the
          // update fails, the exception is swallowed and the field keeps its old value. The result
          // is entered into the field's data element as the user's entry (checked), which the
          // field then shows.
          final FormField parent = (FormField) comp.getParent();
          parent.getPageSettings().setValueIfValid(result.getResult());
          // The model is marked dirty before refresh, so the change counts as unsaved.
          Application.getInstance().getCurrentData().setDirty(true);
          parent.repaint();
        } catch (final Exception e2) {
        }
      }
    }
  }

}
