package ch.talterio.actions;

import ch.talterio.jastine.Application;
import ch.talterio.jastine.pub.gr.nat.Start;
import ch.talterio.jastine.pub.gr.nat.Workflow;
import ch.talterio.jastine.request.PageRequest;
import ch.talterio.jfw.action.ActionRegistry;
import ch.talterio.jfw.action.MenuAction;

import java.awt.event.ActionEvent;

/**
 * Eintrag der zuletzt verwendeten Dateien im Menü Datei: öffnet die Datei, nachdem ungespeicherte
 * Änderungen behandelt sind. Parameter: Menütext und Pfad der Datei.
 */
public class RecentFileAction extends MenuAction {

  private final String path;

  private RecentFileAction(String label, String path) {
    super();
    putValue(NAME, label);
    putValue(SHORT_DESCRIPTION, path);
    this.path = path;
  }

  @Override
  protected void performAction(final ActionEvent e) {
    // Unsaved changes are confirmed and, if chosen, saved first; declining keeps the document.
    if (ActionRegistry.getAction(SaveAction.class).isEnabled()
        && !(Workflow.getInstance().confirmSave() && Workflow.getInstance().resolvePendingSave())) {
      return;
    }
    if (Start.getInstance().openPath(path)) {
      // as Öffnen: the opened return shows its main form
      Application.getInstance().getPageController().navigate(null, new PageRequest(1, "HA", 1));
    }
  }
}
