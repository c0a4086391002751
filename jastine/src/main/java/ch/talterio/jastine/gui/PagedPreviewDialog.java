/*
 * Shows a modal, paged preview of one form document, building a single page view at a time inside
 * a scroll pane. The constructors take the page count from the document's page layout and then
 * call initComponents, which lays out the toolbar and zoom box and shows page 1. The previous/next
 * buttons route through PageAction to changePage, which moves the one-based pageNumber and calls
 * showPage. showPage destroys the old page before building the next one and reapplies the current
 * zoom. Page updates are paused while zooming or hiding and resumed when shown.
 */
package ch.talterio.jastine.gui;

import ch.talterio.jastine.HelpRequest;
import ch.talterio.jastine.TaxManager;
import ch.talterio.jastine.model.FormInstance;
import ch.talterio.jfw.Localization;
import ch.talterio.jfw.ResourceLoader;
import ch.talterio.jfw.gui.ContainerPanel;
import ch.talterio.jfw.swing.EditorHolder;
import ch.talterio.jfw.ui.JfwDialog;
import ch.talterio.jfw.swing.JfwFiller;
import ch.talterio.jfw.swing.JfwLengthDocument;
import ch.talterio.jfw.swing.JfwSpacer;
import ch.talterio.jfw.widgets.JfwTextField;
import ch.talterio.jfw.swing.JfwToolBar;
import ch.talterio.jfw.swing.JfwToolButton;
import ch.talterio.jfw.swing.ScrollPane;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.net.URL;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.SwingUtilities;

/**
 * Ein Dialog, um eine fkt mehrere Seiten hat.<br>
 * <br>
 */
public class PagedPreviewDialog extends JfwDialog implements PageHost {
  // -------------------------------------------------------------------------
  //  Instance Attributes
  // -------------------------------------------------------------------------
  protected ScrollPane scrollPane = null;
  /**
   * The page view currently shown; it is replaced on every page change and becomes null once
   * released.
   */
  protected ChangeNotifier currentPage = null;
  protected double zoom;
  private FormInstance document;
  /**
   * One-based number of the shown page, kept between 1 and pageCount by changePage.
   */
  private int pageNumber = 0;
  private int pageCount = 0;
  private String helpTopic = null;

  private JfwToolBar toolBar = null;
  private ZoomComboBox zoomMenu = null;
  private JfwTextField pageLabel = null;
  private JfwToolButton prevButton = null;
  private JfwToolButton nextButton = null;

  // -------------------------------------------------------------------------
  //  Constructors
  // -------------------------------------------------------------------------
  public PagedPreviewDialog() {
    super();
    initComponents();
  }

  /**
   *
   * @param parent
   * @param e
   */
  public PagedPreviewDialog(Frame parent, FormInstance e, double zoomFactor) {
    this(parent, e, zoomFactor, null);
  }

  /**
   * normal constructor
   * @param parent the parent dialogbox
   * @param e the element to show
   * @param zoomFactor display zoom
   */
  public PagedPreviewDialog(JfwDialog parent, FormInstance e, double zoomFactor) {
    this(parent, e, zoomFactor, null);
  }

  /**
   *
   * @param parent
   * @param e
   */
  public PagedPreviewDialog(Frame parent, FormInstance e, double zoomFactor, String helpTopic) {
    super(parent, true);
    super.setTitle(e.getTitle());
    document = e;
    pageCount = e.getPageLayout().getPageCount();
    this.helpTopic = helpTopic;
    zoom = zoomFactor;
    initComponents();
  }

  /**
   * normal constructor
   * @param parent the parent dialogbox
   * @param e the element to show
   * @param zoomFactor display zoom
   * @param helpTopic the helptopic
   */
  public PagedPreviewDialog(JfwDialog parent, FormInstance e, double zoomFactor, String helpTopic) {
    super(parent, true);
    super.setTitle(e.getTitle());
    document = e;
    pageCount = e.getPageLayout().getPageCount();
    this.helpTopic = helpTopic;
    zoom = zoomFactor;
    initComponents();
  }

  // ------------------------------------------------------------------------
  //  Initialization
  // ------------------------------------------------------------------------

