/*
 * Shows a PDF in a PdfViewer inside a scroll pane, with a toolbar for paging, printing and zoom.
 * When the document has bookmarks, a bookmark tree sits to its left in a split pane. Bookmarks are
 * reached either by tree selection or by gotoBookmark; both go through selectPage to change the
 * page and scrollToBookmark to move the viewport, sharing currentPage with the paging buttons. The
 * panel is also the Pageable for printing: PrintAction runs the job on a separate thread while a
 * modal dialog listens for the per-page property change events that each Printable fires.
 */
package ch.talterio.jastine.help2;

import ch.talterio.jastine.pdf.PdfViewer;
import ch.talterio.jastine.pdf.ViewerFrame;
import ch.talterio.jastine.pdf.ZoomControl;
import ch.talterio.jfw.Application;
import ch.talterio.jfw.MessageBox;
import ch.talterio.jfw.ResourceLoader;
import ch.talterio.jfw.Resources;
import ch.talterio.jfw.tools.Utilities;
import ch.talterio.jfw.ui.AppFrame;
import ch.talterio.jfw.ui.BasePanel;
import ch.talterio.jfw.ui.ButtonDialog;
import ch.talterio.jfw.ui.ComboBox;
import ch.talterio.jfw.gui.ScrollPane;
import ch.talterio.jfw.ui.TextLabel;
import ch.talterio.jfw.ui.ToolBar;
import ch.talterio.jfw.ui.ToolButton;
import ch.talterio.jfw.ui.Tree;

import com.glance.pdf.render.D.F;
import com.glance.pdf.render.D.G;
import com.glance.pdf.render.D.H;
import com.glance.pdf.render.D.J;
import com.glance.pdf.render.MA;
import com.glance.pdf.render.hA;

import java.awt.BorderLayout;
import java.awt.Dimension;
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
import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JSplitPane;
import javax.swing.JViewport;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import org.apache.log4j.Logger;

/**
 * Swing-Komponente zum Betrachten von PDFJa PDF's. Bookmarks welche in
 * einer Liste enthalten sind, welche ganz links angezeigt wird.
 *
 */
public class HelpPanel extends BasePanel implements Pageable {
  /**
   * Receives errors from reading the bookmark list and warnings about bookmark titles that are not
   * found.
   */
  static final Logger LOG = Logger.getLogger("jastine.gui.help.JstPdfHelpPanel");

  /**
   * Set by the first paint; resize events refit the width only after that, once the panel has a
   * real size.
   */
  private boolean painted = false;
  private JSplitPane splitPane = null;
  private hA document = null;
  private PdfViewer renderer = null;
  private JViewport viewport = null;
  private BookmarkTree bookmarkTree = null;
  private J bookmarks = null;
  private ZoomControl zoomControl = null;
  /**
   * Zero-based index of the page on show; changePage clamps it to the range 0 to pageCount-1.
   */
  private int currentPage = 0;
  private int pageCount = 0;
  /**
   * Always this panel; the inner print classes use it as the Pageable and as the holder of the
   * property change listeners.
   */
  private HelpPanel pageable = null;
  private ViewerFrame owner = null;
  private String title = null;
  /**
   * Print scale applied by getPageFormat and the Printable; 1.0 prints at the renderer's size.
   */
  private double scale = 1.0;
  /**
   * True while the frame is maximized, which makes fitWidth use the screen width instead of the
   * panel width.
   */
  private boolean fullScreen = false;

