/*
 * Frame around one content component of type A, with a File menu (print all, print page, PDF,
 * exit) and a View menu (zoom). The constructor routes window closing to the abstract onClose and
 * reports maximize state changes to content.w. Zoom values flow one way: showFrame and M read the
 * superclass value with གྷ() and push it into content with Q. The value that close passes to
 * M.专().B under screenKey is the same kind of value the constructor reads back with
 * M.专().ķ(screenKey) to build content. Subclasses decide in onClose what closing means; exitAction
 * also goes through onClose.
 */
package ch.talterio.jastine.K.B.A;

import ch.talterio.jastine.K.F_2;
import ch.talterio.jastine.K.g;
import ch.talterio.jfw.A_2;
import ch.talterio.jfw.I;
import ch.talterio.jfw.K_2;
import ch.talterio.jfw.M;
import ch.talterio.jfw.P.JA;
import ch.talterio.jfw.P.LA;
import ch.talterio.jfw.P.h;
import ch.talterio.jfw.P.kA;
import ch.talterio.jfw.P.z;
import ch.talterio.jfw.tools.E;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.net.URL;

import javax.swing.AbstractAction;
import javax.swing.ImageIcon;
import javax.swing.KeyStroke;

/**
 * Rahmen mit Druck- und Zoommenue.
 */
public abstract class PrintableFrame extends g
{

  /**
   * Holds the same object as this; zoomAction uses it as the owner of the F_2 dialog.
   */
  private PrintableFrame frame = null;
  private A content = null;
  /**
   * Holds screenKey, which close uses as the key when it passes the content's ᅹ() value to
   * M.专().B.
   */
  private String frameKey = null;

  private z menuBar = null;
  private kA fileMenu = null;
  private kA viewMenu = null;

  public PrintableFrame(LA pFrame,
                        String title,
                        URL root2,
                        String frameCoordKey,
                        String zoomFactorKey,
                        String screenKey,
                        String frameStateKey)
  {
    super(title, frameCoordKey, zoomFactorKey, frameStateKey);
    frame = this;
    setIconImage(pFrame.getIconImage());
    this.frameKey = screenKey;

    // Closing the window runs only onClose, so whether and how the frame really closes depends on
    // the subclass.
    addWindowListener(
        new WindowAdapter()
        {
          public void windowClosing(WindowEvent e)
          {
            onClose();
          }
        });

    addWindowStateListener(
        new WindowAdapter()
        {
          public void windowStateChanged(WindowEvent e)
          {
            // The comparison is exact, not a bit test, so a combined state such as ICONIFIED |
            // MAXIMIZED_BOTH sends false.
            if (e.getNewState() == Frame.MAXIMIZED_BOTH)
              content.w(true);
            else
              content.w(false);
          }
        });

    // The int read under screenKey is the value that close stored through M.专().B in an earlier
    // session.
    content = new A(this, getTitle(), root2, M.专().ķ(screenKey).intValue());

    menuBar = new z();
    fileMenu = new kA("_menuDatei");
    fileMenu.add(createItem("print.gif", "_menuItemDrucken", printAction()));
    fileMenu.add(createItem("printSeite.gif", "_menuItemDruckenSeite", printPageAction()));
    fileMenu.addSeparator();
    fileMenu.add(createItem("pdf.gif", "_menuItemPdfReader", pdfAction()));
    fileMenu.addSeparator();
    fileMenu.add(createItem("", "_menuItemBeenden", exitAction()));

    viewMenu = new kA("_menuAnsicht");
    viewMenu.add(createItem("", "_menuItemZoom", zoomAction()));

    menuBar.add(fileMenu);
    menuBar.add(viewMenu);

    // The menus and their actions are always built, but the menu bar is attached only when A_2.U()
    // returns false.
    if (!A_2.U())
      setJMenuBar(menuBar);

    getContentPane().add(content, BorderLayout.CENTER);

  }

  /**
   * Wird beim Schliessen des Fensters aufgerufen.
   */
  public abstract void onClose();

  /**
   * Den Frame anzeigen
   */
  public void showFrame(String pZoomKey)
  {
    // Paired with E.A(this, false) at the end, so the showing and the zoom setup run between the
    // two calls.
    E.A(this, true);
    super.show();

    // The extended state is normalized so that the frame never stays iconified. For example, state
    // 7 (ICONIFIED 1 plus MAXIMIZED_BOTH 6) matches none of the first two tests and is reset to 6
    // by the third.
    if (getExtendedState() == Frame.ICONIFIED)
      super.setExtendedState(Frame.NORMAL);
    if (getExtendedState() == Frame.MAXIMIZED_BOTH)
      content.w(true);
    if (getExtendedState() == (Frame.ICONIFIED | Frame.MAXIMIZED_BOTH))
      super.setExtendedState(Frame.MAXIMIZED_BOTH);

    // The content takes the superclass value from གྷ() first, then the zoom key given by the
    // caller.
    content.Q(super.གྷ());
    content.Ê(pZoomKey);
    E.A(this, false);
  }