  /**
   * complete window layout.
   */
  private void initComponents() {
    // The page label is a read-only text field whose document accepts at most 12 characters.
    pageLabel = new JfwTextField(new JfwLengthDocument(12));
    pageLabel.setHorizontalAlignment(JfwTextField.CENTER);
    pageLabel.setEditable(false);

    toolBar = new JfwToolBar();
    toolBar.setFloatable(false);

    // set up buttons
    prevButton = createToolButton("prevX.gif", "_toolbarZurueck", new PageAction(-1));
    nextButton = createToolButton("nextX.gif", "_toolbarWeiter", new PageAction(1));
    toolBar.add(prevButton);
    toolBar.add(pageLabel);
    toolBar.add(nextButton);

    JfwSpacer spacer = new JfwSpacer();
    JfwFiller filler = new JfwFiller();
    zoomMenu = getZoomMenu();
    scrollPane = new ScrollPane();

    // Scrolls 50 pixels per unit step in both directions so the large page view moves at a usable
    // speed.
    scrollPane.getVerticalScrollBar().setUnitIncrement(50);
    scrollPane.getHorizontalScrollBar().setUnitIncrement(50);

    ContainerPanel zoomPanel = new ContainerPanel();
    GridBagLayout zoomLayout = new GridBagLayout();
    GridBagConstraints zoomConstraints = new GridBagConstraints();
    zoomConstraints.fill = GridBagConstraints.NONE;
    zoomPanel.setLayout(zoomLayout);
    zoomPanel.add(spacer, zoomConstraints);
    zoomPanel.add(filler, zoomConstraints);

    ContainerPanel zoomPanel1 = new ContainerPanel();
    GridBagLayout zoomLayout1 = new GridBagLayout();
    GridBagConstraints zoomConstraints1 = new GridBagConstraints();
    zoomConstraints1.fill = GridBagConstraints.NONE;
    zoomPanel1.setLayout(zoomLayout1);
    zoomPanel1.add(zoomMenu, zoomConstraints1);

    ContainerPanel panel = new ContainerPanel();
    panel.setLayout(new GridBagLayout());

    GridBagConstraints con1 = new GridBagConstraints();
    con1.gridx = 0;

    // With a single page the zoom box moves to grid row 1, level with the east filler panel;
    // otherwise it stays in row 0 next to the toolbar.
    con1.gridy = ((pageCount == 1 ? 1 : 0));
    con1.anchor = GridBagConstraints.WEST;

    GridBagConstraints con2 = new GridBagConstraints();
    con2.gridx = 1;
    con2.gridy = 0;
    // Only the centre cell gets horizontal weight, so extra width goes to the toolbar cell and the
    // side cells stay at their preferred size.
    con2.weightx = 2.0d;
    con2.anchor = GridBagConstraints.CENTER;

    GridBagConstraints con3 = new GridBagConstraints();
    con3.gridx = 2;
    con3.gridy = 1;
    con3.anchor = GridBagConstraints.EAST;

    ContainerPanel panel2 = new ContainerPanel();
    panel2.setLayout(new FlowLayout());

    ContainerPanel panel3 = new ContainerPanel();
    panel3.setLayout(new FlowLayout());

    panel2.add(toolBar);

    panel.add(zoomPanel1, con1);
    panel.add(panel2, con2);
    panel.add(zoomPanel, con3);

    ContainerPanel cp = new ContainerPanel();
    cp.setLayout(new BorderLayout());
    cp.add(scrollPane, BorderLayout.CENTER);
    cp.add(panel, BorderLayout.SOUTH);
    getContentPane().add(cp);
    // The label reads as the page number, the localized separator and the page count, e.g. "1",
    // separator, "4" for a four-page document.
    pageNumber = 1;
    updateButtons();
    pageLabel.setText(pageNumber + " " + Localization.getInstance().getString("_von") + " " + pageCount);

    // A zero zoom is replaced by 1 before showPage, because showPage reapplies getZoom() to every
    // new page.
    if (zoom == 0.) {
      zoom = 1;
    }

    showPage(pageNumber);
    layoutWindow();
  }

  private void layoutWindow() {
    // With one page the navigation toolbar is hidden, since there is nowhere to move.
    toolBar.setVisible(pageCount > 1);
    pack();
    setResizable(true);
    setLocationRelativeTo(getParent());
  }

  private void changePage(boolean previous) {
    if (previous) {
      pageNumber--;
    } else {
      pageNumber++;
    }

    // The label and buttons are updated from the new number before it is clamped; e.g. with 3
    // pages, stepping forward from 2 gives "3", and the next button turns off because 3 is not
    // below 3.
    pageLabel.setText(pageNumber + " " + Localization.getInstance().getString("_von") + " " + pageCount);
    updateButtons();

    // The clamp keeps showPage within 1..pageCount even if this method is called past either end.
    if (pageNumber < 1) {
      pageNumber = 1;
    } else if (pageNumber > pageCount) {
      pageNumber = pageCount;
    }

    showPage(pageNumber);
  }

