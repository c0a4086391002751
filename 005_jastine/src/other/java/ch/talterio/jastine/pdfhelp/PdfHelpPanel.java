package ch.talterio.jastine.pdfhelp;

import ch.talterio.jastine.gui.ContainerPanel;
import ch.talterio.jastine.gui.DialogListener;
import ch.talterio.jastine.gui.ZoomBox;
import ch.talterio.jastine.pub.PdfLauncher;
import ch.talterio.jfw.DialogHelper;
import ch.talterio.jfw.LocaleManager;
import ch.talterio.jfw.AppSettings;
import ch.talterio.jfw.Platform;
import ch.talterio.jfw.ResourceCatalog;
import ch.talterio.jfw.gui.BasePanel;
import ch.talterio.jfw.gui.BaseDialog;
import ch.talterio.jfw.gui.DialogOwner;
import ch.talterio.jfw.gui.FieldModel;
import ch.talterio.jfw.gui.InputField;
import ch.talterio.jfw.gui.MessageLabel;
import ch.talterio.jfw.gui.ScrollPane;
import ch.talterio.jfw.gui.ToolBar;
import ch.talterio.jfw.ui.ToolbarButton;
import ch.talterio.jfw.gui.TreeComponent;
import ch.talterio.jfw.tools.DialogGuard;

import com.glance.pdf.render.D.C;
import com.glance.pdf.render.D.E;
import com.glance.pdf.render.D.F;
import com.glance.pdf.render.D.G;
import com.glance.pdf.render.D.H;
import com.glance.pdf.render.D.J;
import com.glance.pdf.render.MA;
import com.glance.pdf.render.hA;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.print.PageFormat;
import java.awt.print.Pageable;
import java.awt.print.Paper;
import java.awt.print.Printable;
import java.awt.print.PrinterAbortException;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.net.URL;
import java.util.Enumeration;
import java.util.Iterator;

import javax.print.attribute.HashPrintRequestAttributeSet;
import javax.print.attribute.PrintRequestAttributeSet;
import javax.print.attribute.standard.Copies;
import javax.print.attribute.standard.JobName;
import javax.print.attribute.standard.MediaSizeName;
import javax.print.attribute.standard.PageRanges;
import javax.print.attribute.standard.Sides;
import javax.swing.AbstractAction;
import javax.swing.ImageIcon;
import javax.swing.JSplitPane;
import javax.swing.JViewport;
import javax.swing.SwingConstants;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import org.apache.log4j.Logger;

/**
 * The PdfHelpPanel provides access to the pdf help.
 * It could be used inside self defined dialogs.
 * 
 */
public class PdfHelpPanel extends BasePanel implements Pageable 
{
  static final Logger logger = Logger.getLogger("jastine.gui.help.extended.JstPdfHelpPanelExt");

  /** Flag wether eht component is somehow painted (used to inhibit first zooming afer startup) */
  private boolean painted = false;

  /**
   * Splitpane for bookmark-tree output (left pane) and the rendered pdf (right pane).
   */
  private JSplitPane splitPane = null;

  /**
   * pdf-parser. Used to render the pages.
   */
  private hA renderer = null;

  /**
   * pdf preview. Displays the rendered pdf pages. 
   */
  private ContainerPanel pdfView = null;

  /**
   * Viewport for displaying pdf pages. Inside a scrollpane on the right side.
   */
  private JViewport viewport = null;

  /** 
   * The tree used for visualizing the bookmarklist of the pdf help file. The left side of the split
   * pane.
   */
  private BookmarkTree bookmarkTree = null;

  /**
   * Reference for the bookmarklist. Used to highlight a Bookmark in the tree.
   */
  @SuppressWarnings("unchecked")
  private J bookmarks = null;

  /** used for zooming */
  private ZoomBox zoomBox = null;

  /**
   * GUI element for navigation buttons and current page information. 
   */
  ToolBar toolBar = null;

  /** label display current page number and page count */
  InputField pageLabel = null;

  /** current page number in render panel. in [1, pageCount] */
  private int currentPage = 1;

  /** current page index in render panel. in [0, pageCount) */
  private int pageIndex = 0;

  /** pages in pdf. */
  private int pageCount = 0;

  /** self reference for inner classes. */
  private PdfHelpPanel pageable = null;

  /** Dialogowner for refresh on change */
  private DialogListener owner = null;

