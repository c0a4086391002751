package ch.talterio.actions;

import ch.talterio.jastine.Application;
import ch.talterio.jastine.request.PageRequest;
import ch.talterio.jastine.pub.gr.nat.Start;
import ch.talterio.jastine.pub.gr.nat.Workflow;
import ch.talterio.jastine.pub.gr.nat.resource.StaticElementAccessor;
import ch.talterio.jfw.ResourceManager;
import ch.talterio.jfw.action.ActionRegistry;
import ch.talterio.jfw.action.BaseAction;

import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.ImageIcon;
import javax.swing.KeyStroke;

public class OpenAction extends BaseAction {

  public OpenAction() {
    super("_menuItemOeffnen", "_menuItemOeffnenToolTip", new ImageIcon(ResourceManager.getInstance().getResource("folder_out.png")));
    // Ctrl+O triggers this action from the keyboard.
    this.putValue(BaseAction.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_O, InputEvent.CTRL_MASK));
  }

  @Override
  protected void performAction(final ActionEvent e) {
    // Busy mode lasts while the file is chosen and opened; each beginBusy is ended when its step
    // is done, whether or not a file was opened.
    Application.getInstance().beginBusy();
    // check if save is enabled. This implies that if the button
    // is disabled we allow the open operation in any case
    if (!ActionRegistry.getAction(SaveAction.class).isEnabled() || Workflow.getInstance().confirmSave()) {
      // Any pending save must be resolved first. If that fails, the open is abandoned.
      if (!ActionRegistry.getAction(SaveAction.class).isEnabled() || Workflow.getInstance().resolvePendingSave()) {
        // open the file
        Application.getInstance().beginBusy();
        // A null name lets Start choose the file. A false result means nothing was loaded.
        if (Start.getInstance().openPath((String) null)) {
          final StaticElementAccessor acc = new StaticElementAccessor(Application.getInstance().getContext());
          // When the tax model flag MDT_BUebernommen is 1, the personal-data dialog opens. Any
          // other value navigates to page "HA".
          if (acc.getIntField("MDT_BUebernommen") == 1) {
            // A null event is passed, so the action runs without an action command.
            ActionRegistry.getAction(PersonalienAction.class).actionPerformed(null);
          } else {
            final PageRequest request = new PageRequest(1, "HA", 1);
            Application.getInstance().getPageController().navigate(null, request);
          }
        }
        Application.getInstance().endBusy();
      }
    }
    Application.getInstance().endBusy();
  }
}
