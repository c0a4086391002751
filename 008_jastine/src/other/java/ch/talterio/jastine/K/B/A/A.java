/*
 * Shows a PDF help document in a Swing panel: a scrollable page view, a toolbar to move between
 * pages, an optional bookmark tree in a split pane, a zoom control, print buttons and a button
 * that hands the file to an external viewer. The constructor builds all of this once. After that,
 * pageIndex, pageNumber and pageCount are the shared page state: changePage, the bookmark methods
 * and the print actions all read or update it. The panel is itself the Pageable given to the
 * PrinterJob, and the Printable it returns fires property-change events that PrintStatusDialog
 * shows while printing runs on its own thread.
 */
package ch.talterio.jastine.K.B.A;

import ch.talterio.jastine.K.C_2;
import ch.talterio.jastine.K.O;
import ch.talterio.jastine.K.R;
import ch.talterio.jastine.pub.B_2;
import ch.talterio.jfw.A_2;
import ch.talterio.jfw.J_2;
import ch.talterio.jfw.K_2;
import ch.talterio.jfw.N_2;
import ch.talterio.jfw.P.AB;
import ch.talterio.jfw.P.HB;
import ch.talterio.jfw.P.I;
import ch.talterio.jfw.P.IA;
import ch.talterio.jfw.P.LA;
import ch.talterio.jfw.P.RA;
import ch.talterio.jfw.P.SB;
import ch.talterio.jfw.P.T;
import ch.talterio.jfw.P.k;
import ch.talterio.jfw.P.n;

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
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreePath;

import org.apache.log4j.Logger;