  /** title = first bookmark. Used for higher level nodes in the tree component */
  private String title = null;

  /** The url to access the pdf help. */
  private URL url = null;

  /** scale factor for printing. used to resize the pdf help pages for print. */
  private double printScale = 1.0d;

  /** counts the instances for finalize test */
  private static int instanceCount = 0;

  /** flag to support Zwei-Monitor-Modus. i.e. maximal useable width. */
  private boolean useScreenWidth = false;

  /**
   * Constructor
   * 
   * @param owner    owner of this component (used by zoom box)
   * @param title    title of help file
   * @param url      url of help file
   * @param dividerLocation  divider location on init
   */
  public PdfHelpPanel(DialogListener owner, String title, URL url, int dividerLocation)
  {
    this(owner, title, url, dividerLocation, true);
  }

  /**
   * Constructor with parameter for whether allow page printing or not
   * 
   * @param owner    owner of this component (used by zoom box)
   * @param title    title of help file
   * @param url      url of help file
   * @param dividerLocation  divider location on init
   * @param allowPagePrint  flag to control printing page is allowed or not
   */
  public PdfHelpPanel(DialogListener owner, String title, URL url, int dividerLocation, boolean allowPagePrint)
  {
    super();
    
    instanceCount++;
    logger.debug("************ Erzeuge JstPdfHelpPanelExt " + instanceCount);    
    
    pageable = this;
    this.owner = owner;
    this.title = title;
    this.url = url;

    // init pdf rendering parts
    pdfView = new ContainerPanel(url, false);
    renderer = pdfView.getViewer().getRenderer();
    // The page count is read once here; paging, printing and the label all rely on this value and
    // never refresh it.
    pageCount = renderer.A().B();

    // get the viewport and add scroll pane to rendering panel
    ScrollPane scrollPane = new ScrollPane(pdfView);
    scrollPane.getVerticalScrollBar().setUnitIncrement(50);
    scrollPane.getHorizontalScrollBar().setUnitIncrement(50);

    scrollPane.addComponentListener(new ComponentAdapter() {
      /** If width fitting, we update the size on resize */
      @Override
      public void componentResized(ComponentEvent e)
      {
        // Width fitting only reacts after the first paint; before that the panel width is still
        // zero and would give a useless zoom.
        if (zoomBox.isFitToWidth() && painted) {
          // zoom factor == 0 -> fit to width
          updateZoom(0);
        }
      }
    });
    viewport = scrollPane.getViewport();

    // create the toolbar. this contains buttons for navigating pages
    pageLabel = new InputField(new FieldModel(12));
    pageLabel.setHorizontalAlignment(SwingConstants.CENTER);
    pageLabel.setEditable(false);

    toolBar = new ToolBar();
    toolBar.setOpaque(true);
    toolBar.setFloatable(false);
    // The step values 0, -1, 1 and 999 are read by movePage: 0 resets to the first page and 999 is
    // pushed past the end so the clamp lands on the last page.
    toolBar.add(createToolButton("firstX.gif", "_toolbarAnfang", new PageStepAction(this, 0)));
    toolBar.add(createToolButton("prevX.gif", "_toolbarZurueck", new PageStepAction(this, -1)));
    // updateNavigation enables and disables toolbar children by position 0, 1, 3 and 4, so the
    // page label must stay at index 2 and the button order must not change.
    toolBar.add(pageLabel);
    toolBar.add(createToolButton("nextX.gif", "_toolbarWeiter", new PageStepAction(this, 1)));
    toolBar.add(createToolButton("lastX.gif", "_toolbarEnde", new PageStepAction(this, 999)));

    // create right side of divider panel. It contains scroll panel and toolbar (for scrolling)
    BasePanel navPanel = new BasePanel();
    navPanel.setLayout(new FlowLayout());
    navPanel.add(toolBar);

    BasePanel rightPanel = new BasePanel();
    rightPanel.setLayout(new BorderLayout());
    rightPanel.add(scrollPane, BorderLayout.CENTER);
    rightPanel.add(navPanel, BorderLayout.SOUTH);

    //build the left side of divider panel
    MA catalog = renderer.A();
    try {
      bookmarks = catalog.A();
    } catch (C e) {
      logger.error("Cannot read Bookmarklist.", e);
    }

    // create the buttons combo left / right. Bookmark button is put into zoombox
    ToolBar toolBar2 = new ToolBar();

    Platform wrapper = Platform.INSTANCE;
    if (!Platform.isMacOs()) {
      toolBar2.add(createToolButton("print.gif", "_tooltipDrucken", new PrintAction(false)));
      toolBar2.addSeparator();

      // print-page button only if page printing is allowed
      if (allowPagePrint) {
        toolBar2.add(createToolButton("printSeite.gif", "_tooltipDruckenSeite", new PrintAction(true)));
        toolBar2.addSeparator();
      }
    }

    toolBar2.add(createToolButton("pdf.gif", "_tooltipPDFReader", new OpenPdfAction(url)));
    toolBar2.addSeparator();
    toolBar2.add(getZoomBox());

    // Pinning the maximum size to the preferred size keeps the toolbar layout from stretching the
    // zoom box.
    getZoomBox().setMaximumSize(getZoomBox().getPreferredSize()); // disalow GL from enlarging it

    //----- do layout
    setLayout(new BorderLayout());
    add(toolBar2, BorderLayout.NORTH);

    // The split pane and bookmark tree exist only when the bookmark list was read and is
    // non-empty; otherwise splitPane and bookmarkTree stay null and the right panel fills the
    // whole area.
    if ((bookmarks != null) && (bookmarks.B() > 0)) {
      // init tree component
      DefaultMutableTreeNode root = new DefaultMutableTreeNode(title);
      bookmarkTree = new BookmarkTree(root);
      bookmarkTree.addTreeSelectionListener(new BookmarkSelectionListener(this));

      // recursive add the tree bookmarks
      addBookmarkNodes(bookmarkTree, bookmarks, root);

      // add the parts to split pane (tree left and pdf right)
      ScrollPane treePane = new ScrollPane(bookmarkTree);
      splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, treePane, rightPanel);
      splitPane.setOneTouchExpandable(true);
      splitPane.setDividerLocation(dividerLocation);

      // do layout
      add(splitPane, BorderLayout.CENTER);
    } else {
      // no bookmarks in pdf - layout just the right side
      add(rightPanel, BorderLayout.CENTER);
    }