  public HelpPanel(ViewerFrame owner, String title, URL theUrl, int dividerLoc) {
    super();
    this.pageable = this;
    this.owner = owner;
    this.title = title;
    renderer = new PdfViewer(theUrl, false);

    document = renderer.getRenderer().getDocument();
    pageCount = document.A().B();
    ScrollPane scrollPane = new ScrollPane(renderer);
    // Scrolls 50 pixels per arrow click instead of the default step.
    scrollPane.getVerticalScrollBar().setUnitIncrement(50);
    scrollPane.getHorizontalScrollBar().setUnitIncrement(50);
    scrollPane.addComponentListener(new ComponentAdapter() {
      @Override
      public void componentResized(ComponentEvent e) {
        // Refits only in fit-width mode and only after the first paint.
        if (zoomControl.isFitWidth() && painted) {
          fitWidth(0);
        }
      }
    });
    viewport = scrollPane.getViewport();
    MA outlines = document.A();
    // A failure reading the bookmark list is logged and leaves bookmarks null, so the panel is
    // built without a tree.
    try {
      bookmarks = outlines.A();
    } catch (com.glance.pdf.render.D.C ex) {
      LOG.error("Cannot read Bookmarklist", ex);
    }

    ToolBar toolbar = new ToolBar();

    // Paging buttons are added only for multi-page documents; 0 jumps to the first page, and 999
    // is clamped to the last page by changePage.
    if (pageCount > 1) {
      toolbar.add(createButton("first.gif", "_tooltipAnfang", new PageAction(this, 0)));
      toolbar.add(createButton("prev.gif", "_tooltipZurueck", new PageAction(this, -1)));
      toolbar.add(createButton("next.gif", "_tooltipWeiter", new PageAction(this, 1)));
      toolbar.add(createButton("last.gif", "_tooltipEnde", new PageAction(this, 999)));
    }

    // The print button is left out in server mode.
    if (!Application.server()) {
      toolbar.addSeparator();
      toolbar.add(createButton("print.gif", "_tooltipDrucken", new PrintAction()));
    }
    toolbar.addSeparator();
    toolbar.add(getZoomControl());
    // Caps the zoom combo at its preferred size so the toolbar layout does not stretch it.
    getZoomControl().setMaximumSize(getZoomControl().getPreferredSize());
    setLayout(new BorderLayout());
    add(toolbar, BorderLayout.NORTH);
    // The tree root holds the title string, not a bookmark, which is why the selection listener
    // skips String user objects.
    if (bookmarks != null && bookmarks.B() > 0) {
      DefaultMutableTreeNode top = new DefaultMutableTreeNode(title);
      bookmarkTree = new BookmarkTree(top);
      bookmarkTree.addTreeSelectionListener(new BookmarkSelectionListener(this));
      buildTree(bookmarkTree, bookmarks, top);
      ScrollPane treeView = new ScrollPane(bookmarkTree);
      splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, treeView, scrollPane);
      splitPane.setOneTouchExpandable(true);
      // The divider position comes from the caller, which reads it from settings.
      splitPane.setDividerLocation(dividerLoc);
      add(splitPane, BorderLayout.CENTER);
    } else {
      add(scrollPane, BorderLayout.CENTER);
    }
  }

  /**
   * Scale Faktor, um den die Bilder für den Druck vergrössert werden.
   * Wenn '1', dann nicht vergrössert!
   */
  public void setScale(double scale) {
    this.scale = scale;
  }

  /**
   * Walks each list depth-first, adding a node per element under parent and recursing into any
   * non-null sub-list from bm.G(), so the tree mirrors the nesting in the document; each node's
   * user object is the element itself, which findTreePath later matches.
   */
  private void buildTree(Tree tree, J  bms, DefaultMutableTreeNode parent) {
    for (Iterator i = bms.A(); i.hasNext(); ) {
      F            bm          = null;
      DefaultMutableTreeNode node        = new DefaultMutableTreeNode((F) i.next());
      parent.add(node);
      bm    = (F) node.getUserObject();
      J sub = bm.G();
      if (sub != null) {
        buildTree(tree, sub, node);
      }
    }
  }

  /**
   * Depth-first search comparing bm.F() with title, checking each element before its sub-list;
   * returns the first match, or null for an empty list or no match.
   */
  private F findBookmark(J bms, String title) {
    if (bms.B() > 0) {
      for (Iterator i = bms.A(); i.hasNext(); ) {
        F bm = (F) i.next();

        if (bm.F().equals(title)) {
          return bm;
        } else {
          J sub = bm.G();

          if (sub != null) {
            F nbm = findBookmark(sub, title);

            if (nbm != null) {
              return nbm;
            }
          }
        }
      }
    }

    return null;
  }

  /**
   * Does nothing without a bookmark tree. On a match it changes page, scrolls to the target, then
   * expands, reveals and selects the matching tree node; when that selection changes, the tree
   * listener runs selectPage and scrollToBookmark again for the same element. An unknown title
   * only logs a warning.
   */
  public void gotoBookmark(String bookmarkTitle) {
    if (bookmarkTree == null) {
      return;
    }
    F bm = findBookmark(bookmarks, bookmarkTitle);
    if (bm != null) {
      selectPage(bm);
      scrollToBookmark(bm);

      DefaultMutableTreeNode rootNode = (DefaultMutableTreeNode) bookmarkTree.getModel().getRoot();
      TreePath treePath = findTreePath(rootNode, bm);
      bookmarkTree.expandPath(treePath);
      bookmarkTree.scrollPathToVisible(treePath);
      bookmarkTree.getSelectionModel().setSelectionPath(treePath);
    } else {
      StringBuffer msg = new StringBuffer();
      msg.append("!!Die Bookmark <");
      msg.append(bookmarkTitle);
      msg.append("> ist im PDF nicht oder falsch definiert!!");
      msg.append("\n   -->Bitte ändere den Eintrag im Propfile oder ergänze die Bookmark im PDF!");
      LOG.warn(msg.toString());
    }
  }

  /**
   * Returns 0 when there is no split pane, and that value is then stored in settings.
   */
  protected int getDividerLocation() {
    if (splitPane != null) {
      return splitPane.getDividerLocation();
    } else {
      return 0;
    }
  }

  /**
   * Destroys the zoom control and the renderer when the owning frame closes.
   */
  protected void release() {
    zoomControl.destruct();
    renderer.destruct();
  }

  /**
   *  Expand all rows of the bookmarktree.
   */
  public void expandTree() {
    expandRows(bookmarkTree);
  }

  /**
   *  Expand all rows of the given tree.
   */
  public void expandRows(Tree tree) {
    if (tree == null) {
      return;
    }
    int row = 0;

    // getRowCount is read again on each pass, so rows that appear when a node expands are visited
    // too, and every level ends up expanded.
    while (row < tree.getRowCount()) {
      tree.expandRow(row);
      row++;
    }
  }

  /**
   * A missing icon resource gives a button without an icon. With an action, the icon goes into the
   * action's SMALL_ICON so the button takes both from it. The tooltip text is looked up by tipKey.
   */
  private ToolButton createButton(String iconName, String tipKey,
                               AbstractAction action) {
    ToolButton    b     = null;
    ImageIcon icon  = null;
    URL       iconURL = ResourceLoader.getInstance().getResource(iconName);

    if (iconURL != null) {
      icon = new ImageIcon(iconURL);
    }

    if (action != null) {
      if (icon != null) {
        action.putValue(Action.SMALL_ICON, icon);
      }

      b = new ToolButton(action);
    } else {
      b = new ToolButton(icon);
    }

    b.setToolTipText(Resources.getInstance().getText(tipKey));

    return b;
  }

  /**
   * Created on the first call, which the constructor makes; fitWidth, release and the resize
   * listener use the field directly and rely on that.
   */
  private ComboBox getZoomControl() {
    if (zoomControl == null) {
      zoomControl = new ZoomControl(owner, Resources.getInstance().getText("_tooltipZoom"));
    }

    return zoomControl;
  }

  /**
   * Seite 'fit' anzeigen.
   * Berechnet Zoom Faktor für das Anzeigen der Seite in Breite des Framesize
   * bzw. Screen
   */
  public void fitWidth(double screenWidth) {
    // The available width is the panel width, or the screen width in full screen, less the divider
    // location and a 20-pixel margin; for example, width 1200 with the divider at 250 leaves 930
    // for the zoom control to fit the page into.
    double fit = getWidth();
    if (isFullScreen()) {
      fit = Toolkit.getDefaultToolkit().getScreenSize().getWidth();
    }
    double divider = 0d;
    if (splitPane != null) {
      divider = fit - splitPane.getDividerLocation() - 20d;
    } else {
      divider = fit - 20d;
    }
    zoomControl.adjustToWidth(owner.getZoom(), divider, renderer, 20);
  }

  private boolean isFullScreen() {
    return fullScreen;
  }

  public void setFullScreen(boolean fullScreen) {
    this.fullScreen = fullScreen;
  }

  /**
   * Only a destination of type H changes the page; other destinations leave currentPage and the
   * shown page unchanged.
   */
  private void selectPage(F bm) {
    Utilities.setWaitCursor(this, true);
    G dest = bm.B();
    if ((Object) dest instanceof H) {
      currentPage = ((H) (Object) dest).B().C();
      renderer.showPage(currentPage);
    }
    Utilities.setWaitCursor(this, false);
  }

  /**
   * Moves the viewport to the target's vertical position on currentPage, so selectPage must run
   * first. The subtraction from pageHeight counts y from the page bottom, and factor converts page
   * units to view pixels. For example, pageHeight 842, y 742, viewHeight 1000 and zoom 1 give a
   * factor of about 1.19 and p.y = 100 * 1.19 = 118. A missing value counts as 0, placing p.y at
   * the full page height; a y above the page height would go negative and is clamped to 0.
   */
  private void scrollToBookmark(F bm) {
    Utilities.setWaitCursor(this, true);
    G dest = bm.B();
    if ((Object) dest instanceof H) {
      com.glance.pdf.render.D.E ref = ((H) (Object) dest).B();
      double pageHeight = renderer.getPageFormat(currentPage).getHeight();
      int x = 0;
      int y = (int)nullToZero(ref.F());

      double factor = renderer.getViewHeight() / pageHeight * renderer.getZoom();
      Point p = new Point();
      p.x = x;
      p.y = (int) ((pageHeight - y) * factor);
      if (p.y < 0) {
        p.y = 0;
      }
      viewport.setViewPosition(p);
      repaint();
    }
    Utilities.setWaitCursor(this, false);
  }

  private double nullToZero(Double value) {
    if (value == null) {
      return 0;
    } else {
      return value.doubleValue();
    }
  }

  /**
   * A step of 0 means the first page; other steps are relative and clamped. For example, with 12
   * pages, step 999 from page 3 gives 1002 and ends at 11, while step -1 from 0 stays at 0. The
   * view then scrolls back to the top of the new page.
   */
  private void changePage(int step) {
    if (step == 0) {
      currentPage = 0;
    }

    currentPage += step;

    if (currentPage < 0) {
      currentPage = 0;
    }

    if (currentPage >= pageCount) {
      currentPage = pageCount - 1;
    }

    renderer.showPage(currentPage);
    viewport.setViewPosition(new Point(0, 0));
    repaint();
  }

  /**
   * Searches the children of root depth-first, skipping root itself, for the node whose user
   * object equals the_bm, and returns its full path from the root, or null.
   */
  private TreePath findTreePath(DefaultMutableTreeNode root,
                                F the_bm) {
    for (Enumeration e = root.children(); e.hasMoreElements(); ) {
      DefaultMutableTreeNode node = (DefaultMutableTreeNode) e.nextElement();

      // Wennn der Knoten die GUI-Version von der gesuchten PDF-Bookmark enthält,
      // bilde den TreePath
      if (((F) node.getUserObject()).equals(the_bm)) {
        return new TreePath(node.getPath());
      } else {
        TreePath path = findTreePath(node, the_bm);

        if (path != null) {
          return path;
        }
      }
    }

    return null;
  }

  @Override
  public int getNumberOfPages() {
    return pageCount;
  }

  /**
   * Keeps the paper size but shrinks or grows the imageable area by scale and centres it by half
   * the difference. For example, imageable width 500 at scale 0.8 gives width 400 at x 50, while
   * scale 1.2 gives 600 at x -50. Orientation is always portrait.
   */
  @Override
  public PageFormat getPageFormat(int pageIndex) {
      Paper originalPaper = renderer.getPageFormat(pageIndex).getPaper();
      Paper p = new Paper();
      p.setSize(originalPaper.getWidth(), originalPaper.getHeight());
      p.setImageableArea(
             (originalPaper.getImageableWidth() - (originalPaper.getImageableWidth() * scale))/2,
             (originalPaper.getImageableHeight() - (originalPaper.getImageableHeight() * scale))/2,
             originalPaper.getImageableWidth() * scale, originalPaper.getImageableHeight() * scale);
    
       PageFormat pf = new PageFormat();
      pf.setOrientation(PageFormat.PORTRAIT);
      pf.setPaper(p);
    return pf;
  }

  @Override
  public Printable getPrintable(int pageIndex) {
    return new Printable() {
      @Override
      public int print(Graphics pg, PageFormat pf, int pageNum) throws
          PrinterException {
        // A page index at or past pageCount ends the job.
        if (pageNum >= getNumberOfPages()) {
          return Printable.NO_SUCH_PAGE;
        }

        Graphics2D g2 = (Graphics2D) pg;
        // Moves to the imageable origin and applies the print scale before the renderer draws the
        // page.
        g2.translate(pf.getImageableX(), pf.getImageableY());
        g2.scale(scale, scale);

        String args[] = new String[3];
        args[0] = title;
        // Page numbers in the message are one-based, so pageNum 0 shows as page 1 of pageCount.
        args[1] = "" + (pageNum + 1);
        args[2] = "" + pageCount;
        String msg = Resources.getInstance().format("_drucktSeite", args);
        PropertyChangeEvent propChgEvt = new PropertyChangeEvent(this,
            "SEITE", "", msg);

        // getPropertyChangeListeners belongs to the panel, so the progress dialog registered on
        // pageable receives the SEITE event and shows the message before the page is drawn.
        PropertyChangeListener[] propChgListenerList = getPropertyChangeListeners();
        for (int i = 0; i < propChgListenerList.length; i++) {
          PropertyChangeListener listener = (PropertyChangeListener)
              propChgListenerList[i];
          listener.propertyChange(propChgEvt);
        }
        renderer.getPagePrintable(pageNum).print(pg, pf, pageNum);
        return Printable.PAGE_EXISTS;
      }
    };
  }

  @Override
  public void paint(Graphics g) {
    super.paint(g);
    painted = true;
    return;
  }

  /**
   * Prints the whole document with the panel as Pageable, showing a modal progress dialog that can
   * cancel the job.
   */
  class PrintAction extends AbstractAction {
    public PrintAction() {
    }

    @Override
    public void actionPerformed(ActionEvent ae) {
      final PrinterJob job = PrinterJob.getPrinterJob();
      job.setPageable(pageable);
      // Requests one copy, all pages, A4 and one-sided output; the same set is passed to print.
      final PrintRequestAttributeSet attributes = new HashPrintRequestAttributeSet();
      attributes.add(new JobName(Resources.getInstance().getString(Application.instance.getTitleKey()),
          Resources.getInstance().getLocale()));
      attributes.add(new Copies(1));
      attributes.add(new PageRanges(1, Integer.MAX_VALUE));
      attributes.add(MediaSizeName.ISO_A4);
      attributes.add(Sides.ONE_SIDED);

      boolean b = false;
      // In server mode the dialog is shown without the attribute set.
      if (Application.server()) {
        b = job.printDialog();
      } else {
        b = job.printDialog(attributes);
      }

      if (b) {
        final PrintProgressDialog progress = new PrintProgressDialog(pageable, job, pageable);

        // Each outcome closes the progress dialog before reporting success, cancellation or a
        // printer error.
        Thread t = new Thread() {
          @Override
          public void run() {
            try {
              job.print(attributes);
              progress.close();

              MessageBox.showInfo(Application.instance.getTitleKey(),
                     "_druckOK", new String[] {title});

            } catch (PrinterAbortException ae) {
              progress.close();
              MessageBox.showInfo(Application.instance.getTitleKey(),
                     "_druckAbbruch");
            } catch (PrinterException pe) {
              progress.close();
              MessageBox.showError(Application.instance.getTitleKey(),
                    "_druckProblem");
            }
          }
        };

        // the print thread starts only once the modal dialog is visible, so close always hides it
        progress.addComponentListener(new ComponentAdapter() {
          @Override
          public void componentShown(ComponentEvent e) {
            t.start();
          }
        });
        progress.showDialog();
      }
    }

    /**
     * Modal status dialog that shows each page message from the panel's property change events and
     * cancels the print job on request.
     */
    class PrintProgressDialog extends ButtonDialog implements PropertyChangeListener {
      private PrinterJob printJob;
      private TextLabel titleLabel;
      private TextLabel messageLabel;

      public PrintProgressDialog(HelpPanel parent, PrinterJob job,
                                 Pageable target) {
        super((AppFrame) null, "_dlgDruckStatusTitel", true);
        setCloseOperation(2);
        setResizable(false);
        printJob = job;
        // Registering on the panel is what connects the Printable's SEITE events to this dialog.
        pageable.addPropertyChangeListener(this);

        initLabels();

        layoutContent();
      }

      private void initLabels() {
        titleLabel   = new TextLabel("_druckStatusLaeuft");
        messageLabel = new TextLabel("");
      }

      private void layoutContent() {
        BasePanel   content = new BasePanel(new BorderLayout());
        content.setPreferredSize(new Dimension(300, 50));
        content.add(titleLabel, BorderLayout.NORTH);
        content.add(messageLabel, BorderLayout.CENTER);

        getContentPane().add(content, BorderLayout.CENTER);
        pack();
      }

      /**
       * Detaches from the panel first so no later page message overwrites the cancel text, then
       * disables the cancel button and cancels the job.
       */
      public boolean onCancel() {
        pageable.removePropertyChangeListener(this);
        titleLabel.setLabelText("");

        messageLabel.setText("_druckStatusAbbruch");
        getCancelButton().setEnabled(false);
        pack();

        printJob.cancel();

        return false;
      }

      private void setMessage(String s) {
        messageLabel.setLabelText(s);
        pack();
      }

      @Override
      public void propertyChange(PropertyChangeEvent evt) {
        setMessage((String) evt.getNewValue());
      }
    }
  }

  /**
   * Toolbar action that moves through the pages by a fixed step via changePage.
   */
  private class PageAction extends AbstractAction {
    private HelpPanel panel;
    private int step = 0;

    public PageAction(HelpPanel panel, int step) {
      super();
      this.panel = panel;
      this.step = step;
    }

    @Override
    public void actionPerformed(ActionEvent ae) {
      panel.changePage(step);
      panel.repaint();
    }
  }

  public class BookmarkTree extends Tree {
    public BookmarkTree(DefaultMutableTreeNode root) {
      super(root);
      getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
      setCellRenderer(new BookmarkCellRenderer());
    }
  }

  /**
   * Runs on every selection change; only bookmark nodes move the view, since the root's user
   * object is the title string.
   */
  private class BookmarkSelectionListener implements TreeSelectionListener {
    private HelpPanel panel;

    public BookmarkSelectionListener(HelpPanel panel) {
      super();
      this.panel = panel;
    }

    @Override
    public void valueChanged(TreeSelectionEvent tse) {
      DefaultMutableTreeNode node = (DefaultMutableTreeNode) tse.getPath().
          getLastPathComponent();
      Object userObject = node.getUserObject();

      if (!(userObject instanceof String)) {
        F bm = (F) userObject;
        panel.selectPage(bm);
        panel.scrollToBookmark(bm);
      }

      panel.repaint();
    }
  }
}
