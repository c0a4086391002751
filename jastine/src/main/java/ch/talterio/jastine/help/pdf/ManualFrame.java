package ch.talterio.jastine.help.pdf;

import ch.talterio.jastine.ManualController;
import ch.talterio.jastine.pub.defaults.PubDefaultProperties;
import ch.talterio.jfw.ui.AppFrame;

import java.net.URL;

/**
 * Frame fuer die Anzeige der Anleitung als PDF-File.
 */
public class ManualFrame extends DocumentFrame
{
  /** Controller des Anleitungsfensters.
   */
  private ManualController controller = null;

  /**
   * Konstruktor.
   * @param owner  Besitzer des neuen Frames.
   * @param title  Buchtitel.
   * @param url    Dokumenten-URL.
   */
  public ManualFrame(AppFrame owner, String title, URL url)
  {
    // The settings keys are fixed for the manual, so its position, zoom, state and divider are
    // stored apart from other documents.
    super(owner, title, url, "frame.coord.anleitung", "factor.zoom.anleitung", PubDefaultProperties.INTEGER_SPLIT_ANLEITUNG, "frame.state.anleitung");
  }

  /**
   *  Controller setzen.
   */
  public void setController(ManualController tx)
  {
    // Must be set before the frame can be closed, because onClose() calls the controller without a
    // null check.
    this.controller = tx;
  }

  /**
   * Frame schließen.
   */
  @Override
  public void onClose()
  {
    // logischen Controller schliessen.
    controller.close();
  }
}
