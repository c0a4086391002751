/*
 * Saves the form Start reports as current, bound to Ctrl+S; the open action reads whether this
 * action is enabled to decide whether it must ask about saving first.
 */
package ch.talterio.actions;

import ch.talterio.jastine.Application;
import ch.talterio.jastine.pub.gr.nat.Start;
import ch.talterio.jfw.ResourceManager;
import ch.talterio.jfw.action.BaseAction;
import ch.talterio.jfw.util.PathUtil;

import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.ImageIcon;
import javax.swing.KeyStroke;

public class SaveAction extends BaseAction {

  public SaveAction() {
    super("_menuItemSpeichern", "_menuItemSpeichernToolTip", new ImageIcon(ResourceManager.getInstance().getResource("disk_blue.png")));
    this.putValue(BaseAction.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_S, InputEvent.CTRL_MASK));
  }

  @Override
  public void performAction(final ActionEvent e) {
    PathUtil.setWaitCursor(Start.getInstance().getMainFrame(), true);
    Application.getInstance().beginBusy();
    try {
      Start.getInstance().save(Start.getInstance().getCurrentForm());
    } finally {
      Application.getInstance().endBusy();
      PathUtil.setWaitCursor(Start.getInstance().getMainFrame(), false);
    }
  }
}
