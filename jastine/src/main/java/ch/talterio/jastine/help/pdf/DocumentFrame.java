/*
 * Abstract zoomable window that shows a document in a PdfHelpPanel, with File and View menus built
 * from actions the panel supplies. The constructor wires the window listeners and builds the panel
 * with a divider position read from user settings under settingsKey. It installs the menu bar only
 * outside embedded mode. showFrame brings the window up on a topic, and setZoom keeps the panel's
 * zoom in step with the window. close saves the divider position under the same key, then releases
 * the panel. Subclasses decide what closing means through onClose.
 */
package ch.talterio.jastine.help.pdf;

import ch.talterio.jastine.gui.ZoomDialog;
import ch.talterio.jastine.gui.ZoomWindow;
import ch.talterio.jfw.JfwApplication;
import ch.talterio.jfw.Localization;
import ch.talterio.jfw.ResourceLoader;
import ch.talterio.jfw.UserSettings;
import ch.talterio.jfw.ui.AppFrame;
import ch.talterio.jfw.swing.EditorHolder;
import ch.talterio.jfw.ui.JfwMenu;
import ch.talterio.jfw.ui.JfwMenuBar;
import ch.talterio.jfw.ui.JfwMenuItem;
import ch.talterio.jfw.util.StringUtils;

import java.awt.BorderLayout;
import java.awt.Event;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.net.URL;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.KeyStroke;

/**
 * Fenster zur Anzeige eines PDF-Files.
 */
public abstract class DocumentFrame extends ZoomWindow {

  /**
   * Reference to the frame for the anonymous actions, inside which this is the action.
   */
  private DocumentFrame self = null;

  private PdfHelpPanel pane = null;
  private String settingsKey = null;
  private JfwMenuBar menuBar = null;
  private JfwMenu fileMenu = null;
  private JfwMenu viewMenu = null;

  /**
   * Konstruktor.
   * 
   * @param owner  Besitzer des neuen Frames.
   * @param title  Buchtitel
   * @param url    Dokumenten-URL.
   * @param coordPropKey    Schluessel fuer die Pfadangabe fuer die Fenster-Koordinaten.
   * @param zoomPropKey    Schluessel fuer die Pfadangabe fuer den Zoomfaktor.
   * @param settingsKey    Schluessel fuer die Position des Trenners.
   * @param statePropKey    Schluessel fuer die Pfadangabe fuer den Fensterstatus.
   */
  public DocumentFrame(java.awt.Frame owner, String title, URL url, String coordPropKey, String zoomPropKey, String settingsKey, String statePropKey) {
    
    super(title, coordPropKey, zoomPropKey, statePropKey);
    
    self = this;

    setIconImage(owner.getIconImage());

    this.settingsKey = settingsKey;

    addWindowListener(new WindowAdapter() {
      @Override
      public void windowClosing(WindowEvent e) {
        onClose();    
      }
    });
    addWindowStateListener(new WindowAdapter() {
      @Override
      public void windowStateChanged(WindowEvent e)
      {
        // Full width follows only the fully maximized state; any other state, including maximized
        // in one direction alone, turns it off.
        if (e.getNewState() == MAXIMIZED_BOTH)
        {
          pane.setFullWidth(true);
        }
        else
        {
          pane.setFullWidth(false);
        }
      }
    });
    
    pane = new PdfHelpPanel(this, getTitle(), url, UserSettings.getInstance().getInteger(settingsKey).intValue());
    menuBar  = new JfwMenuBar();
    fileMenu = new JfwMenu("_menuDatei");
    fileMenu.add(createMenuItem("print.gif", "_menuItemDrucken", createPrintAction()));
    fileMenu.add(createMenuItem("printSeite.gif", "_menuItemDruckenSeite", createPrintPageAction()));
    fileMenu.addSeparator();
    fileMenu.add(createMenuItem("pdf_icon_24.png", "_menuItemPdfReader", createPdfAction()));
    fileMenu.addSeparator();
    fileMenu.add(createMenuItem("", "_menuItemBeenden", createExitAction()));

    viewMenu = new JfwMenu("_menuAnsicht");
    viewMenu.add(createMenuItem("", "_menuItemZoom", createZoomAction()));

    menuBar.add(fileMenu);
    menuBar.add(viewMenu);

    // In embedded mode the menus are built but not installed.
    if ( !JfwApplication.isEmbedded())
    {
      setJMenuBar(menuBar);
    }

    getContentPane().add(pane, BorderLayout.CENTER);
  }
  
  public abstract void onClose();