    // Sets the initial label to "1 of n" and disables the first and previous buttons before the
    // panel is shown.
    updateNavigation();
  }

  /**
   * set the scale factor for (printing a) page 
   * @param scale
   */
  public void setPrintScale(double scale)
  {
    printScale = scale;
  }

  /**
   * helper function. Creates a full hierarchical tree of all bookmarks.
   * 
   * @param treeComp    visual tree-component
   * @param bookmarkList  reference to pdf-parser bookmarklist for bookmark at currentroot
   * @param root      tree node of main-root
   */
  @SuppressWarnings("unchecked")
  private void addBookmarkNodes(TreeComponent treeComp, J bookmarkList, DefaultMutableTreeNode root)
  {
    // Depth-first walk that mirrors the bookmark hierarchy; each tree node holds the bookmark
    // object itself, which findTreePath later compares against.
    for (Iterator iter = bookmarkList.A(); iter.hasNext();) {
      F element = null;
      element = (F) iter.next();
      DefaultMutableTreeNode bookmarkNode;
      bookmarkNode = new DefaultMutableTreeNode(element);
      root.add(bookmarkNode);
      J children = element.G();
      if (children != null) {
        addBookmarkNodes(treeComp, children, bookmarkNode);
      }
    }
  }

  /**
   * helper function. searches recursive for a given bookmark.
   * 
   * @param node  The bookmarklist of current node in bookmark tree
   * @param name  name of Bookmark to be found
   * @return    bookmark, or null if not found
   */
  @SuppressWarnings("unchecked")
  private F findBookmark(J node, String name)
  {
    // Returns the first match in depth-first order, so with duplicate names the earliest one in
    // the document wins.
    if (node.B() > 0) {
      // search for bookmarks on same level
      for (Iterator iter = node.A(); iter.hasNext();) {
        F bookmark = (F) iter.next();
        if (bookmark.F().equals(name)) {
          // Bookmark gefunden - zurückgeben
          return bookmark;
        } else {
          // falls Unterelemente vorhanden, dann in die Tiefe steigen
          J children = (J) bookmark.G();
          if (children != null) {
            F item = findBookmark(children, name);
            if (item != null)
              return item;
          }
        }
      }
    }
    return null;
  }

  /**
   * functional part for jump to bookmark. Handles the chain of actions needed for jumping.
   * 
   * @param bookmarkName
   */
  @SuppressWarnings("unchecked")
  public void gotoBookmark(String bookmarkName)
  {
    if (bookmarkTree == null) {
      return;
    }
    // searchtree for bookmark del item
    F bookmark = findBookmark(bookmarks, bookmarkName);
    // An unknown name falls back to the first top-level bookmark; the list is not empty here.
    if (bookmark == null) {
      // falls Suche fehlgeschlagen, wird das erste Bookmark verwendet
      if (bookmarks.A().hasNext()) {
        bookmark = (F) bookmarks.A().next();
      }
    }

    // determine target for navigation (page and y position)
    G entry = bookmark.B();
    E bookmarkTarget = null;
    if (entry instanceof H) {
      H localDest = (H) entry;
      bookmarkTarget = localDest.B();
    }

    if (bookmarkTarget != null) {
      // show bookmark page and scroll to bookmark pos
      showBookmark(bookmark);
      scrollToBookmark(bookmark);

      // select and scroll bookmarkTree to markkey
      TreePath path = findTreePath((DefaultMutableTreeNode) (bookmarkTree.getModel().getRoot()), bookmark);
      bookmarkTree.expandPath(path);
      bookmarkTree.scrollPathToVisible(path);
      bookmarkTree.getSelectionModel().setSelectionPath(path);
    } else {
      // destination is not correct in pdf
      StringBuffer sb = new StringBuffer();
      sb.append("!!Die Bookmark <");
      sb.append(bookmarkName);
      sb.append("> ist im PDF nicht oder falsch definiert!!");
      sb.append("\n   -->Bitte ändere den Eintrag im Propfile oder ergänze die Bookmark im PDF!");
      logger.warn(sb.toString());
    }
  }

  /**
   * @return    position of divider-position
   */
  protected int getDividerPosition()
  {
    if (splitPane != null)
      return splitPane.getDividerLocation();
    return 0;
  }

  /**
   *  Call the panels destructor and release the resources.
   */
  protected void release()
  {
    // Releases the owned parts; the panel must not be used after this call.
    pageLabel.destruct();
    zoomBox.destruct();
    pdfView.destruct();
  }

  /**
   * expand bookmarks full tree.
   */
  public void expandAllBookmarks()
  {
    expandTree(bookmarkTree);
  }

  /**
   * expands the whole tree (content).
   */
  public void expandTree(TreeComponent treeComp)
  {
    if (treeComp == null) {
      return;
    }

    // getRowCount grows as rows expand, so this loop also reaches children revealed by earlier
    // iterations.
    for (int i = 0; i < treeComp.getRowCount(); i++) {
      treeComp.expandRow(i);
    }
  }

  /**
   * build the toolbar-button for action items 
   * @param imglocation
   * @param tooltip
   * @param action
   * @return    image-button for toolbar
   */
  private ToolbarButton createToolButton(String imglocation, String tooltip, AbstractAction action)
  {
    ToolbarButton button = null;

    ImageIcon icon = null;
    URL ressource = ResourceCatalog.getInstance().getResource(imglocation);
    if (ressource != null)
      icon = new ImageIcon(ressource);

    if (action != null) {
      if (icon != null)
        action.putValue(AbstractAction.SMALL_ICON, icon);
      button = new ToolbarButton(action);
    } else { // no action
      button = new ToolbarButton(icon);
    }

    button.setToolTipText(LocaleManager.getInstance().getText(tooltip));

    return button;
  }

  /**
   * build and return the dropbox for controling the remdering zoom factor.
   * @return    zoombox
   */
  public ZoomBox getZoomBox()
  {
    if (zoomBox == null) {
      zoomBox = new ZoomBox(owner, LocaleManager.getInstance().getText("_tooltipZoom"));
    }
    return zoomBox;
  }

  /**
   * rezize the rendering pdf on zoom factor change.
   * @param factor    new zoom factor    
   */
  public void updateZoom(double factor)
  {
    // Usable width is the panel width, or the full screen width in Zwei-Monitor-Modus, minus the
    // tree side and a 20 pixel margin. For example, 1000 wide with the divider at 250 gives 730.
    double maxWidth = this.getWidth();

    // Zwei-Monitor-Modus supporten:
    if (isUseScreenWidth())
      maxWidth = Toolkit.getDefaultToolkit().getScreenSize().getWidth();
    if (splitPane != null) {
      maxWidth = maxWidth - splitPane.getDividerLocation() - 20;
    } else {
      maxWidth -= 20;
    }
    zoomBox.refresh(owner.getZoomLevel(), maxWidth, pdfView, 20);
  }

  /**
   * get the Zwei-Monitor-Modus used screen width flag
   * 
   * @return    current state of used screen width flag
   */
  private boolean isUseScreenWidth()
  {
    return useScreenWidth;
  }

  /**
   * sets the Zwei-Monitor-Modus used screen width flag
   * 
   * @param flag
   */
  public void setUseScreenWidth(boolean flag)
  {
    useScreenWidth = flag;

  }

  /**
   * update the navigation markup - depending to current page index.
   */
  private void updateNavigation()
  {
    // pageIndex can equal pageCount after movePage clamps; the label then keeps its previous page
    // number.
    if (pageIndex < pageCount) {
      currentPage = pageIndex + 1;
      pageLabel.setText(currentPage + " " + LocaleManager.getInstance().getText("_von") + " " + pageCount);
    }
    // Buttons 0 and 1 move back, 3 and 4 move forward; each pair is disabled at its boundary.
    if (currentPage <= 1) {
      toolBar.getComponent(0).setEnabled(false);
      toolBar.getComponent(1).setEnabled(false);
    } else {
      toolBar.getComponent(0).setEnabled(true);
      toolBar.getComponent(1).setEnabled(true);
    }

    if (currentPage >= pageCount) {
      toolBar.getComponent(3).setEnabled(false);
      toolBar.getComponent(4).setEnabled(false);
    } else {
      toolBar.getComponent(3).setEnabled(true);
      toolBar.getComponent(4).setEnabled(true);
    }
  }

  /**
   * show the bookmark topic - jump to its page.
   * @param bookmark    bookmark to jump to
   */
  private void showBookmark(F bookmark)
  {
    DialogGuard.setBusy(this, true);

    G entry = bookmark.B();
    if (entry instanceof H) {
      H localDest = (H) entry;
      E bookmarkTarget = localDest.B();

      // Seite setzen
      pageIndex = bookmarkTarget.C();
      pdfView.showPage(pageIndex);
    }

    DialogGuard.setBusy(this, false);
  }

  /**
   * scroll the dislayed pdf to selected bookmark-topic.
   * @param bookmark      selected bookmark-topic  
   */
  private void scrollToBookmark(F bookmark)
  {
    DialogGuard.setBusy(this, true);

    G entry = bookmark.B();
    if (entry instanceof H) {
      H localDest = (H) entry;
      E bookmarkTarget = localDest.B();

      // Seitenhöhe von PDF-Page abfragen
      double pageHeight = pdfView.getPage(pageIndex).getHeight();
      // Padding der Scrollpane
      double padding = 0.0d;

      // Scrollposition setzen
      int posX = 0; // bleibt immer 0
      // posY = (Seitenhöhe - YScrollPos)*Viewportvergrößerungsfaktor
      int posY = (int) orZero(bookmarkTarget.F());
      posY = (int) (((double) pdfView.getViewHeight() / pageHeight) * pdfView.getScale() * (pageHeight - posY));

      Point pos = new Point();
      pos.x = posX;
      pos.y = posY;
      // Ausnahme - Position darf nicht negativ sein - sonst PageStart=Oben
      if (pos.y < 0)
        pos.y = 0;
      viewport.setViewPosition(pos);
      repaint();
    }
    DialogGuard.setBusy(this, false);
  }

  /**
   * helper function. translates null to zero.
   * @param value
   * @return    value if != null else zero
   */
  private double orZero(Double value)
  {
    if (value == null) {
      return 0;
    } else {
      return value.doubleValue();
    }
  }

  /**
   * page the displayed pdf. jump to selected page.
   * @param stepby      steps to jump. page back (negative value) or forth (positive value)
   */
  private void movePage(int stepby)
  {
    // A step of 0 means go to the first page: reset here, then add 0.
    if (stepby == 0) {
      pageIndex = 0;
    }

    pageIndex += stepby;

    if (pageIndex < 0) {
      pageIndex = 0;
    }

    // Values above pageCount are pulled back to the last index, which is how the 999 step reaches
    // the last page. pageIndex equal to pageCount is not caught by this check.
    if (pageIndex > pageCount) {
      pageIndex = pageCount - 1;
    }

    pdfView.showPage(pageIndex);
    // Every page step starts at the top of the new page.
    viewport.setViewPosition(new Point(0, 0)); //scrolled auf 0,0
    updateNavigation();
    repaint();
  }

  /**
   * search for the selected bookmark through the bookmarktree hierarchy.
   * @param root        current node
   * @param bookmark      bookmark to be found
   * @return        path to selected bookmark
   */
  private TreePath findTreePath(DefaultMutableTreeNode root, F bookmark)
  {
    for (Enumeration e = root.children(); e.hasMoreElements();) {
      DefaultMutableTreeNode node = (DefaultMutableTreeNode) e.nextElement();
      // Tree nodes store the bookmark objects themselves; the root holds the title string and is
      // never compared, because the loop only looks at children.
      if (((F) node.getUserObject()).equals(bookmark)) {
        return new TreePath(node.getPath());
      } else {
        TreePath path = findTreePath(node, bookmark);
        if (path != null)
          return path;
      }
    }
    return null;
  }

  /********************* Print and print support ------------------------------------
   ********************* 
   */

  @Override
  public int getNumberOfPages()
  {
    return pageCount;
  }

  @Override
  public PageFormat getPageFormat(int page)
  {
    double scale = printScale;
    Paper paper = pdfView.getPage(page).getPaper();

    // set paper size
    Paper printPaper = new Paper();
    printPaper.setSize(paper.getWidth(), paper.getHeight());

    // adapt margins to scale
    double mx = (paper.getImageableWidth() - paper.getImageableWidth() * scale) / 2.0f;
    double my = (paper.getImageableHeight() - paper.getImageableHeight() * scale) / 2.0f;
    double wdt = paper.getImageableWidth() * scale;
    double hgt = paper.getImageableHeight() * scale;
    printPaper.setImageableArea(mx, my, wdt, hgt);

    // create page format with orientation and paper
    PageFormat pf = new PageFormat();
    // Always portrait, whatever the page size.
    pf.setOrientation(PageFormat.PORTRAIT);
    pf.setPaper(printPaper);

    return pf;
  }

  @Override
  public Printable getPrintable(int pageindex)
  {
    Printable print = new Printable() {
      /**
       *  Print page...
       */
      @Override
      public int print(Graphics pg, PageFormat pageFormat, int page) throws PrinterException
      {
        // Each page printed sends a "SEITE" property change that carries the localized progress
        // text; PrintStatusDialog listens for it and shows it.
        if (page >= getNumberOfPages()) {
          return NO_SUCH_PAGE;
        }

        Graphics2D g2 = (Graphics2D) pg;
        g2.translate(pageFormat.getImageableX(), pageFormat.getImageableY());

        // printScale is applied here on top of the already scaled imageable area in getPageFormat.
        g2.scale(printScale, printScale);

        String formattedText = LocaleManager.getInstance().getFormattedText("_drucktSeite", 
            new String[] {title, 
                Integer.toString(page+1), 
                Integer.toString(pageCount)});
        PropertyChangeEvent evt = new PropertyChangeEvent(this, "SEITE", "", formattedText);
        PropertyChangeListener[] listeners = getPropertyChangeListeners();
        for (int i = 0; i < listeners.length; i++) {
          listeners[i].propertyChange(evt);
        }
        pdfView.getPrintable(page).print(pg, pageFormat, page);

        return Printable.PAGE_EXISTS;
      }
    };

    return print;
  }

  public PrintAction createPrintAction(boolean printCurrentPage)
  {
    return new PrintAction(printCurrentPage);
  }

  public OpenPdfAction createOpenAction()
  {
    return new OpenPdfAction(url);
  }

  @Override
  public void paint(Graphics g)
  {
    super.paint(g);
    painted = true;
  }

  @Override
  public void finalize()
  {
    instanceCount--;
    logger.debug("************ Zerstöre JstPdfHelpPanelExt " + instanceCount);
  }

  /**
   *   Class printaction. Supports printing the pdf help
   */
  class PrintAction extends AbstractAction {
    /**
     * When true, only currentPage as it is at the moment of printing is requested through
     * PageRanges.
     */
    public boolean singlePage; // false=All, true=current Page

    public PrintAction(boolean printSinglePage)
    {
      singlePage = printSinglePage;
    }

    @Override
    public void actionPerformed(ActionEvent e)
    {
      PrinterJob printJob = PrinterJob.getPrinterJob();
      printJob.setPageable(pageable);

      // set common printer atributes
      final PrintRequestAttributeSet atr = new HashPrintRequestAttributeSet();
      atr.add(new JobName(LocaleManager.getInstance().getJobNamePrefix(Platform.INSTANCE.getAppKey()),
          LocaleManager.getInstance().getJobTitle()));
      atr.add(new Copies(1));
      if (singlePage) {
        atr.add(new PageRanges(currentPage));
      } else {
        atr.add(new PageRanges(1, Integer.MAX_VALUE));
      }
      atr.add(MediaSizeName.ISO_A4);
      atr.add(Sides.ONE_SIDED);

      boolean doprint = false;
      Platform wrapper = Platform.INSTANCE;
      // On Mac the native dialog is used without the attribute set, so the A4 and one-sided
      // presets only reach the print dialog on other platforms.
      if (Platform.isMacOs()) {
        doprint = printJob.printDialog();
      } else {
        doprint = printJob.printDialog(atr); // printerdialog under windows
      }
      if (doprint) {
        final PrinterJob printjob = printJob;
        final PrintStatusDialog dialog = new PrintStatusDialog(pageable, printjob, pageable);

        // start printjob
        final Thread printThread = new Thread() {
          @Override
          public void run()
          {
            try {
              printjob.print(atr);
              // Druck erfolgreich, Statusdialog ausblenden
              dialog.close();

              DialogHelper.showMessage(Platform.INSTANCE.getAppKey(), "_druckOK", new String[] {title});
            } catch (PrinterAbortException e) {
              //Druck abgebrochen, Statusdialog ausblenden
              dialog.close();

              DialogHelper.showMessage(Platform.INSTANCE.getAppKey(), "_druckAbbruch");
            } catch (PrinterException e) {
              //Druck Problem, Statusdialog ausblenden
              dialog.close();

              DialogHelper.showError(Platform.INSTANCE.getAppKey(), "_druckProblem");
            }
          }
        };
        // the print thread starts only once the modal dialog is visible, so close always hides it
        dialog.addComponentListener(new ComponentAdapter() {
          @Override
          public void componentShown(ComponentEvent e) {
            printThread.start();
          }
        });

        // Modal call; it returns once the print thread closes the dialog.
        dialog.showDialog();

      }
    } // end printjob actionhandler

    /********************* Printstatusdialog -----------------------------------------
     ********************* 
     */

    /**
     * Shows the progress of the running print job and allows cancelling it.
     */
    class PrintStatusDialog extends BaseDialog implements PropertyChangeListener {
      private PrinterJob printJob;
      private MessageLabel statusLabel;
      private MessageLabel messageLabel;

      public PrintStatusDialog(PdfHelpPanel parent, PrinterJob printJob, Pageable printable)
      {
        super((DialogOwner) null, "_dlgDruckStatusTitel", true);

        // init props
        setButtonMode(2);
        setResizable(false);
        this.printJob = printJob;

        pageable.addPropertyChangeListener(this);

        initLabels();
        layoutContent();
      }

      /**
       * Initiert Darstellungskomponenten
       */
      private void initLabels()
      {
        statusLabel = new MessageLabel("_druckStatusLaeuft");
        messageLabel = new MessageLabel("");
      }

      /**
       * erstellt das Layout
       * 
       */
      private void layoutContent()
      {
        BasePanel statusPanel = new BasePanel(new BorderLayout());
        statusPanel.setPreferredSize(new Dimension(300, 50));
        statusPanel.add(statusLabel, BorderLayout.NORTH);
        statusPanel.add(messageLabel, BorderLayout.CENTER);

        getContentPane().add(statusPanel, BorderLayout.CENTER);

        pack();
      }

      /*
       * (non-Javadoc)
       * 
       * @see ch.talterio.jfw.gui.BaseDialog#onCancel()
       */
      public boolean onCancel()
      {
        // The listener is removed before cancelling so that late page events cannot overwrite the
        // cancel message.
        pageable.removePropertyChangeListener(this);

        statusLabel.setLocalizedText("");
        messageLabel.setText("_druckStatusAbbruch");
        getCancelButton().setEnabled(false);

        pack();

        printJob.cancel();
        // Returning false keeps the dialog open until the print thread closes it after the abort.
        return false;
      }

      private void setStatus(String message)
      {
        messageLabel.setLocalizedText(message);
        pack();
      }

      @Override
      public void propertyChange(PropertyChangeEvent evt)
      {
        setStatus((String) evt.getNewValue());
      }
    } // Ende class

  }// Ende class PrintAction

  /********************* Open-Pdf dialog support -----------------------------------
   ********************* 
   */

  /**
   * Opens the pdf help in an external viewer.
   */
  private class OpenPdfAction extends AbstractAction {

    private URL url;

    public OpenPdfAction(URL url)
    {
      this.url = url;
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
     */
    @Override
    public void actionPerformed(ActionEvent evt)
    {
      Platform p = Platform.INSTANCE;

      // On Mac with a viewer command configured, the user may edit it first; a result of 2 from
      // the dialog skips the launch.
      if (Platform.isMacOs()) {
        String pdfViewerCmd = AppSettings.getInstance().get("pdf.viewer.cmd");
        if (!DialogGuard.isBlank(pdfViewerCmd)) {

          if (owner instanceof Frame) {
            PdfViewerDialog pdfDlg = new PdfViewerDialog((Frame) owner);
            if (pdfDlg.showDialog() == 2) {
              return;
            }
          } else if (owner instanceof Dialog) {
            PdfViewerDialog pdfDlg = new PdfViewerDialog((Dialog) owner);
            if (pdfDlg.showDialog() == 2) {
              return;
            }
          } else {
            PdfViewerDialog pdfDlg = new PdfViewerDialog((Frame) null);
            if (pdfDlg.showDialog() == 2) {
              return;
            }
          }
        }
      }
      //OS nicht Mac oder kein Wert eingetragen / starte Appltication mit Dateiname
      PdfLauncher launcher = new PdfLauncher();
      launcher.launch(url, true);
    }
  }

  /********************* Visual-Tree support --------------------------------------
   ********************* 
   */

  /**
   * Render action to navigate Pages in PDF view
   */
  private class PageStepAction extends AbstractAction {
    private PdfHelpPanel owner;
    private int step = 0;

    /**
     * Constructor. Set target and step
     */
    public PageStepAction(PdfHelpPanel owner, int step)
    {
      this.owner = owner;
      this.step = step;
    }

    /**
     * Execute step eaction.
     */
    @Override
    public void actionPerformed(ActionEvent event)
    {
      owner.movePage(step);
      owner.repaint();
    }
  }

  /**
   * Bookmark-tree support class. Render the leaves, closed and open containers with the given icons.
   */
  public class BookmarkTree extends TreeComponent {

    /** Constructor */
    public BookmarkTree(DefaultMutableTreeNode node)
    {
      super(node);
      getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
      DefaultTreeCellRenderer renderer = new DefaultTreeCellRenderer();
      renderer.setLeafIcon(new ImageIcon(ResourceCatalog.getInstance().getResource("help.gif")));
      renderer.setClosedIcon(new ImageIcon(ResourceCatalog.getInstance().getResource("closed.gif")));
      renderer.setOpenIcon(new ImageIcon(ResourceCatalog.getInstance().getResource("open.gif")));
      setCellRenderer(renderer);
    }
  }

  /**
   * Navigation action for the bookmark tree.
   */
  private class BookmarkSelectionListener implements TreeSelectionListener {

    private PdfHelpPanel panel;

    /**
     * Constructor. Set target panel.
     */
    public BookmarkSelectionListener(PdfHelpPanel panel)
    {
      this.panel = panel;
    }

    /**
     * Scroll to selected bookmark (jump to page than scroll and show focus)
     */
    @Override
    @SuppressWarnings("unchecked")
    public void valueChanged(TreeSelectionEvent event)
    {
      // determine proper bookmark via trepath
      DefaultMutableTreeNode node = (DefaultMutableTreeNode) event.getPath().getLastPathComponent();
      Object object = node.getUserObject();

      // The root node holds the title String and has no target; every other node holds a bookmark.
      if (!(object instanceof String)) {
        // determine target for navigation (page and y position)
        F bookmark = (F) object;
        G entry = bookmark.B();
        E bookmarkTarget = null;
        if (entry instanceof H) {
          H localDest = (H) entry;
          bookmarkTarget = localDest.B();
        }

        if (bookmarkTarget != null) {
          panel.showBookmark(bookmark);
          panel.scrollToBookmark(bookmark);
        }
      }
      // Refreshes the page label and buttons, because showBookmark only changes pageIndex.
      updateNavigation();
      panel.repaint();
    }
  }
}