public class A
  extends SB
  implements Pageable
{
  static final Logger LOG = Logger.getLogger("jastine.gui.help.extended.JstPdfHelpPanelExt");
  /**
   * Becomes true on the first paint. Until then, the resize listener does not call updateZoom, so
   * resizes during the first layout leave the zoom alone.
   */
  private boolean      painted     = false;
  private JSplitPane   splitPane   = null;
  private hA         document    = null;
  private C_2       pdfView     = null;
  private JViewport    viewport    = null;
  private BookmarkTree bookmarkTree = null;
  private J bookmarks = null;
  private R zoomControl            = null;
  k toolBar                   = null;
  IA pageLabel                = null;
  /**
   * pageNumber counts from 1 and pageIndex from 0. updateNavigation keeps pageNumber at pageIndex
   * + 1 while pageIndex is below pageCount.
   */
  private int            pageNumber                     = 1;
  private int               pageIndex = 0;
  private int            pageCount                      = 0;
  private A self = null;
  private O owner = null;
  private String title = null;
  private URL helpUrl = null;
  /**
   * Used twice: getPageFormat shrinks the imageable area by this factor, and print scales the
   * Graphics2D by it.
   */
  private double printScale = 1.0D;
  /**
   * Incremented in each constructor call and decremented in finalize. It is read only by the debug
   * log lines.
   */
  private static int instanceCount = 0;
  private boolean useScreenWidth = false;
  
  public A(O parent, String title, URL resource, int divPos)
  {
    this(parent, title, resource, divPos, true);
  }
  
  public A(O parent, String title, URL resource, int divPos, boolean showPagePrint)
  {
    instanceCount++;
    LOG.debug("************ Erzeuge JstPdfHelpPanelExt " + instanceCount);
    self = this;
    owner = parent;
    this.title = title;
    helpUrl = resource;
    // pageCount is read once here. It bounds changePage and is what getNumberOfPages reports to
    // the print system.
    pdfView = new C_2(resource, false);
    document = pdfView.Å().ㄎ();
    pageCount = document.A().B();
    
    AB sp = new AB(pdfView);
    // One scroll-arrow step moves the view by 50 pixels in either direction.
    sp.getVerticalScrollBar().setUnitIncrement(50);
    sp.getHorizontalScrollBar().setUnitIncrement(50);
    
    // re-fit the zoom once the panel has been painted
    sp.addComponentListener(new ComponentAdapter()
    {
      public void componentResized(ComponentEvent e)
      {
        if ((zoomControl.ῆ()) && (painted)) {
          updateZoom(0.0D);
        }
      }
    });
    viewport = sp.getViewport();
    
    pageLabel = new IA(new n(12));
    pageLabel.setHorizontalAlignment(0);
    pageLabel.setEditable(false);
    
    toolBar = new k();
    toolBar.setOpaque(true);
    toolBar.setFloatable(false);
    
    // The order of these five toolbar components matters. updateNavigation enables and disables
    // them by index: 0 and 1 are first and previous, 2 is the page label, 3 and 4 are next and
    // last. An offset of 0 means "go to the first page", because changePage resets to index 0
    // before adding.
    toolBar.add(createToolButton("firstX.gif", "_toolbarAnfang", new NavAction(this, 0)));
    
    toolBar.add(createToolButton("prevX.gif", "_toolbarZurueck", new NavAction(this, -1)));
    
    toolBar.add(pageLabel);
    
    toolBar.add(createToolButton("nextX.gif", "_toolbarWeiter", new NavAction(this, 1)));
    
    // large offset, clamped to the last page in changePage
    toolBar.add(createToolButton("lastX.gif", "_toolbarEnde", new NavAction(this, 999)));
    
    SB centerPanel = new SB();
    centerPanel.setLayout(new FlowLayout());
    centerPanel.add(toolBar);
    
    SB viewerPanel = new SB();
    viewerPanel.setLayout(new BorderLayout());
    viewerPanel.add(sp, "Center");
    viewerPanel.add(centerPanel, "South");
    
    MA catalog = document.A();
    try
    {
      // If reading the bookmarks throws, bookmarks stays null, and the panel is laid out without a
      // tree.
      bookmarks = catalog.A();
    }
    catch (com.glance.pdf.render.D.C e)
    {
      LOG.error("Cannot read Bookmarklist.", e);
    }
    k headlineToolBar = new k();
    

    A_2 app = A_2.O;
    // The print buttons are added only when A_2.U() is false. PrintAction branches on the same
    // call to pick which print dialog to show.
    if (!A_2.U())
    {
      headlineToolBar.add(createToolButton("print.gif", "_tooltipDrucken", new PrintAction(false)));
      

      headlineToolBar.addSeparator();
      if (showPagePrint)
      {
        headlineToolBar.add(createToolButton("printSeite.gif", "_tooltipDruckenSeite", new PrintAction(true)));
        

        headlineToolBar.addSeparator();
      }
    }
    headlineToolBar.add(createToolButton("pdf.gif", "_tooltipPDFReader", new OpenViewerAction(resource)));
    

    headlineToolBar.addSeparator();
    
    headlineToolBar.add(getZoomControl());
    // Capping the maximum size at the preferred size keeps the toolbar layout from stretching the
    // zoom control.
    getZoomControl().setMaximumSize(getZoomControl().getPreferredSize());
    
    setLayout(new BorderLayout());
    add(headlineToolBar, "North");
    // The tree and split pane exist only when bookmarks were read and B() is positive. Otherwise
    // bookmarkTree and splitPane stay null, and the methods that use them check for that.
    if ((bookmarks != null) && (bookmarks.B() > 0))
    {
      DefaultMutableTreeNode treeRoot = new DefaultMutableTreeNode(title);
      bookmarkTree = new BookmarkTree(treeRoot);
      bookmarkTree.addTreeSelectionListener(new BookmarkSelectionListener(this));
      addBookmarkNodes(bookmarkTree, bookmarks, treeRoot);
      
      AB treePanel = new AB(bookmarkTree);
      
      // Split orientation 1 is JSplitPane.HORIZONTAL_SPLIT: the tree sits on the left and the
      // viewer on the right, with the divider placed divPos pixels from the left.
      splitPane = new JSplitPane(1, treePanel, viewerPanel);
      
      splitPane.setOneTouchExpandable(true);
      splitPane.setDividerLocation(divPos);
      
      add(splitPane, "Center");
    }
    else
    {
      add(viewerPanel, "Center");
    }
    // Sets the page label and the enabled state of the navigation buttons for the starting page,
    // index 0.
    updateNavigation();
  }
  
  public void setPrintScale(double printScale)
  {
    this.printScale = printScale;
  }
  
  /**
   * Walks the bookmark list depth first, keeping the document order. Each tree node's user object
   * is the bookmark itself; findTreePath and the selection listener rely on this.
   */
  private void addBookmarkNodes(I tree, J bList, DefaultMutableTreeNode parent)
  {
    Iterator iterator = bList.A();
    while (iterator.hasNext())
    {
      DefaultMutableTreeNode bookNode = null;
      F b = (F)iterator.next();
      bookNode = new DefaultMutableTreeNode(b);
      parent.add(bookNode);
      J kids = b.G();
      if (kids != null) {
        addBookmarkNodes(tree, kids, bookNode);
      }
    }
  }
  
  /**
   * Depth-first search by exact title. A bookmark is checked before its children, so when titles
   * repeat the first one in document order wins. Returns null when nothing matches.
   */
  private F findBookmark(J bList, String name)
  {
    F result = null;
    if (bList.B() > 0)
    {
      Iterator iterator = bList.A();
      while (iterator.hasNext())
      {
        F b = (F)iterator.next();
        String bookmarkTitle = b.F();
        if (bookmarkTitle.equals(name)) {
          return b;
        }
        J kids = b.G();
        if (kids != null)
        {
          result = findBookmark(kids, name);
          if (result != null) {
            return result;
          }
        }
      }
    }
    return null;
  }
  
  /**
   * Falls back to the first top-level bookmark when the name is not found. Without a bookmark in
   * the PDF there is no tree, and nothing is opened.
   */
  public void openBookmark(String bookmarkName)
  {
    if (bookmarkTree == null) {
      return;
    }
    F b = null;
    

    b = findBookmark(bookmarks, bookmarkName);
    // An unknown name falls back to the first top-level bookmark. The tree exists only when B()
    // was positive, which this fallback depends on.
    if ((b == null) && (bookmarks.A().hasNext())) {
      b = (F)bookmarks.A().next();
    }
    G d = b.B();
    com.glance.pdf.render.D.E dest = null;
    // Only a destination of type H gives a target. Any other kind, or a null destination, takes
    // the warning branch.
    if (((Object)d instanceof H)) {
      dest = ((H)(Object)d).B();
    }
    if (dest != null)
    {
      // The page must be set first, because scrollToBookmark computes its offset from the page at
      // pageIndex.
      applyBookmarkPage(b);
      
      scrollToBookmark(b);
      
      DefaultMutableTreeNode treeRoot = (DefaultMutableTreeNode)bookmarkTree.getModel().getRoot();
      TreePath treePath = findTreePath(treeRoot, b);
      bookmarkTree.expandPath(treePath);
      bookmarkTree.scrollPathToVisible(treePath);
      // If this changes the selection, BookmarkSelectionListener applies the same bookmark again
      // and then refreshes the page label and buttons.
      bookmarkTree.getSelectionModel().setSelectionPath(treePath);
    }
    else
    {
      StringBuffer buf = new StringBuffer();
      buf.append("!!Die Bookmark <");
      buf.append(bookmarkName);
      buf.append("> ist im PDF nicht oder falsch definiert!!");
      buf.append("\n   -->Bitte ändere den Eintrag im Propfile oder ergänze die Bookmark im PDF!");
      LOG.warn(buf.toString());
    }
  }
  
  protected int getSplitterLocation()
  {
    if (splitPane != null) {
      return splitPane.getDividerLocation();
    }
    // Without a bookmark tree there is no divider, so this returns 0.
    return 0;
  }
  
  protected void releaseResources()
  {
    pageLabel.destruct();
    zoomControl.destruct();
    pdfView.destruct();
  }
  
  public void expandAll()
  {
    expandAllRows(bookmarkTree);
  }
  
  public void expandAllRows(I tree)
  {
    if (tree == null) {
      return;
    }
    // getRowCount is read again on every pass. Rows revealed by expanding one row are therefore
    // also expanded, and the whole tree opens in one loop.
    for (int row = 0; row < tree.getRowCount(); row++) {
      tree.expandRow(row);
    }
  }
  
  /**
   * The icon is looked up by file name, and a button is still built when no icon is found. With an
   * action, the icon goes into the action's SmallIcon value so the button built from the action
   * shows it. The tooltip is the text looked up for tooltipKey.
   */
  private HB createToolButton(String iconFile, String tooltipKey, AbstractAction action)
  {
    HB b = null;
    ImageIcon ico = null;
    URL url = ch.talterio.jfw.I.ㆌ().Ī(iconFile);
    if (url != null) {
      ico = new ImageIcon(url);
    }
    if (action != null)
    {
      if (ico != null) {
        action.putValue("SmallIcon", ico);
      }
      b = new HB(action);
    }
    else
    {
      b = new HB(ico);
    }
    b.setToolTipText(K_2.丆().ı(tooltipKey));
    return b;
  }
  
  public R getZoomControl()
  {
    // Created lazily. The constructor calls this, so zoomControl is non-null afterwards, which
    // updateZoom and releaseResources rely on.
    if (zoomControl == null) {
      zoomControl = new R(owner, K_2.丆().ı("_tooltipZoom"));
    }
    return zoomControl;
  }
  
  public void updateZoom(double v)
  {
    // The available width is the panel width, or the screen width when useScreenWidth is set,
    // minus the divider position when there is a tree, minus a 20-pixel inset. For example, a
    // width of 1000 and a divider at 250 give 730.
    double width = getWidth();
    if (isUseScreenWidth()) {
      width = Toolkit.getDefaultToolkit().getScreenSize().getWidth();
    }
    int panelInset = 20;
    double availableWidth = 0.0D;
    if (splitPane != null) {
      availableWidth = width - splitPane.getDividerLocation() - panelInset;
    } else {
      availableWidth = width - panelInset;
    }
    zoomControl.A(owner.གྷ(), availableWidth, pdfView, 20);
  }
  
  private boolean isUseScreenWidth()
  {
    return useScreenWidth;
  }
  
  public void setUseScreenWidth(boolean useScreenWidth)
  {
    this.useScreenWidth = useScreenWidth;
  }
  
  /**
   * Example: with 5 pages and pageIndex 4, the label shows 5, then the "_von" text, then 5; first
   * and previous are enabled, next and last disabled. A one-page document disables all four
   * buttons.
   */
  private void updateNavigation()
  {
    if (pageIndex < pageCount)
    {
      pageNumber = (pageIndex + 1);
      pageLabel.setText(pageNumber + " " + K_2.丆().ı("_von") + " " + pageCount);
    }
    if (pageNumber <= 1)
    {
      toolBar.getComponent(0).setEnabled(false);
      toolBar.getComponent(1).setEnabled(false);
    }
    else
    {
      toolBar.getComponent(0).setEnabled(true);
      toolBar.getComponent(1).setEnabled(true);
    }
    if (pageNumber >= pageCount)
    {
      toolBar.getComponent(3).setEnabled(false);
      toolBar.getComponent(4).setEnabled(false);
    }
    else
    {
      toolBar.getComponent(3).setEnabled(true);
      toolBar.getComponent(4).setEnabled(true);
    }
  }
  
  private void applyBookmarkPage(F b)
  {
    // Sets pageIndex from the destination but does not refresh the label or buttons. The selection
    // listener does that after calling this.
    ch.talterio.jfw.tools.E.A(this, true);
    G d = b.B();
    if (((Object)d instanceof H))
    {
      com.glance.pdf.render.D.E dest = ((H)(Object)d).B();
      pageIndex = dest.C();
      pdfView.N(pageIndex);
    }
    ch.talterio.jfw.tools.E.A(this, false);
  }
  
  private void scrollToBookmark(F b)
  {
    ch.talterio.jfw.tools.E.A(this, true);
    G d = b.B();
    if (((Object)d instanceof H))
    {
      com.glance.pdf.render.D.E dest = ((H)(Object)d).B();
      
      // The target y is the distance from the top of the page, (ph - y), times scaledY, and it is
      // clamped at 0. Example: a page height of 842 and y = 742 give 100; with ª() = 1263 and r()
      // = 1.0, scaledY is 1.5, so the view moves to y = 150.
      double ph = pdfView.P(pageIndex).getHeight();
      int x = 0;
      int y = (int)nullToZero(dest.F());
      
      double dh = pdfView.ª();
      double scaledY = dh / ph * pdfView.r();
      

      Point destPoint = new Point();
      destPoint.x = x;
      // PDF y runs bottom-up, the viewport top-down
      destPoint.y = ((int)((ph - y) * scaledY));
      if (destPoint.y < 0) {
        destPoint.y = 0;
      }
      viewport.setViewPosition(destPoint);
      
      repaint();
    }
    ch.talterio.jfw.tools.E.A(this, false);
  }
  
  /**
   * A destination without a y coordinate is treated as 0, so the offset calculation never unboxes
   * null.
   */
  private double nullToZero(Double value)
  {
    if (value == null) {
      return 0.0D;
    }
    return value.doubleValue();
  }
  
  private void changePage(int page)
  {
    // An offset of 0 jumps to the first page; any other offset is relative. Example: with 10 pages
    // at index 3, +999 gives 1002, which is clamped to 9, and -1 at index 0 is clamped to 0.
    if (page == 0) {
      pageIndex = 0;
    }
    pageIndex += page;
    if (pageIndex < 0) {
      pageIndex = 0;
    }
    if (pageIndex >= pageCount) {
      pageIndex = (pageCount - 1);
    }
    pdfView.N(pageIndex);
    // After a page change the view returns to the top-left corner.
    viewport.setViewPosition(new Point(0, 0));
    updateNavigation();
    repaint();
  }
  
  /**
   * Depth-first search below root. The root itself is never compared, because its user object is
   * the title String. Matching uses the bookmark's equals. Returns null when the bookmark is not
   * in the tree.
   */
  private TreePath findTreePath(DefaultMutableTreeNode root, F b)
  {
    Enumeration children = root.children();
    while (children.hasMoreElements())
    {
      DefaultMutableTreeNode node = (DefaultMutableTreeNode)children.nextElement();
      if (((F)node.getUserObject()).equals(b)) {
        return new TreePath(node.getPath());
      }
      TreePath res = findTreePath(node, b);
      if (res != null) {
        return res;
      }
    }
    return null;
  }
  
  public int getNumberOfPages()
  {
    return pageCount;
  }
  
  /**
   * Keeps the paper size and shrinks the imageable area by printScale, centred by half the shrink.
   * Example: an imageable width of 500 at scale 0.9 gives 450 wide with 25 on each side. The
   * margins are measured from the paper edge, not from the original imageable X and Y. Orientation
   * 1 is PageFormat.PORTRAIT.
   */
  public PageFormat getPageFormat(int pageIdx)
  {
    Paper paper = pdfView.P(pageIdx).getPaper();
    
    Paper paperToPrint = new Paper();
    paperToPrint.setSize(paper.getWidth(), paper.getHeight());
    double usableWidth = paper.getImageableWidth() * printScale;
    
    double imgBorderH = (paper.getImageableWidth() - usableWidth) / 2.0D;
    double imgBorderV = (paper.getImageableHeight() - paper.getImageableHeight() * printScale) / 2.0D;
    double usableHeight = paper.getImageableHeight() * printScale;
    paperToPrint.setImageableArea(imgBorderH, imgBorderV, usableWidth, usableHeight);
    

    PageFormat pf = new PageFormat();
    pf.setOrientation(1);
    pf.setPaper(paperToPrint);
    
    return pf;
  }
  
  public Printable getPrintable(int pageindex)
  {
    // The Printable uses the page index passed by the print system, not pageindex. It returns 1
    // (NO_SUCH_PAGE) past the last page and 0 (PAGE_EXISTS) otherwise.
    return new Printable()
    {
      public int print(Graphics graphics, PageFormat pageformat, int pageIndex)
        throws PrinterException
      {
        if (pageIndex >= getNumberOfPages()) {
          return 1;
        }
        Graphics2D g2d = (Graphics2D)graphics;
        // graphics and g2d are the same object, so this translation and scaling also apply to the
        // page printed by pdfView below.
        g2d.translate(pageformat.getImageableX(), pageformat.getImageableY());
        g2d.scale(printScale, printScale);
        

        // A "SEITE" property-change event carrying the progress text goes to every listener,
        // including the open PrintStatusDialog. The print system may call print more than once per
        // page, so the event can repeat.
        String message = K_2.丆().B("_drucktSeite", new String[] { title, "" + (pageIndex + 1), "" + pageCount });
        PropertyChangeEvent ev = new PropertyChangeEvent(this, "SEITE", "", message);
        
        PropertyChangeListener[] listeners = getPropertyChangeListeners();
        for (int li = 0; li < listeners.length; li++) {
          listeners[li].propertyChange(ev);
        }
        pdfView.R(pageIndex).print(graphics, pageformat, pageIndex);
        
        return 0;
      }
    };
  }
  
  public PrintAction createPrintAction(boolean isPage)
  {
    return new PrintAction(isPage);
  }
  
  public OpenViewerAction createOpenViewerAction()
  {
    return new OpenViewerAction(helpUrl);
  }
  
  class PrintAction
    extends AbstractAction
  {
    /**
     * When true, only the page currently shown is printed; otherwise the whole document is.
     */
    public boolean pageOnly = false;
    
    public PrintAction(boolean pageOnly)
    {
      this.pageOnly = pageOnly;
    }
    
    public void actionPerformed(ActionEvent ev)
    {
      PrinterJob printJob = PrinterJob.getPrinterJob();
      // The job asks the panel for the page count, the page formats and the printables.
      printJob.setPageable(self);
      
      PrintRequestAttributeSet attr = new HashPrintRequestAttributeSet();
      attr.add(new JobName(K_2.丆().Ĭ("_ProgramName"), K_2.丆().丅()));
      attr.add(new Copies(1));
      if (pageOnly) {
        // PageRanges counts from 1, like pageNumber. The all-pages range below is cut off at
        // getNumberOfPages.
        attr.add(new PageRanges(pageNumber));
      } else {
        attr.add(new PageRanges(1, Integer.MAX_VALUE));
      }
      attr.add(MediaSizeName.ISO_A4);
      attr.add(Sides.ONE_SIDED);
      
      boolean doPrint = false;
      A_2 app = A_2.O;
      // When A_2.U() is true, the no-argument dialog is shown and the attribute set is not offered
      // for editing. Even so, print(attr) below still uses it.
      if (A_2.U()) {
        doPrint = printJob.printDialog();
      } else {
        doPrint = printJob.printDialog(attr);
      }
      if (doPrint)
      {
        final PrintStatusDialog statusDialog = new PrintStatusDialog(self, printJob, self);
        // Printing runs on its own thread so the status dialog can be shown and cancelled
        // meanwhile. Each outcome closes the dialog and shows a message through J_2.
        Thread t = new Thread()
        {
          public void run()
          {
            try
            {
              printJob.print(attr);
              statusDialog.close();
              J_2.A("_ProgramName", "_druckOK", new String[] { title });
            }
            catch (PrinterAbortException ex)
            {
              statusDialog.close();
              J_2.A("_ProgramName", "_druckAbbruch");
            }
            catch (PrinterException ex)
            {
              statusDialog.close();
              J_2.B("_ProgramName", "_druckProblem");
            }
          }
        };
        // the print thread starts only once the modal dialog is visible, so close always hides it
        statusDialog.addComponentListener(new ComponentAdapter()
        {
          public void componentShown(ComponentEvent e)
          {
            t.start();
          }
        });
        statusDialog.showDialog();
      }
    }
    
    /**
     * Registers itself on the panel for property changes and shows each progress text in
     * detailLabel. Cancelling unregisters it, shows the abort text, disables the ཐ() component and
     * cancels the job.
     */
    class PrintStatusDialog
      extends RA
      implements PropertyChangeListener
    {
      private PrinterJob job;
      private T statusLabel;
      private T detailLabel;
      
      public PrintStatusDialog(A parent, PrinterJob job, Pageable pageable)
      {
        super((LA)null, "_dlgDruckStatusTitel", true);
        º(2);
        setResizable(false);
        this.job = job;
        self.addPropertyChangeListener(this);
        createLabels();
        layoutContent();
      }
      
      private void createLabels()
      {
        statusLabel = new T("_druckStatusLaeuft");
        detailLabel = new T("");
      }
      
      private void layoutContent()
      {
        SB statusPanel = new SB(new BorderLayout());
        statusPanel.setPreferredSize(new Dimension(300, 50));
        statusPanel.add(statusLabel, "North");
        statusPanel.add(detailLabel, "Center");
        
        getContentPane().add(statusPanel, "Center");
        
        pack();
      }
      
      public boolean onCancel()
      {
        // The listener is removed first so that later page events cannot overwrite the abort text.
        // If print then ends with PrinterAbortException, the print thread closes the dialog.
        self.removePropertyChangeListener(this);
        statusLabel.Â("");
        detailLabel.setText("_druckStatusAbbruch");
        
        ཐ().setEnabled(false);
        
        pack();
        
        job.cancel();
        
        return false;
      }
      
      private void updateStatus(String status)
      {
        detailLabel.Â(status);
        pack();
      }
      
      public void propertyChange(PropertyChangeEvent evt)
      {
        // The new value is the progress message built in print.
        updateStatus((String)evt.getNewValue());
      }
    }
  }
  
  private class OpenViewerAction
    extends AbstractAction
  {
    private URL url;
    
    public OpenViewerAction(URL url)
    {
      this.url = url;
    }
    
    /**
     * Only when A_2.U() is true and E.M returns false for the configured viewer command is dialog
     * B shown, parented on owner if owner is a Frame or Dialog. A result of 2 stops here; in every
     * other case the URL goes to B_2().A.
     */
    public void actionPerformed(ActionEvent e)
    {
      B dlg = null;
      A_2 app = A_2.O;
      if (A_2.U())
      {
        String cmd = N_2.专().ľ("pdf.viewer.cmd");
        if (!ch.talterio.jfw.tools.E.M(cmd)) {
          if ((owner instanceof Frame)) {
            dlg = new B((Frame)owner);
          } else if ((owner instanceof Dialog)) {
            dlg = new B((Dialog)owner);
          } else {
            dlg = new B((Frame)null);
          }
        }
        if (dlg != null)
        {
          int r = dlg.showDialog();
          if (r == 2) {
            return;
          }
        }
      }
      new B_2().A(url, true);
    }
  }
  
  public class BookmarkTree
    extends I
  {
    public BookmarkTree(DefaultMutableTreeNode root)
    {
      super(root);
      // Selection mode 1 is SINGLE_TREE_SELECTION, so only one bookmark can be selected at a time.
      getSelectionModel().setSelectionMode(1);
      DefaultTreeCellRenderer cr = new DefaultTreeCellRenderer();
      cr.setLeafIcon(new ImageIcon(ch.talterio.jfw.I.ㆌ().Ī("help.gif")));
      cr.setClosedIcon(new ImageIcon(ch.talterio.jfw.I.ㆌ().Ī("closed.gif")));
      cr.setOpenIcon(new ImageIcon(ch.talterio.jfw.I.ㆌ().Ī("open.gif")));
      setCellRenderer(cr);
    }
  }
  
  private class BookmarkSelectionListener
    implements TreeSelectionListener
  {
    private A owner;
    
    public BookmarkSelectionListener(A owner)
    {
      this.owner = owner;
    }
    
    /**
     * Moves to the selected bookmark's page and position when it has an H destination. The label
     * and buttons are refreshed in every case, including when the root is selected.
     */
    public void valueChanged(TreeSelectionEvent e)
    {
      DefaultMutableTreeNode node = (DefaultMutableTreeNode)e.getPath().getLastPathComponent();
      Object uo = node.getUserObject();
      // the root node holds the title string, not a bookmark
      if (!(uo instanceof String))
      {
        F b = (F)uo;
        G d = b.B();
        com.glance.pdf.render.D.E dest = null;
        if (((Object)d instanceof H)) {
          dest = ((H)(Object)d).B();
        }
        if (dest != null)
        {
          owner.applyBookmarkPage(b);
          owner.scrollToBookmark(b);
        }
      }
      updateNavigation();
      owner.repaint();
    }
  }
  
  private class NavAction
    extends AbstractAction
  {
    private A owner;
    private int offset = 0;
    
    public NavAction(A owner, int offset)
    {
      this.owner = owner;
      this.offset = offset;
    }
    
    public void actionPerformed(ActionEvent ev)
    {
      owner.changePage(offset);
      // changePage already repaints; this repaint comes after it.
      owner.repaint();
    }
  }
  
  public void paint(Graphics g)
  {
    super.paint(g);
    // This flag is what allows the resize listener to re-fit the zoom.
    painted = true;
  }
  
  public void finalize()
  {
    // Runs only when the garbage collector finalizes the panel, so the logged count lags behind
    // actual use.
    instanceCount -= 1;
    LOG.debug("************ Zerstöre JstPdfHelpPanelExt " + instanceCount);
  }
}
