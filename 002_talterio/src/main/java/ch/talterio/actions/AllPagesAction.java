/*
 * Menu action with the pages.png icon that shows or hides the main window's page panel.
 */
package ch.talterio.actions;

import ch.talterio.jastine.pub.gr.jur.ApplicationWindow;
import ch.talterio.jastine.pub.gr.jur.Start;
import ch.talterio.jfw.ResourceLoader;
import ch.talterio.jfw.action.MenuAction;

import java.awt.event.ActionEvent;

import javax.swing.ImageIcon;

/**
 * Blendet die Seitenvorschau mit allen Seiten des Formulars ein oder aus.
 */
public class AllPagesAction extends MenuAction {

  private AllPagesAction() {
    super(
      "_menuItemAlleSeiten",
      "_menuItemAlleSeitenToolTip",
      new ImageIcon(ResourceLoader.getInstance().getResource("pages.png")));
  }

  protected void perform(ActionEvent inEvent) {
    ApplicationWindow window = Start.getInstance().getMainFrame();
    // The new visibility is the negation of the current one, so each call flips the panel whatever
    // its previous state.
    window.setPagePanelVisible(!window.isPagePanelVisible());
  }
}
