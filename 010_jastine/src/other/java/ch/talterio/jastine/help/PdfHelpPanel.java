/*
 * Shows a PDF help document in a scrolling viewer with page buttons, zoom control, printing, an
 * optional bookmark tree and an action that opens the file in an external program. The constructor
 * builds everything at once and adds the tree in a split pane only when the outline has entries.
 * Page state lives in pageIndex and pageNumber. goToPage, tree selection and goToBookmark move the
 * viewer, and updatePageControls refreshes the label and the buttons. The panel is itself the
 * Pageable given to the printer job, and each printed page notifies its property-change listeners
 * so a status dialog can show progress.
 */
package ch.talterio.jastine.help;

import ch.talterio.jastine.pdf.PdfViewer;
import ch.talterio.jastine.pdf.ViewerWindow;
import ch.talterio.jastine.pdf.ZoomPanel;
import ch.talterio.jastine.pub.PdfOpener;
import ch.talterio.jfw.AppContext;
import ch.talterio.jfw.Application;
import ch.talterio.jfw.ImageLoader;
import ch.talterio.jfw.Messages;
import ch.talterio.jfw.Settings;
import ch.talterio.jfw.swing.AppFrame;
import ch.talterio.jfw.swing.BaseDialog;
import ch.talterio.jfw.swing.BasePanel;
import ch.talterio.jfw.swing.LimitedDocument;
import ch.talterio.jfw.swing.ScrollPanel;
import ch.talterio.jfw.gui.TextField;
import ch.talterio.jfw.ui.TextLabel;
import ch.talterio.jfw.swing.ToolBar;
import ch.talterio.jfw.swing.ToolButton;
import ch.talterio.jfw.swing.Tree;
import ch.talterio.jfw.tools.Utils;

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
import javax.swing.Action;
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

public class PdfHelpPanel extends BasePanel implements Pageable {

    static final Logger logger =
            Logger.getLogger("jastine.gui.help.extended.JstPdfHelpPanelExt");
    /**
     * Set by the first paint. The resize listener refits the width only after the panel has been
     * painted once.
     */
    private boolean painted = false;
    private JSplitPane splitPane = null;
    private hA document = null;
    private PdfViewer viewer = null;
    private JViewport viewport = null;
    private BookmarkTree bookmarks_tree = null;
    private J bookmarks = null;
    private ZoomPanel zoomPanel = null;
    ToolBar toolbar = null;
    TextField pageLabel = null;
    /**
     * pageIndex is the 0-based index given to the viewer, and pageNumber is its 1-based form shown
     * in the label and used for single-page printing. pageCount is read once in the constructor.
     */
    private int pageNumber = 1;
    private int pageIndex = 0;
    private int pageCount = 0;
    private PdfHelpPanel self = null;
    private ViewerWindow parentWindow = null;
    private String title = null;
    private URL url = null;
    /**
     * Applied both to the imageable area in getPageFormat and to the graphics of each printed
     * page; 1.0 prints at full size.
     */
    private double printScale = 1.0;
    /**
     * Counts live panels for debug logging. It is raised in the constructor and lowered in
     * finalize.
     */
    private static int instanceCount = 0;
    /**
     * When set, fitWidth measures from the screen width instead of this panel's width.
     */
    private boolean useScreenWidth = false;

    /**
     * Shows the print-current-page button by default.
     */
    public PdfHelpPanel(ViewerWindow parent, String title, URL url, int divider_location) {
        this(parent, title, url, divider_location, true);
    }

