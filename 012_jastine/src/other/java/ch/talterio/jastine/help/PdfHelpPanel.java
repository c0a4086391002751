package ch.talterio.jastine.help;

import ch.talterio.jastine.form.BaseFormPanel;
import ch.talterio.jastine.form.PanelOwner;
import ch.talterio.jastine.form.ZoomPanel;
import ch.talterio.jastine.pub.PdfReader;
import ch.talterio.jfw.ImageResources;
import ch.talterio.jfw.Platform;
import ch.talterio.jfw.Resources;
import ch.talterio.jfw.Settings;
import ch.talterio.jfw.ui.AppFrame;
import ch.talterio.jfw.gui.BaseDialog;
import ch.talterio.jfw.gui.BasePanel;
import ch.talterio.jfw.gui.BaseTree;
import ch.talterio.jfw.gui.InputField;
import ch.talterio.jfw.gui.LimitedDocument;
import ch.talterio.jfw.gui.ScrollPanel;
import ch.talterio.jfw.gui.TextLabel;
import ch.talterio.jfw.gui.ToolBar;
import ch.talterio.jfw.gui.ToolBarButton;
import ch.talterio.jfw.tools.GuiTools;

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
import javax.swing.JTextField;
import javax.swing.JViewport;
import javax.swing.SwingUtilities;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import org.apache.log4j.Logger;

/**
 * Die Klasse PdfHelpPanel ist eine Swing Komponente, welche den Inhalt eines PDF-Files
 * stellenweise und vollstaendig darstellen kann.
 */
public class PdfHelpPanel extends BasePanel implements Pageable {

    /**
     * Logger category keeps an older class name, so log configuration must target that name rather
     * than this class.
     */
    static final Logger logger = Logger.getLogger("jastine.gui.help.extended.JstPdfHelpPanelExt");

    private boolean painted = false;
    private JSplitPane splitPane = null;
    private hA document = null;

    private BaseFormPanel viewer = null;
    private JViewport viewport = null;
    private BookmarkTree bookmarkTree = null;
    private J bookmarks = null;

    private ZoomPanel zoomPanel = null;
    ToolBar toolBar = null;
    InputField pageLabel = null; // Aktuelle Seite bzw. Gesamtzahl Darstellung

    /**
     * One-based number shown in the page label; updatePageControls derives it as pageIndex + 1 and
     * uses it for button state and "print current page".
     */
    private int currentPage = 1; // for display purposes
    /**
     * Zero-based index passed to the viewer and to page formats; currentPage follows it only when
     * it is below pageCount.
     */
    private int pageIndex = 0; // for math
    private int pageCount = 0;

    /**
     * Holds this panel so inner actions and the print status dialog can hand it to the printer job
     * and register listeners on it.
     */
    private PdfHelpPanel pageable = null;
    private PanelOwner owner = null;
    private String title = null;
    private URL url = null;

    private double scale = 1.0; // Darstellungsverhältnis auf Papier

    /**
     * Shared across all panels, only incremented here and decremented in finalize, so it reflects
     * live instances only approximately.
     */
    private static int instanceCount = 0;

    private boolean fullScreen = false;

    /**
     * Fuellt das uebergebene <code>BorderLayout</code> Panel komplett mit einem PdfHelpPanel.
     *
     * @param owner der Container, der u.a. verwendet wird fuer Fehlermeldungen
     * @param title der Titel, welcher fuer Fehlermeldungen und Drucklayout verwendet wird
     * @param url   die URL der PDF-Datei;
     *              Beispiel: <br> <code>this.getClass().getClassLoader().  <br> getResource("Dokumentation/03_JfwPdfDoc.1.pdf") </code>
     * @param dividerLocation    Break of the layout in pixels from the left side of the panel
     */
    public PdfHelpPanel(PanelOwner owner, String title, URL url, int dividerLocation) {
        this(owner, title, url, dividerLocation, true);
    }

