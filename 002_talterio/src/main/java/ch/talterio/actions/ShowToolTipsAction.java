/*
 * Menu action that toggles Swing's shared ToolTipManager and stores the choice under
 * view.tooltips.
 */
package ch.talterio.actions;

import ch.talterio.jfw.Settings;
import ch.talterio.jfw.action.MenuAction;

import java.awt.event.ActionEvent;

import javax.swing.ToolTipManager;

/**
 * Schaltet die Tooltips ein oder aus; die Einstellung wird gespeichert.
 */
public class ShowToolTipsAction extends MenuAction {

  private ShowToolTipsAction() {
    super("_menuItemTooltips", "_menuItemTooltipsToolTip");
    // The stored setting, true by default, is applied when the action is built, so tooltips follow
    // the saved choice from start-up.
    ToolTipManager.sharedInstance().setEnabled(Settings.getInstance().getBoolean("view.tooltips", true));
  }

  protected void perform(ActionEvent inEvent) {
    // The new state comes from the manager rather than from the setting, and both are then set to
    // it.
    boolean enabled = !ToolTipManager.sharedInstance().isEnabled();
    ToolTipManager.sharedInstance().setEnabled(enabled);
    Settings.getInstance().setBoolean("view.tooltips", enabled);
  }
}
