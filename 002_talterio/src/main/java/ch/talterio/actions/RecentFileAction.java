package ch.talterio.actions;

import ch.talterio.jastine.pub.gr.jur.Start;
import ch.talterio.jastine.pub.gr.jur.Workflow;
import ch.talterio.jfw.action.ActionRegistry;
import ch.talterio.jfw.action.MenuAction;

import java.awt.event.ActionEvent;
import java.io.File;

/**
 * Eintrag der zuletzt verwendeten Dateien im Menü Datei: öffnet die Datei, nachdem ungespeicherte
 * Änderungen behandelt sind. Parameter: Menütext und Pfad der Datei.
 */
public class RecentFileAction extends MenuAction {

  private final String path;

  private RecentFileAction(String inLabel, String inPath) {
    super();
    putValue(NAME, inLabel);
    // The full path serves as the tool tip. The menu text alone may not show which file opens.
    putValue(SHORT_DESCRIPTION, inPath);
    path = inPath;
  }

  protected void perform(ActionEvent inEvent) {
    // With unsaved changes (Save enabled), the file opens only if confirmSave and then
    // saveAndReturn both return true. saveAndReturn is not called when confirmSave returns false.
    if (ActionRegistry.getAction(SaveAction.class).isEnabled()
        && !(Workflow.getInstance().confirmSave() && Workflow.getInstance().saveAndReturn())) {
      return;
    }
    Start.getInstance().openFile(new File(path));
  }
}