    /**
     * Fuellt das uebergebene <code>BorderLayout</code> Panel komplett mit einem PdfHelpPanel.
     *
     * @param owner der Container, der u.a. verwendet wird fuer Fehlermeldungen
     * @param title der Titel, welcher fuer Fehlermeldungen und Drucklayout verwendet wird
     * @param url   die URL der PDF-Datei;
     *              Beispiel: <br> <code>this.getClass().getClassLoader().  <br> getResource("Dokumentation/03_JfwPdfDoc.1.pdf") </code>
     * @param dividerLocation    Break of the layout in pixels from the left side of the panel
     * @param pageButtons zeigt zusaetzlich den Button zum Drucken der aktuellen Seite
     */
    public PdfHelpPanel(PanelOwner owner, String title, URL url, int dividerLocation, boolean pageButtons) {
        // Counting happens before any component is built, so a failing constructor still leaves
        // the count raised.
        instanceCount++;
        logger.debug("************ Erzeuge JstPdfHelpPanelExt " + instanceCount);

        pageable = this;
        this.owner = owner;
        this.title = title;
        this.url = url;

        viewer = new BaseFormPanel(url, false);
        document = viewer.getDisplay().getDocument();
        // pageCount is read once here; later page navigation and printing assume the document does
        // not change size.
        pageCount = document.A().B();

        // scroll pane for PDF
        ScrollPanel scrollPane = new ScrollPanel(viewer);
        scrollPane.getVerticalScrollBar().setUnitIncrement(50);
        scrollPane.getHorizontalScrollBar().setUnitIncrement(50);
        scrollPane.addComponentListener(
           new ComponentAdapter() {
              public void componentResized(ComponentEvent e) {
                 // painted guards against fitting before the first paint, when the panel width is
                 // still zero and the computed zoom would be meaningless.
                 if (zoomPanel.isFitWidth() && painted) {
                    fitToWidth(0);
                 }
              }
           });

        viewport = scrollPane.getViewport();

        // toolbar at the bottom
        pageLabel = new InputField(new LimitedDocument(12));
        pageLabel.setHorizontalAlignment(JTextField.CENTER);
        pageLabel.setEditable(false);
        toolBar = new ToolBar();
        toolBar.setOpaque(true);
        toolBar.setFloatable(false);
        // The toolbar children are reached by position in updatePageControls: 0 first, 1 previous,
        // 2 page label, 3 next, 4 last. Inserting or reordering components here breaks that
        // mapping.
        toolBar.add(createToolButton("firstX.gif", "_toolbarAnfang",
              new PdfHelpPanel.PageStepAction(this, 0)));
        toolBar.add(createToolButton("prevX.gif", "_toolbarZurueck",
              new PdfHelpPanel.PageStepAction(this, -1)));
        toolBar.add(pageLabel);
        toolBar.add(createToolButton("nextX.gif", "_toolbarWeiter",
              new PdfHelpPanel.PageStepAction(this, 1)));
        toolBar.add(createToolButton("lastX.gif", "_toolbarEnde",
              new PdfHelpPanel.PageStepAction(this, 999)));

        // place toolbar into centered border panel
        BasePanel tb = new BasePanel();
        tb.setLayout(new FlowLayout());
        tb.add(this.toolBar);

        // add toolbar and pdf viewer to viewport
        BasePanel vp = new BasePanel();
        vp.setLayout(new BorderLayout());
        vp.add(scrollPane, BorderLayout.CENTER);
        vp.add(tb, BorderLayout.SOUTH);

        MA root = document.A();
        // A broken outline only costs the bookmark tree; bookmarks stays null and the viewer is
        // shown without the split pane.
        try {
            bookmarks = root.A();
        } catch (com.glance.pdf.render.D.C e) {
            logger.error("Cannot read Bookmarklist.", e);
        }

        // build tool panel on top
        ToolBar tp = new ToolBar();
        Platform platform = Platform.CURRENT;
        // On Mac no print buttons are added, so printing there is reached only through
        // createPrintAction.
        if (!Platform.isMac()) {
            tp.add(createToolButton("print.gif", "_tooltipDrucken",
                  new PrintAction(false)));
            tp.addSeparator();
            if (pageButtons) {
                tp.add(createToolButton("printSeite.gif", "_tooltipDruckenSeite",
                      new PrintAction(true)));
                tp.addSeparator();
            }
        }
        tp.add(createToolButton("pdf.gif", "_tooltipPDFReader",
              new PdfViewerAction(url)));
        tp.addSeparator();
        tp.add(this.getZoomPanel());
        Dimension prefZoomPanelDim = getZoomPanel().getPreferredSize();
        getZoomPanel().setMaximumSize(prefZoomPanelDim);
        this.setLayout(new BorderLayout());
        this.add(tp, BorderLayout.NORTH);

        // in case of bookmarks, put them in a tree too
        if (bookmarks != null && bookmarks.B() > 0) {
            DefaultMutableTreeNode root2 = new DefaultMutableTreeNode(title);
            bookmarkTree = new PdfHelpPanel.BookmarkTree(root2);
            bookmarkTree.addTreeSelectionListener(new PdfHelpPanel.BookmarkSelectionListener(this));
            addBookmarkNodes(bookmarkTree, bookmarks, root2);
            ScrollPanel scrollPane2 = new ScrollPanel(bookmarkTree);

            // put tree and pdf viewer into splitpane
            splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT,
                  scrollPane2, vp);
            splitPane.setOneTouchExpandable(true);
            splitPane.setDividerLocation(dividerLocation);
            this.add(splitPane, BorderLayout.CENTER);
        } else {
            // otherwise swap the viewport in place.
            this.add(vp, BorderLayout.CENTER);
        }
        // Runs once with pageIndex 0 so the label reads "1 of n" and the first/previous buttons
        // start disabled.
        updatePageControls();
    }

    /**
     * Die Skalierung, mit der die Seiten auf dem Papier dargestellt werden sollen.
     *
     * @param scale der Faktor der Skalierung, wobei 1.0 den Fall fuer die Originalgroesse der Darstellung bedeutet
     */
    public void setScale(double scale) {
        this.scale = scale;
    }

    /**
     * Adds all child nodes.
     *
     * @param tree  The Tree to add bookmarks to.
     * @param pdfBookmarkList pdf bookmarklist
     * @param rootBookmarkNode The root bookmark tree node this is added to.
     */
    private void addBookmarkNodes(BaseTree tree, J pdfBookmarkList,
          DefaultMutableTreeNode rootBookmarkNode) {
        F bm;
        Object obj;
        Iterator it = pdfBookmarkList.A();
        while (it.hasNext()) {
            obj = null;
            bm = (F) it.next();
            DefaultMutableTreeNode node = new DefaultMutableTreeNode(bm);
            rootBookmarkNode.add(node);
            J children = bm.G();
            // Recursion follows the outline depth; a bookmark without children returns null here
            // and ends that branch.
            if (children != null) {
                addBookmarkNodes(tree, children, node);
            }
        }
    }

    /**
     * Find Bookmark by Title in Bookmarklist.
     *
     * @param bookmarklist The list of pdf bookmarks.
     * @param bookmarkTitle  The Title of the Bookmark to find.
     *
     * @return The Bookmark with the matching title.
     */
    private F findBookmark(J bookmarklist,
          String bookmarkTitle) {
        F retval = null;
        if (bookmarklist.B() > 0) {
            Iterator it = bookmarklist.A();
            F bmo; // bookmark
            while (it.hasNext()) {
                bmo = (F) it.next();
                if (bmo.F().equals(bookmarkTitle)) {
                    retval = bmo;
                    break;
                } else {
                    J subList = bmo.G();
                    if (subList != null) {
                        retval = findBookmark(subList, bookmarkTitle);
                        if (retval != null) {
                            break; // found subbmk
                        }
                    }
                }
            }
        }
        return retval;
    }

    /**
     * Springt zu dem Abschnitt der PDF, der durch den Bookmarktitel bezeichnet ist.
     *
     * @param bookmarktitle der Titel des Bookmarks, zu dem gesprungen werden soll
     */
    public void gotoBookmark(String bookmarktitle) {
        if (bookmarkTree == null) {
            return;
        }
        F bmo = findBookmark(bookmarks, bookmarktitle);
        // An unknown title falls back to the first top-level bookmark, so the panel opens at the
        // document start rather than doing nothing.
        if (null == bmo) {
            if (bookmarks.A().hasNext()) {
                bmo = (F) bookmarks.A().next();
            }
        }

        // lookup PDFBookmark Jump to Object
        G b2j = (G) bmo.B();
        com.glance.pdf.render.D.E pb = null;
        if (b2j instanceof H) {
            // the contained jump to action is a Goto action.
            H g2j = (H) b2j;
            pb = g2j.B();
        }

        // Only Goto actions carry a target page; other action types end in the warning below
        // instead of a jump.
        if (null != pb) {
            selectBookmarkPage(bmo);
            scrollToBookmark(bmo);

            TreePath treepath = findTreePath((DefaultMutableTreeNode) bookmarkTree.getModel().getRoot(), bmo);
            bookmarkTree.expandPath(treepath);
            bookmarkTree.scrollPathToVisible(treepath);
            bookmarkTree.getSelectionModel().setSelectionPath(treepath);
        } else {
            StringBuffer sb = new StringBuffer();
            sb.append("!!Die Bookmark <");
            sb.append(bookmarktitle);
            sb.append("> ist im PDF nicht oder falsch definiert!!");
            sb.append("\n   -->Bitte ändere den Eintrag im Propfile oder ergänze die Bookmark im PDF!");
            logger.warn(sb.toString());
        }
    }

    /**
     * Die aktuelle Position des BreakControl-Divider in Pixel vom linken Rand.
     *
     * @return Position des BreakControl-Divider in Pixeln vom linken Rand
     */
    protected int getSplitLocation() {
        if (splitPane != null) {
            return splitPane.getDividerLocation();
        }
        return 0;
    }

    /**
     * Gibt die Ressourcen der Seitenanzeige, des Zoom-Panels und der PDF-Ansicht frei.
     */
    protected void releaseResources() {
        pageLabel.destruct();
        zoomPanel.destruct();
        viewer.destruct();
    }

    /**
     * Expands all nodes in the tree one by one.
     */
    public void expandAllBookmarks() {
        expandTree(bookmarkTree);
    }

    /**
     * Expands all nodes in the given tree one by one.
     */
    public void expandTree(BaseTree myTree) {
        if (null == myTree) {
            return;
        }
        // Expand all rows.
        for (int i = 0; i < myTree.getRowCount(); i++) {
            myTree.expandRow(i);
        }
    }

    /**
     * Erzeugt einen Button fuer die Werkzeugeiste.
     *
     * @param path    Name der Bild-Datei, z.B. "next.gif"
     * @param tooltip Key fuer den Tooltip, z.B. "_tooltipNaechsteSeite"
     * @return einen Button
     */
    private ToolBarButton
    createToolButton(String path, String tooltip, AbstractAction actionObject) {
        ImageIcon image = null;
        ToolBarButton button = null;
        URL imgurl = ImageResources.getInstance().getImageUrl(path);
        if (imgurl != null) {
            image = new ImageIcon(imgurl);
        } // else haben wir keines
        if (null != actionObject) {
            if (image != null) {
                actionObject.putValue(Action.SMALL_ICON, image);
            }
            button = new ToolBarButton(actionObject);
        } else { // blank action
            button = new ToolBarButton(image);
        }
        button.setToolTipText(Resources.getInstance().getText(tooltip));
        return button;
    }

    /**
     * Liefert das Panel fuer die Zoom Eingabe und erzeugt es beim ersten Aufruf.
     *
     * @return das Panel fuer die Zoom Eingabe
     */
    public ZoomPanel getZoomPanel() {
        if (null == zoomPanel) {
            zoomPanel = new ZoomPanel(owner,
                  Resources.getInstance().getText("_tooltipZoom"));
        }
        return zoomPanel;
    }

    /**
     * Fuegt die PDF passend in die Breite des PDFPanels ein.
     *
     * @param desiredUnscaledMargin wird nicht verwendet
     */
    public void fitToWidth(double desiredUnscaledMargin) {

        //im Fullscreen wird mit der Screen-Size gerechnet statt mit der Komponentenbreite
        double targetWidth = this.getWidth();
        // In full screen the component may not yet report its final size, so the screen width is
        // used.
        if (isFullScreen()) {
            targetWidth = Toolkit.getDefaultToolkit().getScreenSize().getWidth();
        }
        double systemScrollbarWidth = 0;
        if (splitPane != null) {
            targetWidth = targetWidth - splitPane.getDividerLocation() - 20 - systemScrollbarWidth;
        } else {
            targetWidth = targetWidth - 20 - systemScrollbarWidth;
        }

        zoomPanel.fitWidth(
           owner.getParentComponent(), // parent
           targetWidth, // width
           viewer, // pdf
           20 // margin
           );
    }

    private boolean isFullScreen() {
        return fullScreen;
    }

    public void setFullScreen(boolean fullScreen) {
        this.fullScreen = fullScreen;
    }

    /**
     * Aktualisiert die Seitenanzeige und schaltet die Buttons der Werkzeugleiste
     * fuer die erste und letzte Seite richtig.
     */
    private void updatePageControls() {
        // Guards against an index at or past the end; then currentPage keeps its previous value.
        if (pageIndex < pageCount) {
            currentPage = pageIndex + 1;
            pageLabel.setText(
               currentPage + " " +
                  ch.talterio.jfw.Resources.getInstance().getText("_von") +
                  " " + pageCount);
        }
        // With a one-page document both conditions hold, so all four step buttons are disabled.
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
     * Selects a Specific Page to the pdfBookMark position.
     *
     * @param pdfBookMark pdf BookMark Object
     */
    private void selectBookmarkPage(F pdfBookMark) {
        GuiTools.setWaitCursor(this, true);
        G b2j = (G) pdfBookMark.B();
        if (b2j instanceof H) {
            pageIndex = ((H) b2j).B().C();
            viewer.showPage(pageIndex);
        }
        GuiTools.setWaitCursor(this, false);
    }

    /**
     * Scrolls to the Bookmark Position in pdf.
     *
     * @param pdfBookMark the bookmark to scroll to
     */
    private void scrollToBookmark(F pdfBookMark) {
        GuiTools.setWaitCursor(this, true);
        // lookup PDFBookmark Jump to Object
        G b2j = (G) pdfBookMark.B();
        if (b2j instanceof H) {
            G action = b2j;
            com.glance.pdf.render.D.E pb = null;
            // the contained jump to action is a Goto action.
            H g2j = (H) action;
            pb = g2j.B();

            // The bookmark's top is given in PDF page units measured upward from the bottom, so it
            // is turned into a distance from the top and scaled to view pixels. A 842-high page
            // with top 742 and factor 1.0 scrolls to y = 100.
            double pheight = viewer.getPageFormat(pageIndex).getHeight();
            int top = (int) valueOrZero(pb.F());
            double factor = viewer.getViewHeight() / pheight * viewer.getZoomFactor();
            Point p = new Point();
            p.x = 0; // keep from horizontal scroll.
            p.y = (int) ((pheight - top) * factor);
            // A top above the page height gives a negative offset, which the viewport cannot show.
            if (p.y < 0) {
                p.y = 0; // clamp to top of page
            }
            viewport.setViewPosition(p);
            repaint();
        }
        GuiTools.setWaitCursor(this, false);
    }

    private double valueOrZero(Double y) {
        return (y == null) ? 0.0d : y.doubleValue();
    }

    /**
     * Wechselt die angezeigte Seite.
     *
     * @param direction hier als 999, geht zu letzter Seite, bei 0:1. Seite, oder +-1 entspr. relativ zur aktuellen Seite
     */
    private void changePage(int direction) {
        if (direction == 0) {
            pageIndex = 0;
        }

        pageIndex += direction;

        if (pageIndex < 0) {
            pageIndex = 0;
        }
        // For 999 the sum passes pageCount and lands on pageCount - 1, the last page. A sum equal
        // to pageCount is left unclamped; updatePageControls then keeps the previous label.
        if (pageIndex > pageCount) {
            pageIndex = pageCount - 1;
        }
        viewer.showPage(pageIndex);
        // Every page change starts at the top-left of the new page.
        viewport.setViewPosition(new Point(0, 0));
        updatePageControls();
        repaint();
    }

    /**
     * Returns the TreePath for the given PDFBookmark.
     */
    private TreePath findTreePath(DefaultMutableTreeNode curNode, F bm) {
        Enumeration enu = curNode.children();
        F curbm;
        while (enu.hasMoreElements()) {
            DefaultMutableTreeNode node = (DefaultMutableTreeNode) enu.nextElement();
            curbm = (F) node.getUserObject();
            if (curbm.equals(bm)) {
                return new TreePath(node.getPath());
            }
            TreePath tn = findTreePath(node, bm);
            if (tn != null) {
                return tn;
            }
        }
        return null;
    }

    public int getNumberOfPages() {
        return pageCount;
    }

    /**
     * Keeps the paper size and shrinks the imageable area by scale around its centre. With a
     * 500-wide area and scale 0.8 the area becomes 400 wide, starting 50 in.
     */
    public PageFormat getPageFormat(int pageIndex) {
        Paper p = viewer.getPageFormat(pageIndex).getPaper();
        Paper pp = new Paper();
        pp.setSize(p.getWidth(), p.getHeight());
        pp.setImageableArea(
           (p.getImageableWidth() - p.getImageableWidth() * scale) / 2,
           (p.getImageableHeight() - p.getImageableHeight() * scale) / 2,
           p.getImageableWidth() * scale,
           p.getImageableHeight() * scale);
        PageFormat pf = new PageFormat();
        pf.setOrientation(PageFormat.PORTRAIT);
        pf.setPaper(pp);
        return pf;
    }

    public Printable getPrintable(int pageIndex) {
        return new Printable() {
            public int print(Graphics graphics,
                  PageFormat pageFormat,
                  int pageIndex)
                  throws PrinterException {

                // The printing system keeps calling with rising indices until NO_SUCH_PAGE; this
                // stops it after the last page.
                if (pageIndex >= PdfHelpPanel.this.getNumberOfPages()) {
                    return Printable.NO_SUCH_PAGE;
                }

                Graphics2D g2d = (Graphics2D) graphics;
                g2d.translate(pageFormat.getImageableX(), pageFormat.getImageableY());
                // Matches the shrunken imageable area from getPageFormat so the page content fills
                // it.
                g2d.scale(scale, scale);
                String text = ch.talterio.jfw.Resources.getInstance().formatText("_drucktSeite",
                   new String[]{title, "" + (pageIndex + 1), "" + pageCount}
                   );
                //Set the new message notification in order to send it to the other listeners
                final PropertyChangeEvent evt = new PropertyChangeEvent(this,
                   "SEITE", "", text);

                // Sends a "page N of M" text to listeners such as the print status dialog. This
                // runs on the print thread, not the event thread.
                PropertyChangeListener[] listener = getPropertyChangeListeners();
                for (int i = 0; i < listener.length; i++) {
                    listener[i].propertyChange(evt);
                }

                // let the viewer print the page
                viewer.getPrintable(pageIndex)
                   .print(graphics, pageFormat, pageIndex);
                return Printable.PAGE_EXISTS;
            }
        };
    }

    public PrintAction createPrintAction(boolean printCurrentPage) {
        return new PrintAction(printCurrentPage);
    }

    class PrintAction extends AbstractAction {
        public boolean currentPageOnly;

        public PrintAction(boolean currentPageOnly) {
            this.currentPageOnly = currentPageOnly;
        }

        public void actionPerformed(ActionEvent ae) {
            PrinterJob pj = PrinterJob.getPrinterJob();

            pj.setPageable(pageable);

            PrintRequestAttributeSet printAttributes =
               new HashPrintRequestAttributeSet();
            printAttributes.add(new JobName(Resources.getInstance()
               .getString("_ProgramName"),
               Resources.getInstance().getLocale()));
            printAttributes.add(new Copies(1));

            if (currentPageOnly) {
                // Only the one-based page shown in the toolbar label is printed.
                printAttributes.add(new PageRanges(currentPage));
            } else {
                // This prints all pages.
                printAttributes.add(new PageRanges(1, java.lang.Integer.MAX_VALUE));
            }

            printAttributes.add(MediaSizeName.ISO_A4);

            printAttributes.add(Sides.ONE_SIDED);

            // use the old dialog for Mac users
            boolean printOK = false;
            Platform platform = Platform.CURRENT;
            // The attribute-based dialog is skipped on Mac, so the page range, copies and media
            // set above are not shown there but are still passed to print.
            if (Platform.isMac()) {
                printOK = pj.printDialog();
            } else {
                printOK = pj.printDialog(printAttributes);
            }
            if (printOK) {
                PdfHelpPanel.PrintAction.PrintStatusDialog psd =
                   new PdfHelpPanel.PrintAction.PrintStatusDialog(
                      pageable, pj, pageable);

                // Printing runs off the event thread so the modal status dialog below can open and
                // its cancel button can still react.
                final Thread printThread = new Thread() {
                    public void run() {
                        try {
                            pj.print(printAttributes);
                            SwingUtilities.invokeLater(() -> psd.close());
                            ch.talterio.jfw.MessageBox.showInfo(
                               "_ProgramName",
                               "_druckOK", new String[]{title});
                        } catch (PrinterAbortException pae) {
                            SwingUtilities.invokeLater(() -> psd.close());
                            ch.talterio.jfw.MessageBox.showInfo(
                               "_ProgramName",
                               "_druckAbbruch");
                        } catch (PrinterException pe) {
                            SwingUtilities.invokeLater(() -> psd.close());
                            ch.talterio.jfw.MessageBox.showError(
                               "_ProgramName",
                               "_druckProblem");
                        }
                    }
                };
                // the print thread starts only once the modal dialog is visible, so close always hides it
                psd.addComponentListener(new ComponentAdapter() {
                    public void componentShown(ComponentEvent e) {
                        printThread.start();
                    }
                });

                // Modal call blocks until close; the print thread closes the dialog on success,
                // abort or error.
                psd.showDialog();
            }
        }

        /**
         * Der Druck-Status-Dialog solange Druckvorgang noch läuft.
         */
        class PrintStatusDialog extends BaseDialog
           implements PropertyChangeListener {

            private PrinterJob printJob;
            private TextLabel statusLabel;
            private TextLabel messageLabel;

            public PrintStatusDialog(PdfHelpPanel parent,
                  PrinterJob job, Pageable pa) {
                // Fenster-Titel, modal
                super((AppFrame) null, "_dlgDruckStatusTitel", true);
                setButtonMode(2);
                setResizable(false);
                printJob = job;
                //notify us if another page is spooling to the printer
                pageable.addPropertyChangeListener(this);
                initLabels();
                buildLayout();
            }

            private void initLabels() {
                statusLabel = new TextLabel("_druckStatusLaeuft");
                messageLabel = new TextLabel("");
            }

            private void buildLayout() {
                BasePanel thePanel = new BasePanel(new BorderLayout());
                thePanel.setPreferredSize(new Dimension(300, 50));
                thePanel.add(statusLabel, BorderLayout.NORTH);
                thePanel.add(messageLabel, BorderLayout.CENTER);
                getContentPane().add(thePanel, BorderLayout.CENTER);
                pack();
            }

            // -<  BaseDialog-Methods  >----------------------

            /*
            * Wird beim Abbrechen aufgerufen und bricht den Druckauftrag ab.
            * return    false: der Dialog bleibt offen
            */
            public boolean onCancel() {
                pageable.removePropertyChangeListener(this);
                statusLabel.setPlainText("");
                messageLabel.setText("_druckStatusAbbruch");
                getCancelButton().setEnabled(false);
                pack();

                printJob.cancel();
                // Returning false keeps the dialog open after cancelling; the print thread closes
                // it once the job reports the abort.
                return false;
            }

            private void showStatus(String message) {
                messageLabel.setPlainText(message);
                pack();
            }

            public void propertyChange(PropertyChangeEvent evt) {
                showStatus((String) evt.getNewValue());
            }
        }
    }


    private class PageStepAction extends AbstractAction {
        private PdfHelpPanel panel;
        // 0: first page, +-1: relative, 999: last page
        private int offset = 0;

        public PageStepAction(PdfHelpPanel pan, int offs) {
            panel = pan;
            offset = offs;
        }

        public void actionPerformed(ActionEvent evt) {
            panel.changePage(offset);
            panel.repaint();
        }
    } // end private class PageStepAction

    public PdfViewerAction createViewerAction() {
        return new PdfViewerAction(url);
    }

    private class PdfViewerAction extends AbstractAction {
        private URL pdfUrl;

        public PdfViewerAction(URL pdfUrl) {
            super();
            this.pdfUrl = pdfUrl;
        }

        public void actionPerformed(ActionEvent evt) {
            Platform platform = Platform.CURRENT;
            // Only on Mac, and only when a viewer command is already stored, is the user asked to
            // confirm or change it first.
            if (Platform.isMac()
               && !GuiTools.isEmpty(Settings
               .getInstance()
               .getProperty("pdf.viewer.cmd"))) {
                ViewerCommandDialog dlg;
                if (owner instanceof Frame) {
                    dlg = new ViewerCommandDialog((Frame) owner);
                } else if (owner instanceof Dialog) {
                    dlg = new ViewerCommandDialog((Dialog) owner);
                } else {
                    dlg = new ViewerCommandDialog((Frame) null);
                }
                // Button code 2 ends the action without opening the PDF.
                if (dlg.showDialog() == 2) {
                    return;
                }
            }
            (new PdfReader()).openUrlChecked(pdfUrl, true);
        }
    }

    /**
     * Tree zum Anzeigen der Pdf Lesezeichen.
     */
    public class BookmarkTree extends BaseTree {
        public BookmarkTree(DefaultMutableTreeNode root) {
            super(root);
            getSelectionModel().setSelectionMode(
               TreeSelectionModel.SINGLE_TREE_SELECTION);
            DefaultTreeCellRenderer rend = new DefaultTreeCellRenderer();
            rend.setLeafIcon(new ImageIcon(
               ImageResources.getInstance().getImageUrl("help.gif")));
            rend.setClosedIcon(new ImageIcon(
               ImageResources.getInstance().getImageUrl("closed.gif")));
            rend.setOpenIcon(new ImageIcon(
               ImageResources.getInstance().getImageUrl("open.gif")));
            setCellRenderer(rend);
        }
    }

    /**
     * The bookmark tree selection listener.
     */
    private class BookmarkSelectionListener
       implements TreeSelectionListener {
        private PdfHelpPanel panel;

        /**
         * @param panel the panel that shows the selected bookmark
         */
        public BookmarkSelectionListener(PdfHelpPanel panel) {
            this.panel = panel;
        }

        public void valueChanged(TreeSelectionEvent arg0) {
            DefaultMutableTreeNode node = ((DefaultMutableTreeNode)
               arg0.getPath().getLastPathComponent());
            Object userO = node.getUserObject();

            // The root node holds the title String; only bookmark nodes start a jump.
            if (!(userO instanceof String)) { // check if not root

                final F pdfBM = (F) userO;

                G b2j = (G) pdfBM.B();
                com.glance.pdf.render.D.E pb = null;
                if (b2j instanceof H) {
                    // the contained jump to action is a Goto action.
                    H g2j = (H) b2j;
                    pb = g2j.B();
                }

                if (null != pb) {
                    panel.selectBookmarkPage(pdfBM);
                    panel.scrollToBookmark(pdfBM);
                }

            }

            // Also runs when the root is selected, which leaves the page unchanged but refreshes
            // the controls.
            updatePageControls();
            panel.repaint();
        }

    } // end inner class BookmarkSelectionListener

    /**
     * Zaehlt die Instanzen fuer die Debug-Ausgabe herunter.
     */
    public void finalize() {
        instanceCount--;
        logger.debug("************ Zerstöre JstPdfHelpPanelExt " + instanceCount);
    }

    /**
     * Records the first paint so later resizes may refit the width.
     */
    public void paint(Graphics graphics) {
        super.paint(graphics);
        painted = true;
    }
}