  /* (non-Javadoc)
   * @see ch.talterio.jastine.K.g#M(double)
   */
  public void M(double pWert)
  {
    // The superclass handles the new value first; reading it back through གྷ() keeps content in
    // step with whatever the superclass stored.
    super.M(pWert);
    content.Q(super.གྷ());
  }

  /**
   * Goes to content.P directly and does not change the superclass value returned by གྷ().
   */
  public void applyZoom(double pWert)
  {
    content.P(pWert);
  }

  public boolean isFitWidth()
  {
    return content.ᅶ().ῆ();
  }

  /**
   * Den Frame schliessen
   */
  public void close()
  {
    // The screen number is read before content.ᅷ() and dispose, while the content still exists.
    int screenNr = content.ᅹ();
    M.专().B(frameKey, new Integer(screenNr));
    content.ᅷ();
    super.close();
    dispose();
  }

  /**
   * An icon is used only when I.ㆌ().Ī finds a URL for the image name. An empty name, as used for
   * Exit and Zoom, goes through the same lookup. With an action, the icon is set as its SmallIcon
   * and the item is built from the action; without one, the item gets only the icon, which may be
   * null. The text from K_2.丆().Ĭ is set last and replaces any name the action supplies.
   */
  private h createItem(String pImage, String pHotkeyTextKey, AbstractAction pAction)
  {
    h lItem = null;
    URL lIconUrl = null;
    ImageIcon lIcon = null;

    lIconUrl = I.ㆌ().Ī(pImage);
    if (lIconUrl != null)
    {
      lIcon = new ImageIcon(lIconUrl);
    }

    if (pAction != null)
    {
      if (lIcon != null)
        pAction.putValue("SmallIcon", lIcon);
      lItem = new h(pAction);
    }
    else
      lItem = new h(lIcon);

    lItem.setText(K_2.丆().Ĭ(pHotkeyTextKey));

    return lItem;
  }

  public AbstractAction printAction()
  {
    // x(false) serves the whole-document print with Ctrl+P. printPageAction uses x(true) with
    // Ctrl+Shift+P.
    AbstractAction lAction = content.x(false);

    lAction.putValue("AcceleratorKey",
                      KeyStroke.getKeyStroke(KeyEvent.VK_P,
                                             InputEvent.CTRL_MASK));
    lAction.putValue("MnemonicKey", new Integer(K_2.丆().Ĳ("_menuItemDrucken")));
    return lAction;
  }

  public AbstractAction printPageAction()
  {
    AbstractAction lAction = content.x(true);

    lAction.putValue("AcceleratorKey",
                      KeyStroke.getKeyStroke(KeyEvent.VK_P,
                                             InputEvent.SHIFT_MASK | InputEvent.CTRL_MASK));
    lAction.putValue("MnemonicKey", new Integer(K_2.丆().Ĳ("_menuItemDruckenSeite")));
    return lAction;
  }

  public AbstractAction pdfAction()
  {
    AbstractAction lAction = content.ᅵ();
    lAction.putValue("MnemonicKey", new Integer(K_2.丆().Ĳ("_menuItemPdfReader")));
    return lAction;
  }

  public JA exitAction()
  {
    // Exit calls onClose rather than close, so Alt+F4 and the menu item behave the same as the
    // window's close button.
    JA lAction = new JA()
    {
      public void A(ActionEvent e)
      {
    	  onClose();
      }
    };
    lAction.putValue("AcceleratorKey", KeyStroke.getKeyStroke(KeyEvent.VK_F4, InputEvent.ALT_MASK));
    lAction.putValue("MnemonicKey", new Integer(K_2.丆().Ĳ("_menuItemBeenden")));
    return lAction;
  }

  public JA zoomAction()
  {
    JA lAction = new JA()
    {
      public void A(ActionEvent e)
      {
        // The factor and the fit-width flag are captured before the dialog opens.
        double lZoomFaktor = PrintableFrame.this.གྷ();
        boolean lZoomFitWidth = isFitWidth();

        F_2 lDialog = new F_2(frame, PrintableFrame.this.གྷ());
        // Only when showDialog returns 2 are the captured values applied again: M(0) if fit-width
        // was on, else the old factor. For example, a factor of 1.5 without fit-width gives
        // M(1.5). Any other return value leaves nothing more for this code to do.
        if (lDialog.showDialog() == 2)
        {
          if (lZoomFitWidth)
            PrintableFrame.this.M(0);
          else
            PrintableFrame.this.M(lZoomFaktor);
        }
      }
    };

    lAction.putValue("MnemonicKey", new Integer(K_2.丆().Ĳ("_menuItemZoom")));
    return lAction;
  }
}