  /**
   * Fenster anzeigen.
   */
  public void showFrame(String topic)
  {
    StringUtils.setWaitCursor(self, true);

    super.show();
    // Only exact state values match: ICONIFIED alone becomes NORMAL, MAXIMIZED_BOTH alone turns on
    // full width, and maximized plus iconified becomes MAXIMIZED_BOTH.
    if (getExtendedState() == ICONIFIED) super.setExtendedState(NORMAL);
    if (getExtendedState() == MAXIMIZED_BOTH) pane.setFullWidth(true);
    if (getExtendedState() == (MAXIMIZED_BOTH | ICONIFIED)) super.setExtendedState(MAXIMIZED_BOTH);

    // The panel takes the window's zoom before the topic is shown.
    pane.updateZoom(super.getZoom());
    pane.showTopic(topic);
    
    StringUtils.setWaitCursor(self, false);
  }

  /**
   * Zoomstufe setzen und in der Inhaltpane nachziehen.
   */
  @Override
  public void setZoom(double inZoom)
  {
    super.setZoom(inZoom);
    // Passes super.getZoom() rather than inZoom, so the panel gets the value as the window stored
    // it.
    pane.updateZoom(super.getZoom());
  }

  /**
   * Zoomstufe nur in der Inhaltpane setzen.
   */
  public void setPaneZoom(double inZoom)
  {
    // Changes only the panel; the window's own zoom is left as it was.
    pane.setZoom(inZoom);
  }
  
  /**
   * Zurückgeben, ob auf Fenster-Breite gezoomt ist.
   */
  public boolean isFitWidth()
  {
    return pane.getZoomPanel().isAutoZoom();
  }
  
  /**
   * Dokument verlassen: Benutzerkonfiguration sichern.
   */
  @Override
  public void close() {
    // The divider position is read and saved before the panel releases its resources and the
    // window is disposed.
    int loc = pane.getDividerLocation();
    UserSettings.getInstance().putInteger(settingsKey, new Integer (loc));
    pane.releaseResources();
    super.close();
    self.dispose();
  }

  /**
   * With an action, the icon goes onto that action object as SMALL_ICON; without one, the item
   * gets the bare icon. The label always comes from the localized resource key.
   */
  private JfwMenuItem createMenuItem(String icon, String labelResKey, AbstractAction action)
  {
    JfwMenuItem menuitem   = null;
    ImageIcon    iconImg = null;
    java.net.URL urlIcon = ResourceLoader.getInstance().getResource(icon);

    if (urlIcon != null)
    {
      iconImg = new ImageIcon(urlIcon);
    }

    if (action != null)
    {
      if (iconImg != null) action.putValue(Action.SMALL_ICON, iconImg);
      menuitem = new JfwMenuItem(action);
    }
    else
    {
      menuitem = new JfwMenuItem(iconImg);
    }

    menuitem.setText(Localization.getInstance().getString(labelResKey));

    return menuitem;
  }
  
  public AbstractAction createPrintAction()
  {
    AbstractAction action = pane.createPrintAction(false);
    action.putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_P, Event.CTRL_MASK));
    action.putValue(Action.MNEMONIC_KEY,    new Integer(Localization.getInstance().getMnemonic("_menuItemDrucken")));
    return action;
  }

  public AbstractAction createPrintPageAction()
  {
    AbstractAction action = pane.createPrintAction(true);
    action.putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_P, Event.CTRL_MASK | Event.SHIFT_MASK));
    action.putValue(Action.MNEMONIC_KEY,    new Integer(Localization.getInstance().getMnemonic("_menuItemDruckenSeite")));
    return action;
  }

  public AbstractAction createPdfAction()
  {
    AbstractAction action = pane.createOpenPdfAction();
    action.putValue(Action.MNEMONIC_KEY,    new Integer(Localization.getInstance().getMnemonic("_menuItemPdfReader")));
    return action;
  }

  public EditorHolder createExitAction()
  {
    EditorHolder ka = new EditorHolder() {
        public void doAction(ActionEvent ae) {
          onClose();    
        }
        
    };
    // Alt+F4 and the window close button both go to onClose, so the subclass decides whether and
    // how the window closes.
    ka.putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_F4, Event.ALT_MASK));
    ka.putValue(Action.MNEMONIC_KEY,    new Integer(Localization.getInstance().getMnemonic("_menuItemBeenden")));
    return ka;
  }
  
  public EditorHolder createZoomAction()
  {
    EditorHolder ka = new EditorHolder()
    {
      public void doAction(ActionEvent ae)
      {
        // Zoom and fit-width state are taken before the dialog opens. After a confirmed dialog
        // (2), the window is set to 0.0 if fit-width was on, otherwise to the old zoom, for
        // example 1.25 again. No value is read back from the dialog.
        double oldZoomLevel = getZoom();
        boolean oldFitWidth = isFitWidth();

        ZoomDialog dlg = new ZoomDialog(self, self.getZoom());
        // 2: Dialog wurde bestaetigt
        if ( dlg.showDialog() == 2 )
        {
          if (oldFitWidth)
          {
            setZoom(0.0d);
          }
          else
          {
            setZoom(oldZoomLevel);
          }
        }
      }
    };
    ka.putValue(Action.MNEMONIC_KEY, new Integer(Localization.getInstance().getMnemonic("_menuItemZoom")));
    return ka;
  }
}