    public PdfHelpPanel(ViewerWindow parent, String title, URL url,
                      int divider_location, boolean withPageOnlyPrinter) {
      super();
      PdfHelpPanel.instanceCount++;
      PdfHelpPanel.logger.debug("************ Erzeuge JstPdfHelpPanelExt " +
                                PdfHelpPanel.instanceCount);

      self = this;
      parentWindow = parent;
      this.title = title;
      this.url = url;

      viewer = new PdfViewer(url, false );
      document = viewer.getPrimaryPage().getDocument();
      // The page count is fixed here, and all later navigation clamps against this value.
      pageCount = document.A().B();
      ScrollPanel pdfScroll = new ScrollPanel(viewer);
      pdfScroll.getVerticalScrollBar().setUnitIncrement(50);
      pdfScroll.getHorizontalScrollBar().setUnitIncrement(50);
      pdfScroll.addComponentListener(new ComponentAdapter() {
          @Override
          public void componentResized(ComponentEvent e) {
              // zoomPanel exists by the time this runs, because getZoomPanel is called later in
              // this constructor. The painted check ignores resize events that arrive before the
              // first paint.
              if (zoomPanel.isFitToWidth() && painted) {
                fitWidth(0);
              }
          }
      });

      viewport = pdfScroll.getViewport();
      // A read-only field of at most 12 characters that shows the page number, the text for _von
      // and the page count.
      pageLabel = new TextField(new LimitedDocument(12));
      pageLabel.setHorizontalAlignment(SwingConstants.CENTER);
      pageLabel.setEditable(false);
      toolbar = new ToolBar();
      toolbar.setOpaque(true);
      toolbar.setFloatable(false);
      // The order of these five items matters. updatePageControls enables components 0, 1, 3 and 4
      // by index, and the page label sits at index 2.
      toolbar.add(createToolButton("firstX.gif", "_toolbarAnfang", new PageAction(this,0)));
      toolbar.add(createToolButton("prevX.gif", "_toolbarZurueck", new PageAction(this,-1)));
      toolbar.add(pageLabel);
      toolbar.add(createToolButton("nextX.gif", "_toolbarWeiter", new PageAction(this,1)));
      // a large step is clamped to the last page in goToPage
      toolbar.add(createToolButton("lastX.gif", "_toolbarEnde", new PageAction(this,999)));


      BasePanel toolbarPanel = new BasePanel();
      toolbarPanel.setLayout(new FlowLayout());
      toolbarPanel.add(toolbar);
      BasePanel pdfPane = new BasePanel();
      pdfPane.setLayout(new BorderLayout());
      pdfPane.add(pdfScroll, BorderLayout.CENTER);
      pdfPane.add(toolbarPanel, BorderLayout.SOUTH);


      MA outline = document.A();
      // If the outline cannot be read, the error is logged and bookmarks stays null, so the panel
      // shows the viewer alone without a tree.
      try {
          bookmarks = outline.A();
      } catch(com.glance.pdf.render.D.C e) {
          PdfHelpPanel.logger.error("Cannot read Bookmarklist.", e);
      }


      ToolBar gridToolbar = new ToolBar();
      // Print buttons are added only when not on the Mac. The button for opening the file in an
      // external program is added on every platform.
      if (!Application.isMac()) {
        gridToolbar.add(createToolButton("print.gif", "_tooltipDrucken", new PdfHelpPanel.PrintAction(false)));
        gridToolbar.addSeparator();
        if (withPageOnlyPrinter) {
          gridToolbar.add(createToolButton("printSeite.gif", "_tooltipDruckenSeite",
                                           new PdfHelpPanel.PrintAction(true)));
          gridToolbar.addSeparator();
        }
      }

      gridToolbar.add(createToolButton("pdf.gif", "_tooltipPDFReader", new OpenPdfAction(url)));

      gridToolbar.addSeparator();
      gridToolbar.add(getZoomPanel());
      // Caps the zoom panel at its preferred size so the toolbar does not stretch it.
      getZoomPanel().setMaximumSize(getZoomPanel().getPreferredSize());

      setLayout(new BorderLayout());
      add(gridToolbar, BorderLayout.NORTH);

      // The tree and split pane are created only when the outline has at least one entry.
      // Otherwise bookmarks_tree and splitPane stay null, which goToBookmark, expandAll, fitWidth
      // and getSplitDividerLocation check for.
      if(bookmarks != null && bookmarks.B() > 0) {
            // The root holds the title String, which the selection listener tells apart from
            // outline entries and skips.
            DefaultMutableTreeNode top = new DefaultMutableTreeNode(title);
            bookmarks_tree = new BookmarkTree(top);
            bookmarks_tree.addTreeSelectionListener(new BookmarkSelectionListener(this));
            addBookmarkNodes(bookmarks_tree, bookmarks, top);
            ScrollPanel treeScroll = new ScrollPanel(bookmarks_tree);
            splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT,
                treeScroll, pdfPane);
            splitPane.setOneTouchExpandable(true);
            splitPane.setDividerLocation(divider_location);
            add(splitPane, BorderLayout.CENTER);
      } else {
        add(pdfPane, BorderLayout.CENTER);
      }

