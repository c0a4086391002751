/*
 * Window for the manual that hands fixed keys to PrintableFrame and forwards window closing to a
 * handler. setHandler must be called before the frame can be closed, because onClose calls the
 * handler directly.
 */
package ch.talterio.jastine.K.B.A;

import ch.talterio.jastine.N_2;
import ch.talterio.jastine.pub.E.A_2;
import ch.talterio.jfw.P.LA;

import java.net.URL;

/**
 * Klasse zum Anzeigen der Anleitung
 *
 */
public class ManualFrame extends PrintableFrame
{

  private N_2 handler = null;

  /**
   * The four string keys fill frameCoordKey, zoomFactorKey, screenKey and frameStateKey of
   * PrintableFrame, in that order.
   */
  public ManualFrame(LA pFrame, String pTitle, URL root2)
  {
    super(pFrame,
          pTitle,
          root2,
          "frame.coord.anleitung",
          "factor.zoom.anleitung",
          A_2.厸,
          "frame.state.anleitung");
  }

  public void setHandler(N_2 pHandler)
  {
    handler = pHandler;
  }

  /*
   * (non-Javadoc)
   * @see ch.talterio.jastine.K.B.A.PrintableFrame#onClose()
   */
  public void onClose()
  {
      handler.B();
  }

}