  private void showPage(int page) {
    // The old page must be paused and destroyed before its replacement is built, so only one page
    // view is live at a time.
    if (currentPage != null) {
      releasePage();
    }

    currentPage = TaxManager.getInstance().createFormPage(document, page);
    currentPage.build();
    currentPage.refresh();
    // The new page is zoomed before it becomes the viewport view, so it first appears at the
    // dialog's current zoom.
    setZoom(getZoom());
    scrollPane.setViewportView(currentPage.getView());
  }

  private void releasePage() {
    if (currentPage != null) {
      // Updates are paused before destruct so the page stops refreshing while it is torn down.
      currentPage.pauseUpdates();
      currentPage.destruct();
      currentPage = null;
    }
  }

  private void updateButtons() {
    prevButton.setEnabled(pageNumber > 1);
    nextButton.setEnabled(pageNumber < pageCount);
  }

  @Override
  public void destruct() {
    // The viewport is cleared first so the scroll pane no longer holds the view of the page being
    // destroyed.
    scrollPane.setViewportView(null);
    releasePage();

    zoomMenu.destruct();

    super.destruct();
  }

  //  -----------------------------------------------------------------------
  //  Utility Methods
  //  -----------------------------------------------------------------------

  /*
   * Toolbar utility methods
   */
  private JfwToolButton createToolButton(String iconName, String tipId, AbstractAction action) {
    JfwToolButton button;
    ImageIcon icon = null;
    // If the icon resource is not found, the button is created without an icon but still gets its
    // action and tooltip.
    URL url = ResourceLoader.getInstance().getResource(iconName);

    if (url != null) {
      icon = new ImageIcon(url);
    }

    if (action != null) {
      if (icon != null) {
        // The icon is stored on the action so the button built from the action shows it.
        action.putValue(Action.SMALL_ICON, icon);
      }

      button = new JfwToolButton(action);
    } else {
      button = new JfwToolButton(icon);
    }

    button.setToolTipText(Localization.getInstance().getString(tipId));

    return button;
  }

  // -------------------------------------------------------------------------
  //  Overridden JfwDialog Methods
  // -------------------------------------------------------------------------

  /*
   * Gets the zoom menu for this dialog, creating it if necessary.
   */
  private ZoomComboBox getZoomMenu() {
    // Lazy creation; initComponents relies on this to get the box before adding it to the layout.
    if (zoomMenu == null) {
      createZoomMenu();
    }

    return zoomMenu;
  }

  /**
   * Creates the zoom combobox used by this dialog if it does not exist yet.
   */
  public void createZoomMenu() {
    if (zoomMenu == null) {
      zoomMenu = new ZoomComboBox(this, Localization.getInstance().getText("_menuItemZoomToolTip"));
    }
  }

  // -------------------------------------------------------------------------
  //  Overridden Dialog Methods
  // -------------------------------------------------------------------------

  /**
   * Resumes the updates of the current page when shown, pauses them when hidden.
   * @param value true to show the dialog
   */
  @Override
  public void setVisible(boolean value) {
    final boolean v = value;
    // The resume or pause is queued on the event thread rather than run in this call; hiding
    // pauses only if a page still exists.
    SwingUtilities.invokeLater(new Runnable() {
      @Override
      public void run() {
        if (v) {
          currentPage.resumeUpdates();
        } else if (currentPage != null) {
          currentPage.pauseUpdates();
        }
      }
    });

    super.setVisible(value);
  }

  @Override
  public void setZoom(double zoomValue) {
    zoom = zoomValue;

    // Updates are paused only while the dialog is showing, so the page does not refresh during
    // rescaling.
    if (isShowing()) {
      currentPage.pauseUpdates();
    }

    // The zoom box rescales the current page against the scroll pane's width, with 30 as the last
    // argument; currentPage must be a DocumentPane here.
    zoomMenu.applyZoom(zoomValue, scrollPane.getSize().width, (DocumentPane) currentPage, 30);

    if (isShowing()) {
      currentPage.resumeUpdates();
    }
  }

  @Override
  public double getZoom() {
    return zoom;
  }

  /**
   * Signals a help request for the help topic of this dialog.
   * @return true
   */
  public boolean onHelp() {
    // The help topic is both passed to the request and added to it before the request is handed to
    // TaxManager.
    HelpRequest preview = new HelpRequest(helpTopic);
    preview.add(helpTopic);
    TaxManager.getInstance().showHelp(preview);

    return true;
  }

  /**
   * action router for prevButton and nextButton
   */
  private class PageAction extends EditorHolder {
    private int direction = 0;

    public PageAction(int dir) {
      this.direction = dir;
    }

    public void performAction(ActionEvent ae) {
      // Only direction 1 moves forward; every other value, including the -1 used by the previous
      // button, moves back.
      if (direction == 1) {
        changePage(false);
      } else {
        changePage(true);
      }
    }
  }
}
