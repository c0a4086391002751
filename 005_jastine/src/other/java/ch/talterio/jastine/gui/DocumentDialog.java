package ch.talterio.jastine.gui;

import ch.talterio.jastine.pdfhelp.PdfHelpPanel;
import ch.talterio.jfw.LocaleManager;
import ch.talterio.jfw.widgets.ActionButton;
import ch.talterio.jfw.widgets.BaseDialog;
import ch.talterio.jfw.components.BasePanel;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.net.URL;

import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;

/**
 * Dialog showing a pdf document or an image.
 */
public class DocumentDialog extends BaseDialog implements DialogListener {

  /**
   * Create a pdf or image show button
   * @param window Window
   * @param url URL
   * @param title String
   * @param name String
   * @return ActionButton
   */
  public static ActionButton createOpenAction(final Window window, final URL url, final String title,
                                              String name) {
    // Opens a modal DocumentDialog owned by window. Any owner that is not a JFrame is cast to
    // JDialog.
    ActionButton btn = null;

    btn = new ActionButton() {
      /**
       * @param ev ActionEvent
       */
      protected void onAction(ActionEvent ev) {
        if (window instanceof JFrame) {
          new DocumentDialog((JFrame) window, title, url).showDialog();
        } else {
          new DocumentDialog((JDialog) window, title, url).showDialog();
        }
      }
    };
    btn.putValue(Action.NAME, name);
    return btn;
  }

  private double zoom = 0.0D;
  private String title = null;
  private URL url = null;
  private PdfHelpPanel viewer = null;

  /**
   * Constructor of this dialog
   * @param aFrame JFrame
   * @param title String
   * @param url URL
   */
  public DocumentDialog(JFrame aFrame, String title, URL url) {
    super(aFrame, title, true);
    initialize(title, url);
  }

  /**
   * Constructor of this dialog
   * @param aDialog JDialog
   * @param title String
   * @param url URL
   */
  public DocumentDialog(JDialog aDialog, String title, URL url) {
    super(aDialog, title, true);
    initialize(title, url);
  }

  /**
   * Construction helper method
   * @param title String
   * @param url URL
   */
  private void initialize(String title, URL url) {
    this.title = LocaleManager.getInstance().translate(title);
    this.url = url;
    setResizable(true);
    buildLayout();
    pack();
    // A URL ending in "pdf" (any case) selects the PDF viewer and a fixed 800x600 size after pack.
    // Anything else is loaded as an image at its natural size.
    if (url.toString().toLowerCase().endsWith("pdf")) {
      setSize(800, 600);
      addComponentListener(new ComponentAdapter() {

        /**
         * Processes the component event.
         * @param event ComponentEvent
         */
        public void componentResized(ComponentEvent event) {
          // The viewer is created in buildLayout for PDF URLs only, which is the only case where
          // this listener is added.
          viewer.revalidate();
        }
      });
    }

    validate();
  }

  /**
   * Helper: build the dialog layout
   */
  private void buildLayout() {
    GridBagConstraints constraints = new GridBagConstraints();

    constraints.fill = GridBagConstraints.BOTH;
    constraints.anchor = GridBagConstraints.NORTH;
    constraints.insets = new Insets(2, 2, 2, 2);
    constraints.weightx = 1D;
    constraints.weighty = 1D;

    BasePanel marginPanel = new BasePanel();
    // Does it display a pdf?
    if (url.toString().toLowerCase().endsWith("pdf")) {
      marginPanel.setLayout(new BorderLayout());
      // Zoom is still 0.0 here, since setZoom can only run after construction.
      viewer = new PdfHelpPanel(this, title, url, 150);
      viewer.updateZoom(zoom);
      viewer.setPrintScale(0.90); // less margins in this case
      marginPanel.add(viewer, BorderLayout.CENTER);
    } else {
      BasePanel panel = new BasePanel();
      panel.setLayout(new BorderLayout());
      panel.add(new JLabel(new ImageIcon(url)), BorderLayout.NORTH);
      marginPanel.add(panel, BorderLayout.CENTER);
    }

    BasePanel inset = new BasePanel();
    inset.setLayout(new BorderLayout());

    BasePanel panel = new BasePanel();
    panel.setLayout(new GridBagLayout());
    panel.add(marginPanel, constraints);

    // The name is reused: the old margin panel is now inside the GridBag panel, which fills all
    // space, and this outer panel wraps it for the content pane.
    marginPanel = new BasePanel();
    marginPanel.setLayout(new BorderLayout(5, 10));
    marginPanel.add(panel, BorderLayout.CENTER);

    getContentPane().add(marginPanel, BorderLayout.CENTER);
  }

  /**
   * Events do not need to be handled.
   * @return boolean
   */
  public boolean onCancel() {
    return true;
  }

  /**
   * Events do not need to be handled.
   * @return boolean
   */
  public boolean onOk() {
    return true;
  }

  /**
   * Set the zoom level
   * @param zoom double
   */
  public void setZoom(double zoom) {
    this.zoom = zoom;
    viewer.updateZoom(zoom);
  }

  /**
   * Get the zoom level
   * @return double
   */
  public double getZoom() {
    return zoom;
  }

}