      // Sets the initial state: pageIndex 0 gives page 1 in the label, with first and previous
      // disabled.
      updatePageControls();
    }


    public void setPrintScale(double printScale) {
      this.printScale = printScale;
    }


    /**
     * Copies the outline into tree nodes depth-first and keeps each element as its node's user
     * object, so that selection and findTreePath can get it back. A non-null G() result is
     * recursed under its own node.
     */
    private void addBookmarkNodes(
            Tree parent_tree, J bookmarks,
            DefaultMutableTreeNode parent) {

        for(Iterator i=bookmarks.A(); i.hasNext();) {
            DefaultMutableTreeNode node = null;
            F bmk = (F) i.next();
            node = new DefaultMutableTreeNode(bmk);
            parent.add(node);
            J sub_bookmarks = bmk.G();
            if (sub_bookmarks != null) {
                addBookmarkNodes(parent_tree, sub_bookmarks, node);
            }
        }
    }


    /**
     * Searches depth-first in pre-order, comparing each entry's F() value with the name. A parent
     * is tested before its children, and the first match wins. Returns null when nothing matches.
     */
    private F findBookmark(J bookmarks, String bookmark) {
        F result = null;
        if(bookmarks.B() > 0) {
            for(Iterator i = bookmarks.A(); i.hasNext();) {
                F bmk = (F) i.next();
                if(bmk.F().equals(bookmark)) {
                    result = bmk;
                    break;
                }
                J children = bmk.G();
                if(children != null) {
                    result = findBookmark(children, bookmark);
                    if(result != null) {
                        break;
                    }
                }
            }
        }
        return result;
    }


    /**
     * Unknown names fall back to the first top-level bookmark. Without a non-empty outline there
     * is no tree, and nothing is shown.
     */
    public void goToBookmark(String bookmark) {
        if (bookmarks_tree == null) {
            return;
        }
        F bmi = findBookmark(bookmarks, bookmark);
        // Asks for a fresh iterator, so the fallback is the first top-level entry.
        if (bmi == null && bookmarks.A().hasNext()) {
            bmi = (F) bookmarks.A().next();
        }
        G ao = bmi.B();

        com.glance.pdf.render.D.E dest = null;
        // Only entries whose B() result is an H give a destination. Anything else ends in the
        // warning below.
        if (ao instanceof H) {
            dest = ((H)ao).B();
        }

        if (dest != null) {
            // The page must be set first, because scrollToBookmarkPosition uses the pageIndex set
            // here.
            showBookmarkPage(bmi);
            scrollToBookmarkPosition(bmi);
            TreePath tp =
                    findTreePath((DefaultMutableTreeNode)bookmarks_tree.getModel().getRoot(),
                            bmi);
            // Changing the selection path also fires the tree's selection listener when the
            // selection actually changes, and that listener repeats the navigation and refreshes
            // the page controls.
            bookmarks_tree.expandPath(tp);
            bookmarks_tree.scrollPathToVisible(tp);
            bookmarks_tree.getSelectionModel().setSelectionPath(tp);
        } else {
            StringBuffer sb = new StringBuffer();
            sb.append("!!Die Bookmark <");
            sb.append(bookmark);
            sb.append("> ist im PDF nicht oder falsch definiert!!");
            sb.append("\n   -->Bitte ändere den Eintrag im Propfile oder ergänze die Bookmark im PDF!");
            PdfHelpPanel.logger.warn(sb.toString());
        }
    }


    /**
     * Returns 0 when there is no split pane, that is, when no bookmark tree is shown.
     */
    protected int getSplitDividerLocation() {
      if(splitPane != null) {
            return splitPane.getDividerLocation();
        } else {
            return 0;
        }
    }

    protected void releaseResources() {
      pageLabel.destruct();
      zoomPanel.destruct();
      viewer.destruct();
    }


    public void expandBookmarkTree(){
      expandAll(bookmarks_tree);
    }



    /**
     * The loop re-reads getRowCount on each pass, so rows revealed by an expansion are expanded
     * too, and the whole tree opens in one call.
     */
    public void expandAll(Tree tree) {
      if(tree == null) return;

      for(int i=0; i < tree.getRowCount(); i++) {
        tree.expandRow(i);
      }
    }



    /**
     * A missing icon URL leaves the button without an image. With an action, the icon goes into
     * its SMALL_ICON value so the button takes it from there. The tooltip is always looked up from
     * the application texts.
     */
    private ToolButton createToolButton(String icon, String altText, AbstractAction action) {
      ImageIcon bild = null;
      URL url=null;

      url = ImageLoader.getInstance().getImageUrl(icon);
      if (url != null) {
        bild = new ImageIcon(url);
      }
      ToolButton btn = null;
      if (action != null) {
        if (bild != null) {
          action.putValue(Action.SMALL_ICON, bild);
        }
        btn = new ToolButton(action);
      } else {
        btn = new ToolButton(bild);
      }
      btn.setToolTipText(AppContext.getInstance().getText(altText));
      return btn;
    }


    /**
     * Created lazily and then shared. The constructor uses this getter, while fitWidth and
     * releaseResources use the same instance through the field.
     */
    public ZoomPanel getZoomPanel() {
        if(zoomPanel == null) {
            zoomPanel = new ZoomPanel(parentWindow, AppContext.getInstance().getText("_tooltipZoom"));
        }
        return zoomPanel;
    }


    /**
     * The width available for the page is the base width minus the divider location and a 20 pixel
     * margin. For example, a width of 1000 with the divider at 200 gives 780.
     */
    public void fitWidth(double zoomFactor) {
      double frame_width = this.getWidth();
      if ( isUseScreenWidth() ) {
        frame_width = Toolkit.getDefaultToolkit().getScreenSize().getWidth();
      }
      double vsb_width = 0.0;
      double width = frame_width - vsb_width;
      if (splitPane != null) {
          width = width - splitPane.getDividerLocation() - 20 ;
      } else {
          width = width - 20;
      }
      zoomPanel.fitToWidth(parentWindow.getZoomSettings(), width, viewer, 20 );
    }


    private boolean isUseScreenWidth() {
      return useScreenWidth;
    }

    public void setUseScreenWidth(boolean useScreenWidth) {
      this.useScreenWidth = useScreenWidth;
    }

    /**
     * The label is rewritten only while pageIndex is below pageCount. With 12 pages, index 0 shows
     * 1 and disables first and previous, while index 11 shows 12 and disables next and last. With
     * a single page, all four buttons are off.
     */
    private void updatePageControls() {
        if(pageIndex < pageCount) {
            pageNumber = pageIndex+1;
            pageLabel.setText(pageNumber + " " + AppContext.getInstance().getText("_von") + " " + pageCount);
        }
        if(pageNumber <= 1) {
            toolbar.getComponent(0).setEnabled(false);
            toolbar.getComponent(1).setEnabled(false);
        } else {
            toolbar.getComponent(0).setEnabled(true);
            toolbar.getComponent(1).setEnabled(true);
        }
        if(pageNumber >= pageCount) {
            toolbar.getComponent(3).setEnabled(false);
            toolbar.getComponent(4).setEnabled(false);
        } else {
            toolbar.getComponent(3).setEnabled(true);
            toolbar.getComponent(4).setEnabled(true);
        }
    }


    /**
     * Sets pageIndex from the destination and shows that page, with a wait cursor during the
     * switch. The page label and buttons are not refreshed here.
     */
    private void showBookmarkPage(F bmi) {
      Utils.setWaitCursor(this, true);
        G ao = bmi.B();

        if(ao instanceof H) {
            pageIndex = ((H) ao).B().C();
            viewer.setPage(pageIndex);
        }

        Utils.setWaitCursor(this, false);
    }


    private void scrollToBookmarkPosition(F bmi) {
      Utils.setWaitCursor(this, true);
        G ao = bmi.B();

        if(ao instanceof H) {
            com.glance.pdf.render.D.E dest = ((H) ao).B();
            // Turns the value from dest.F() (null taken as 0) into a pixel offset from the page's
            // top edge: (height minus value) times scale. For example, a height of 842, a value of
            // 700, a viewer page height of 1684 and zoom 1 give scale 2 and y 284. A value above
            // the height would give a negative y, which is clamped to 0.
            double pheight = viewer.getPageFormat2(pageIndex).getHeight();
            double left = 0;
            int top = (int)nullToZero(dest.F());
            double scale = viewer.getPageHeight() / pheight * viewer.getZoom();
            Point p = new Point();
            p.x = (int)left;
            p.y = (int)((pheight - top) * scale);
            if(p.y < 0) {
                p.y = 0;
            }
            viewport.setViewPosition(p);
            repaint();
        }

        Utils.setWaitCursor(this, false);
    }


    private double nullToZero(Double wert) {
      if (wert == null) return 0.0;
      return wert.doubleValue();
    }


    // n == 0 goes to the first page, otherwise n pages forward or back
    private void goToPage(int n) {
        if(n == 0) {
            pageIndex = 0;
        }
        pageIndex+=n;
        // Clamps in both directions. With 12 pages, index 3 plus 999 becomes 11, and index 0 minus
        // 1 becomes 0.
        if(pageIndex < 0) {
            pageIndex = 0;
        }
        if(pageIndex >= pageCount) {
            pageIndex = pageCount - 1;
        }
        viewer.setPage(pageIndex);
        // Every page change scrolls back to the top-left of the new page.
        viewport.setViewPosition(new Point(0,0));
        updatePageControls();
        repaint();
    }


    /**
     * Searches the tree depth-first for the node whose user object equals bmi, and returns null if
     * there is none. It starts at the root's children, so the root's String is never cast.
     */
    private TreePath findTreePath(
            DefaultMutableTreeNode node, F bmi) {

        TreePath result = null;

            for(Enumeration e = node.children(); e.hasMoreElements();) {
                DefaultMutableTreeNode leaf =
                    (DefaultMutableTreeNode) e.nextElement();
                if(((F)leaf.getUserObject()).equals(bmi)) {
                    result = new TreePath(leaf.getPath());
                    break;
                }
                result = findTreePath(leaf, bmi);
                if(result != null) {
                    break;
                }
            }

        return result;
    }






    @Override
    public int getNumberOfPages() {
        return pageCount;
    }


    /**
     * Builds a portrait format on the viewer's paper size, with the imageable area scaled by
     * printScale and offset from the paper edge by half the width and height it loses. For
     * example, an imageable width of 500 at scale 0.8 gives a width of 400 starting at x 50.
     */
    @Override
    public PageFormat getPageFormat(int pageIndex) {
        Paper paper = viewer.getPageFormat2(pageIndex).getPaper();

        Paper newPaper = new Paper();
        newPaper.setSize(paper.getWidth(),paper.getHeight());
        newPaper.setImageableArea(
              (paper.getImageableWidth()-paper.getImageableWidth()*printScale) / 2.0,
              (paper.getImageableHeight()-paper.getImageableHeight()*printScale) / 2.0,
              paper.getImageableWidth()*printScale,
              paper.getImageableHeight()*printScale);

        PageFormat pf = new PageFormat();
        pf.setOrientation(PageFormat.PORTRAIT);
        pf.setPaper(newPaper);
        return pf;
    }


    @Override
    public Printable getPrintable(final int pageIndex) {
        // The returned printable draws whichever page index the printer job passes as the third
        // argument of print.
        return new Printable() {
            @Override
            public int print(Graphics g, final PageFormat pageFormat, final int timesAfterCall) throws PrinterException {
                // The third argument is the page index. Any index from pageCount upward ends the
                // job.
                if (timesAfterCall >= getNumberOfPages()) {
                  return Printable.NO_SUCH_PAGE;
                }
                Graphics2D g2d = (Graphics2D)g;
                // g2d is the same object as g, so this translation and scale also apply when the
                // viewer's printable draws onto g below.
                g2d.translate(pageFormat.getImageableX(), pageFormat.getImageableY());
                g2d.scale(printScale,printScale);

                String drucktSeite = AppContext.getInstance().getFormattedText("_drucktSeite", new String[]{
                  title,
                  ""+(timesAfterCall+1),
                  ""+pageCount
                });
                // The listeners are called directly with the formatted progress text, on the
                // thread that runs the print call. The PrintStatusDialog registered on this panel
                // shows it as its detail text.
                PropertyChangeEvent pce = new PropertyChangeEvent(this,"SEITE","",drucktSeite);
                PropertyChangeListener ls[] = PdfHelpPanel.this.getPropertyChangeListeners();
                for (int i = 0; i < ls.length; i++) {
                    ls[i].propertyChange(pce);
                }

                viewer.getPagePrintable(timesAfterCall).print(g,pageFormat,timesAfterCall);

                return Printable.PAGE_EXISTS;
            }
        };
    }


    public PrintAction createPrintAction(boolean currentPageOnly) {
      return new PrintAction(currentPageOnly);
    }
    public OpenPdfAction createOpenPdfAction() {
      return new OpenPdfAction(url);
    }


    /**
     * Prints the whole document or only the page currently shown, after a print dialog. The job
     * runs on its own thread while a status dialog reports progress.
     */
    class PrintAction extends AbstractAction {

        public boolean currentPageOnly = false;

        public PrintAction(boolean currentPageOnly) {
          this.currentPageOnly = currentPageOnly;
        }


        @Override
        public void actionPerformed(ActionEvent e) {
            PrinterJob printerJob = PrinterJob.getPrinterJob();
      printerJob.setPageable(self);

      PrintRequestAttributeSet attrs = new HashPrintRequestAttributeSet();
      attrs.add(new JobName(AppContext.getInstance().getTitle(Application.instance.getMainWindow()), AppContext.getInstance().getLocale()));
      attrs.add(new Copies(1));
      if (currentPageOnly) {
        // pageNumber is 1-based, as PageRanges expects, so exactly the page currently shown is
        // printed.
        attrs.add(new PageRanges(pageNumber));
      } else {
          attrs.add(new PageRanges(1,Integer.MAX_VALUE));
      }
      attrs.add(MediaSizeName.ISO_A4);
            attrs.add(Sides.ONE_SIDED);

      final PrinterJob printerJob2 = printerJob;
      final PrintRequestAttributeSet attrs2 = attrs;
                boolean doPrint = false;
                // On the Mac, the dialog is shown without the attribute set, so the set passed to
                // print stays as built here. Elsewhere, the dialog can update it with the user's
                // choices.
                if (Application.isMac()) {
                  doPrint = printerJob.printDialog();
                } else {
                  doPrint = printerJob.printDialog(attrs);
                }

                if(doPrint) {
                    final PrintStatusDialog psd = new PrintStatusDialog(self, printerJob, self);
                    // Runs the blocking print call off the calling thread. Each of the three
                    // outcomes closes the status dialog and shows a message on the main window.
                    Thread printThread = new Thread() {
                        @Override
                        public void run() {
                          try {
                                printerJob2.print(attrs2);
                                psd.close();
                                Messages.showMessage(Application.instance.getMainWindow(), "_druckOK", new String[] {title} );
                            } catch (PrinterAbortException ae) {
                          psd.close();
                          Messages.showInfo(Application.instance.getMainWindow(),"_druckAbbruch");
                          return;
                        } catch (PrinterException pe) {
                          psd.close();
                          Messages.showError(Application.instance.getMainWindow(), "_druckProblem");
                          return;
                            }
                        }
                    };
                    // the print thread starts only once the modal dialog is visible, so close always hides it
                    psd.addComponentListener(new ComponentAdapter() {
                        @Override
                        public void componentShown(ComponentEvent e) {
                            printThread.start();
                        }
                    });
                    psd.showDialog();
                }
            }


            /**
             * Listens on the panel for the progress events fired from getPrintable and offers a
             * cancel button that cancels the printer job.
             */
            class PrintStatusDialog extends BaseDialog implements PropertyChangeListener {
                private PrinterJob printerJob;
        private TextLabel statusL;
        private TextLabel detailL;
        public PrintStatusDialog(
          PdfHelpPanel view,
                    PrinterJob printerJob,
          Pageable pageable) {
          // The cast selects which constructor overload receives the null owner.
          super((AppFrame)null,"_dlgDruckStatusTitel",true);
                    setButtonMode(2);
                    setResizable(false);
                    this.printerJob = printerJob;
          view.addPropertyChangeListener(this);
          createLabels();
          layoutDialog();
        }

            private void createLabels() {
              statusL = new TextLabel("_druckStatusLaeuft");
          detailL = new TextLabel("");
            }


                private void layoutDialog() {
                    BasePanel center = new BasePanel(new BorderLayout());
                    center.setPreferredSize(new Dimension(300,50));
          center.add(statusL, BorderLayout.NORTH);
          center.add(detailL, BorderLayout.CENTER);
          getContentPane().add(center,BorderLayout.CENTER);
          pack();
                }


        public boolean onCancel() {
                    // Stops listening first, so later progress text cannot overwrite the abort
                    // message. It then disables cancel and cancels the job. The print thread
                    // closes this dialog when print ends with PrinterAbortException.
                    PdfHelpPanel.this.self.removePropertyChangeListener(this);
          statusL.setPlainText("");
          detailL.setText("_druckStatusAbbruch");
          getCancelButton().setEnabled(false);
                    pack();
                    printerJob.cancel();
                    return false;
                }


                private void setDetailText(String text) {
          detailL.setPlainText(text);
                    pack();
                }


                @Override
                public void propertyChange(PropertyChangeEvent evt) {
                    setDetailText((String)evt.getNewValue());
                }

            }

    }





    /**
     * Toolbar action that moves by a fixed step through goToPage: 0 for first, -1 for previous, 1
     * for next and 999 for last.
     */
    private class PageAction extends AbstractAction {
        private PdfHelpPanel hp;
        private int number = 0;

        public PageAction(PdfHelpPanel hp, int number) {
            this.hp = hp;
            this.number = number;
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            hp.goToPage(number);
            hp.repaint();
        }
    }





    /**
     * Records the first paint for the resize listener's fit-to-width check.
     */
    @Override
    public void paint(Graphics g) {
        super.paint(g);
        painted = true;
    }

    /**
     * Runs when the garbage collector reclaims the panel and keeps the debug instance count in
     * step.
     */
    @Override
    public void finalize() {
      PdfHelpPanel.instanceCount--;
      PdfHelpPanel.logger.debug("************ Zerstöre JstPdfHelpPanelExt " +
                                PdfHelpPanel.instanceCount);
    }



    /**
     * A single-selection tree with its own icons for leaves and for open and closed branches.
     */
    public class BookmarkTree extends Tree {

        public BookmarkTree(DefaultMutableTreeNode top) {
            super(top);
            getSelectionModel().setSelectionMode(
                TreeSelectionModel.SINGLE_TREE_SELECTION                                                 );
            DefaultTreeCellRenderer r = new DefaultTreeCellRenderer();
            r.setLeafIcon(new ImageIcon(ImageLoader.getInstance().getImageUrl("help.gif")));
            r.setClosedIcon(new ImageIcon(ImageLoader.getInstance().getImageUrl("closed.gif")));
            r.setOpenIcon(new ImageIcon(ImageLoader.getInstance().getImageUrl("open.gif")));
            setCellRenderer(r);
        }

    }

    private class BookmarkSelectionListener implements TreeSelectionListener {
        private PdfHelpPanel hp;
        public BookmarkSelectionListener(PdfHelpPanel hp) {
            this.hp = hp;
        }

        @Override
        public void valueChanged(TreeSelectionEvent evt) {
            Object obj =
                ((DefaultMutableTreeNode)evt.getPath().getLastPathComponent()).
                    getUserObject();
            // Selecting the root gives the title String, which has no destination. The page
            // controls are refreshed either way.
            if(!(obj instanceof String)) {
                F bmi = (F) obj;
                com.glance.pdf.render.D.E dest = null;
                G ao = bmi.B();
                if(ao instanceof H) {
                    dest = ((H)ao).B();
                }
                if(dest != null) {
                  hp.showBookmarkPage(bmi);
                  hp.scrollToBookmarkPosition(bmi);
                }
            }
        hp.updatePageControls();
            hp.repaint();
        }

    }




    /**
     * Opens the PDF in an external program. On the Mac, if no viewer command is stored yet, it
     * first asks for one.
     */
    private class OpenPdfAction extends AbstractAction {
      private URL url;
      public OpenPdfAction(URL url) {
        super();
        this.url = url;
      }


      @Override
      public void actionPerformed(ActionEvent e) {
        if (Application.isMac() && !Utils.hasText(Settings.getInstance().getProperty("pdf.viewer.cmd"))) {
          MacPdfViewerDialog dlg;
          // The owner window is passed to the matching constructor if it is a Frame or a Dialog;
          // otherwise the dialog gets no owner.
          if (parentWindow instanceof Frame) {
            dlg = new MacPdfViewerDialog((Frame)parentWindow);
          } else if (parentWindow instanceof Dialog) {
            dlg = new MacPdfViewerDialog((Dialog)parentWindow);
          } else {
            dlg = new MacPdfViewerDialog((Frame)null);
          }
          // A showDialog result of 2 stops here without opening. Any other result goes on to open
          // the file, even if the command is still empty.
          if (dlg.showDialog() == 2) return;
        }
        PdfOpener opener = new PdfOpener();
        opener.open(url, true);
      }
    }
}
