package ch.talterio.jastine.gui.help;

import ch.talterio.jastine.gui.DocumentPane;
import ch.talterio.jastine.gui.PageHost;
import ch.talterio.jastine.gui.ZoomComboBox;
import ch.talterio.jfw.JfwApplication;
import ch.talterio.jfw.Dialogs;
import ch.talterio.jfw.Localization;
import ch.talterio.jfw.ResourceLoader;
import ch.talterio.jfw.gui.ScrollPane;
import ch.talterio.jfw.gui.ContainerPanel;
import ch.talterio.jfw.widgets.LocalizedLabel;
import ch.talterio.jfw.gui.JfwTree;
import ch.talterio.jfw.gui.ToolBarButton;
import ch.talterio.jfw.ui.JfwFrame;
import ch.talterio.jfw.ui.JfwDialog;
import ch.talterio.jfw.gui.JfwToolBar;
import ch.talterio.jfw.widgets.JfwComboBox;
import ch.talterio.jfw.util.StringUtils;

import com.glance.pdf.render.D.F;
import com.glance.pdf.render.D.G;
import com.glance.pdf.render.D.H;
import com.glance.pdf.render.D.J;
import com.glance.pdf.render.NA;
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
 * Enthält die Anzeige eines PDFs und die Hilfsfunktionen zum paginieren, navigieren, zoomen,
 * drucken und Bookmarks anzeigen.<br>
 */
public class PdfHelpPanel extends ContainerPanel implements Pageable
{
	static final Logger logger = Logger.getLogger("jastine.gui.help.JstPdfHelpPanel");

	/**
	 * Flag, ob die Komponente mindestens einmal gezeichnet wurde.
	 */
	private boolean painted = false;

	/**
	 * SplitPane zwischen Bookmarks und Pdf-Seite
	 */
	private JSplitPane splitPane = null;

	/**
	 * Pdf-Dokument
	 */
	private hA document = null;

	/**
	 * Pdf-Viewer
	 */
	private DocumentPane viewer = null;

	/**
	 * Viewport vom Pdf-Viewer
	 */
	private JViewport viewport = null;

	/**
	 * Bookmark Darstellung
	 */
	private BookmarkTree bookmarkTree = null;

	/**
	 * Bookmark Liste
	 */
	private J bookmarks = null;

	/**
	 * Zoombar
	 */
	private ZoomComboBox zoomBar = null;

	/**
	 * Hilfsvariablen fuer Seiten-Navigation und Printable
	 */
	private int currentPage = 0;
	private int pageCount = 0;
	private PdfHelpPanel pageable = null;

	/**
	 * Host fuer Dialoge
	 */
	private PageHost host = null;

	/**
	 * PDF Titel fuer die Druckfeedbacks
	 */
	private String title = null;

	/**
	 * Print factor (x 1.0)
	 */
	private double printScale = 1.0;

	/**
	 * Maximized state flag
	 */
	private boolean maximized = false;

	/**
	 * Konstruktor
	 *
	 * @param host
	 * @param title
	 * @param url
	 * @param divLoc
	 */
	public PdfHelpPanel(PageHost host, String title, URL url, int divLoc)
	{
		pageable = this;
		this.host = host;
		this.title = title;

		// Viewer aufsetzen
		viewer = new DocumentPane(url, false);
		document = viewer.getMainView().getDocument();
		// The page count is read once here and bounds page navigation and printing; a document
		// that changes later is not seen.
		pageCount = document.A().B();

		ScrollPane viewScrollPane = new ScrollPane(viewer);
		viewScrollPane.getVerticalScrollBar().setUnitIncrement(50);
		viewScrollPane.getHorizontalScrollBar().setUnitIncrement(50);
		// Refits the zoom on resize only in fit-to-width mode and only after the first paint,
		// since before that the panel width is not yet meaningful.
		viewScrollPane.addComponentListener(new ComponentAdapter()
			{
				public void componentResized(ComponentEvent e)
				{
					if (zoomBar.isFitToWidth() && painted)
						updateZoomFit(0);
				}
			});
		viewport = viewScrollPane.getViewport();

		// Bookmarks lesen
		NA outline = document.A();
		// A failed outline read leaves bookmarks null, so the panel falls back to a plain viewer
		// without the split pane and tree.
		try
			{
				bookmarks = outline.A();
			}
		catch (com.glance.pdf.render.D.C e1)
			{
				logger.error("Cannot read Bookmarklist", e1);
			}

		// Hilfspanel aufsetzen
		JfwToolBar systemTool = new JfwToolBar();

		// Navigation nur bei mehreren Seiten
		if (pageCount > 1)
			{
				systemTool.add(createButton("first.gif", "_tooltipAnfang", new PageNavAction(this, 0)));
				systemTool.add(createButton("prev.gif", "_tooltipZurueck", new PageNavAction(this, -1)));
				systemTool.add(createButton("next.gif", "_tooltipWeiter", new PageNavAction(this, 1)));
				// 999 is not a real offset here: changePage clamps any overshoot to the last page,
				// so it means "last" for documents with fewer than 1000 pages.
				systemTool.add(createButton("last.gif", "_tooltipEnde", new PageNavAction(this, 999)));
			}

		// Drucken
		if (!JfwApplication.isRestricted())
			{
				systemTool.addSeparator();
				systemTool.add(createButton("print.gif", "_tooltipDrucken", new PrintAction()));
			}

		// Zoom
		systemTool.addSeparator();
		systemTool.add(getZoomBar());
		getZoomBar().setMaximumSize(getZoomBar().getPreferredSize());

		// System Tool Bar oben
		setLayout(new BorderLayout());
		add(systemTool, BorderLayout.NORTH);

		// Wenn bookmarks vorhanden sind, splitPanel aufsetzen
		if (bookmarks != null && bookmarks.B() > 0)
			{
				// Oberauf ein "leere" erste Node (wegen schoenerem Verzeichnis aufbau)
				DefaultMutableTreeNode rootnode = new DefaultMutableTreeNode(title);
				// The root node holds the title String rather than a bookmark; the selection
				// listener skips String user objects for this reason.
				bookmarkTree = new BookmarkTree(rootnode);
				bookmarkTree.addTreeSelectionListener(new BookmarkSelectionListener(this));

				// baumstruktur der bookmarks anlegen
				addBookmarkNodes(bookmarkTree, bookmarks, rootnode);
				ScrollPane bookmarkTreeScrollPane = new ScrollPane(bookmarkTree);
				splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, bookmarkTreeScrollPane,
						viewScrollPane);
				splitPane.setOneTouchExpandable(true);
				splitPane.setDividerLocation(divLoc);
				add(splitPane, BorderLayout.CENTER);
			}
		else
			{
				// hauptpanel hinzufuegen
				add(viewScrollPane, BorderLayout.CENTER);
			}
	}

	/**
	 * Setzt den Print factor
	 *
	 * @param scale
	 */
	public void setPrintScale(double scale)
	{
		printScale = scale;
	}

	/**
	 * addBookmarkNodes
	 *
	 * @param tree
	 * @param bookmarks
	 * @param node
	 */
	private void addBookmarkNodes(JfwTree tree, J bookmarks,
			DefaultMutableTreeNode node)
	{
		// alle bookmarks holen und abfuellen
		Iterator ittr = bookmarks.A();
		// Builds the tree depth first, keeping the bookmark order and nesting of the outline.
		while (ittr.hasNext())
			{
				DefaultMutableTreeNode newNode = null;

				// naechste bookmark und ersten TreeNode bauen
				F bm = (F) ittr.next();
				newNode = new DefaultMutableTreeNode(bm);
				node.add(newNode);

				// wenn die Bookmark noch einen Sub-Tree vorweist, diesen rekursiv hinzufuegen
				J sbm = bm.G();
				if (sbm != null)
					{
						addBookmarkNodes(tree, sbm, newNode);
					}
			}

		return;
	}

	/**
	 * Sucht in anhand des titels einen Bookmark.<br>
	 *
	 * @param bookmarks
	 * @param title
	 * @return F
	 */
	private F findBookmark(J bookmarks, String title)
	{
		F foundBookmark = null;

		if (bookmarks != null && bookmarks.B() > 0)
			{
				// alle bookmarks holen und abfuellen
				Iterator ittr = bookmarks.A();
				while (ittr.hasNext())
					{
						foundBookmark = (F) ittr.next();

						// Treffer -> zuruecklierfen
						if (foundBookmark.F().equals(title))
							{
								return foundBookmark;
							}

						// wenn die Bookmark noch einen Sub-Tree vorweist, diesen rekursiv durchsuchen
						J sbm = foundBookmark.G();
						if (sbm != null)
							{
								foundBookmark = findBookmark(sbm, title);
								if (foundBookmark != null)
									{
										return foundBookmark;
									}
							}
					}
			}

		return null;
	}

	/**
	 * Oeffnet die bezogene Bookmarkseite im gewueuschten Zoom und scrollt sie zum Anfang der
	 * Bookmark
	 *
	 * @param title
	 */
	public void showBookmark(String title)
	{
		// If no bookmark matches, nothing moves; a warning is logged instead.
		F bm = findBookmark(bookmarks, title);
		if (bm != null)
			{
				// Seite goto und Seite scrollen auf Bookmark
				gotoBookmarkPage(bm);
				// Must follow gotoBookmarkPage, because the scroll position is computed from the
				// page format of currentPage set there.
				scrollToBookmark(bm);

				// Der Baum soll "entfaltet" werden
				TreePath treePath = findTreePath((DefaultMutableTreeNode) bookmarkTree.getModel().getRoot(),
						bm);
				bookmarkTree.expandPath(treePath);

				// und sichtbar machen + anwaehlen
				bookmarkTree.scrollPathToVisible(treePath);
				bookmarkTree.getSelectionModel().setSelectionPath(treePath);
			}
		else
			{
				StringBuffer logDetail = new StringBuffer();
				logDetail.append("!!Die Bookmark <");
				logDetail.append(title);
				logDetail.append("> ist im PDF nicht oder falsch definiert!!");
				logDetail.append("\n   -->Bitte ändere den Eintrag im Propfile oder ergänze die Bookmark im PDF!");
				logger.warn(logDetail.toString());
			}
	}

	/**
	 * Liefert Divider Location vom SplitPane oder 0, falls Keines vorhanden.<br>
	 *
	 * @return int
	 */
	protected int getSplitDividerLocation()
	{
		if (splitPane != null)
			return splitPane.getDividerLocation();
		else
			return 0;
	}

	/**
	 * Stellt allenfalls herumstehende Ressourcen zurueck
	 */
	protected void releaseResources()
	{
		// Assumes getZoomBar already ran; the constructor always calls it.
		zoomBar.destruct();
		viewer.destruct();
	}

	/**
	 * expand rows
	 */
	public void expandAllBookmarks()
	{
		expandRows(bookmarkTree);
	}

	/**
	 * expand rows
	 */
	public void expandRows(JfwTree tree)
	{
		if (tree == null)
			return;

		for (int i = 0; i < tree.getRowCount(); i++)
			{
				tree.expandRow(i);
			}
	}

	/**
	 * createButton
	 *
	 * @param iconName
	 * @param actionResourceId
	 * @param altAction
	 */
	private ToolBarButton createButton(String iconName, String actionResourceId,
			AbstractAction altAction)
	{
		ToolBarButton btn = null;
		AbstractAction action = null;
		ImageIcon icon = null;

		URL url = ResourceLoader.getInstance().getResource(iconName);
		if (url != null)
			icon = new ImageIcon(url);

		if (altAction != null)
			{
				if (icon != null)
					altAction.putValue(Action.SMALL_ICON, icon);
				btn = new ToolBarButton(altAction);
			}
		else
			{
				btn = new ToolBarButton(icon);
			}

		btn.setToolTipText(Localization.getInstance().getText(actionResourceId));
		return btn;
	}

	/**
	 * Liefert die Zoombar
	 */
	private JfwComboBox getZoomBar()
	{
		if (zoomBar == null)
			{
				zoomBar = new ZoomComboBox(host, Localization.getInstance().getText("_tooltipZoom"));
			}

		return zoomBar;
	}

	/**
	 * Setzt den Zoomfaktor
	 *
	 * @param value
	 */
	public void updateZoomFit(double value)
	{
		// Usable width for the page: panel width minus the bookmark pane and 20 pixels for
		// scrollbar and borders; for example 1000 wide with the divider at 250 gives 730.
		double vw = getWidth();

		// Bei maximiertem Fenster ist die Breite falsch
		if (isMaximized())
			vw = Toolkit.getDefaultToolkit().getScreenSize().getWidth();

		// Scrollbar und Ränder des Panels berücksichtigen
		double vsw;
		if (splitPane != null)
			vsw = vw - splitPane.getDividerLocation() - 20.0;
		else
			vsw = vw - 20.0;

		// The value parameter is ignored; the zoom is always taken from the host.
		zoomBar.applyZoom(host.getZoom(), vsw, viewer, 20);
	}

	/**
	 * Getter Maximized
	 *
	 * @return the maximized
	 */
	private boolean isMaximized()
	{
		return maximized;
	}

	/**
	 * Setter Maximized
	 *
	 * @param maximized the maximized to set
	 */
	public void setMaximized(boolean maximized)
	{
		this.maximized = maximized;
	}

	/**
	 * gotoBookmarkPage
	 *
	 * @param bm
	 */
	private void gotoBookmarkPage(F bm)
	{
		// Wait...
		StringUtils.setWaitCursor(this, true);

		G dest = bm.B();
		// Only destinations of type H carry a page; any other kind leaves the current page
		// unchanged.
		if ((Object) dest instanceof H)
			{
				currentPage = ((H) (Object) dest).B().C();
				viewer.setPageRotation(currentPage);
			}

		// Wait off
		StringUtils.setWaitCursor(this, false);
	}

	/**
	 * scrollToBookmark
	 *
	 * @param bm
	 */
	private void scrollToBookmark(F bm)
	{
		// Wait...
		StringUtils.setWaitCursor(this, true);

		G dest = bm.B();
		if ((Object) dest instanceof H)
			{
				com.glance.pdf.render.D.E point = ((H) (Object) dest).B();

				PageFormat pf = viewer.getPageFormat(currentPage);

				// Seitenhoehe
				double ph = pf.getHeight();
				double pw = 0.0;

				// horizontal immer am linken Rand
				int x = 0;

				// vertikale Position der Bookmark
				int y = (int) nullToZero(point.F());

				// Verhaeltniss bestimmen
				double scale = viewer.getPageHeight() / ph;
				scale = scale * viewer.getZoomFactor();

				Point viewPos = new Point();
				viewPos.x = x;
				// Flips the y axis to top-down: with page height 842, bookmark y 742 and scale
				// 1.5, the view y is (742 - 842) * -1.5 = 150.
				viewPos.y = (int) ((y - ph) * -scale);

				// beim scrollrechnen kann eine negative zahl entstehen
				if (viewPos.y < 0)
					viewPos.y = 0;

				viewport.setViewPosition(viewPos);
				repaint();
			}

		// Wait off
		StringUtils.setWaitCursor(this, false);
	}

	/**
	 * nullToZero
	 *
	 * @param d
	 * @return double double
	 */
	private double nullToZero(Double d)
	{
		if (d == null)
			return 0.0;
		else
			return d.doubleValue();
	}

	/**
	 * Setzt eine neue Seite 0=first/go 1=next -1=pref 999=last
	 *
	 * @param page
	 */
	private void changePage(int page)
	{
		// 0 means "go to the first page": the page is reset and then 0 is added, so it stays at 0.
		if (page == 0)
			currentPage = 0;

		currentPage += page;

		if (currentPage < 0)
			currentPage = 0;

		// Clamps to the last page; with pageCount 0 this gives -1.
		if (currentPage >= pageCount)
			currentPage = pageCount - 1;

		viewer.setPageRotation(currentPage);
		// Each page change scrolls the view back to the top left.
		viewport.setViewPosition(new Point(0, 0));

		repaint();
	}

	/**
	 * find node "depth first"
	 *
	 * @param root
	 * @param obj
	 *
	 * @return TreePath
	 */
	private TreePath findTreePath(DefaultMutableTreeNode root, F obj)
	{
		DefaultMutableTreeNode node = null;
		TreePath path = null;

		// Depth-first search comparing bookmarks with equals; the root itself is never compared,
		// and the result is null if nothing matches.
		for (Enumeration e = root.children(); e.hasMoreElements(); /**/)
			{
				node = (DefaultMutableTreeNode) e.nextElement();
				if (((F) node.getUserObject()).equals(obj))
					{
						path = new TreePath(node.getPath());
						return path;
					}
				else
					{
						path = findTreePath(node, obj);
						if (path != null)
							return path;
					}
			}
		return null;
	}

	// --- Inner classes
	// -----------------------------------------------------------------------------------------------------------------------------------

	/**
	 * Baum für die Bookmarks
	 */
	public class BookmarkTree extends JfwTree
	{
		public BookmarkTree(DefaultMutableTreeNode node)
		{
			super(node);
			getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);

			// renderer für die bookmark
			setCellRenderer(new BookmarkCellRenderer());
		}
	}

	/**
	 * Setzt eine neue Seite 0=first/go 1=next -1=pref 999=last
	 */
	private class PageNavAction extends AbstractAction
	{
		private PdfHelpPanel panel;
		private int offset = 0;

		public PageNavAction(PdfHelpPanel panel, int offset)
		{
			this.panel = panel;
			this.offset = offset;
		}

		public void actionPerformed(ActionEvent e)
		{
			panel.changePage(offset);
			panel.repaint();
		}
	}

	/**
	 * Druck action
	 */
	class PrintAction extends AbstractAction
	{
		public PrintAction()
		{
		}

		/**
		 * Druck des PDFs
		 */
		public void actionPerformed(ActionEvent e)
		{
			// Druckjob starten
			PrinterJob job = PrinterJob.getPrinterJob();
			job.setPageable(pageable);

			// Druckattribute
			final PrintRequestAttributeSet attributes = new HashPrintRequestAttributeSet();
			attributes.add(new JobName(Localization.getInstance().getTitle(JfwApplication.thisApp.getMainFrame()),
					Localization.getInstance().getLocale()));
			attributes.add(new Copies(1));
			// Starts with the whole document selected; the upper bound covers any page count.
			attributes.add(new PageRanges(1, Integer.MAX_VALUE));
			attributes.add(MediaSizeName.ISO_A4);
			attributes.add(Sides.ONE_SIDED);

			// Druckdialog öffnen
			boolean printThis = false;
			// In restricted mode the native dialog without preset attributes is used.
			if (JfwApplication.isRestricted())
				{
					printThis = job.printDialog();
				}
			else
				{
					printThis = job.printDialog(attributes);
				}

			if (printThis)
				{
					// Seitenzähler öffnen
					final PrintStatusDialog dlg = new PrintStatusDialog(pageable, job,
							(Pageable) pageable);

					// und Druckjob in eigenem Thread starten
					Thread th = new Thread()
					{
						public void run()
						{
							try
								{
									// Runs off the event thread so the modal status dialog stays
									// responsive and its cancel can reach job.cancel.
									job.print(attributes);

									// Fenster wieder schließen
									((PrintStatusDialog) dlg).close();

									// und erfreuliche Meldung anzeigen
									Dialogs.showInfo(JfwApplication.thisApp.getMainFrame(), "_druckOK",
											new String[] { title });
								}
							catch (PrinterAbortException e)
								{
									((PrintStatusDialog) dlg).close();
									Dialogs.showInfo(JfwApplication.thisApp.getMainFrame(), "_druckAbbruch");
								}
							catch (PrinterException e)
								{
									((PrintStatusDialog) dlg).close();
									Dialogs.showError(JfwApplication.thisApp.getMainFrame(), "_druckProblem");
								}
						}
					};

					// Job starten, once the modal dialog is visible, so close always hides it
					dlg.addComponentListener(new ComponentAdapter()
					{
						public void componentShown(ComponentEvent e)
						{
							th.start();
						}
					});

					// und den Fortschritt anzeigen
					dlg.showDialog();
				}
		}

		/**
		 * PrintStatusDialog
		 */
		class PrintStatusDialog extends JfwDialog implements PropertyChangeListener
		{
			/**
			 * Druckjob Referenz
			 */
			private PrinterJob job;

			private LocalizedLabel statusLabel;
			private LocalizedLabel detailLabel;

			/**
			 * Konstruktor
			 */
			public PrintStatusDialog(PdfHelpPanel sheet, PrinterJob job, Pageable pageable)
			{
				super((JfwFrame) null,
						"_dlgDruckStatusTitel", true);

				// Nur mit "Abbruch" möglich
				setButtonMode(2);
				setResizable(false);

				// Druckjob merken
				this.job = job;

				// und listener anmelden
				PdfHelpPanel.this.pageable.addPropertyChangeListener(this);

				initLabels();
				layoutContent();
			}

			/**
			 * initLabels
			 */
			private void initLabels()
			{
				statusLabel = new LocalizedLabel("_druckStatusLaeuft");
				detailLabel = new LocalizedLabel("");
			}

			/**
			 * layoutContent
			 */
			private void layoutContent()
			{
				// Grösse definieren
				ContainerPanel helper = new ContainerPanel(new BorderLayout());
				helper.setPreferredSize(new Dimension(300, 50));

				// und die Labels anfügen
				helper.add(statusLabel, BorderLayout.NORTH);
				helper.add(detailLabel, BorderLayout.CENTER);

				// und in den MainPanel hängen
				getContentPane().add(helper, BorderLayout.CENTER);

				pack();
			}

			/**
			 * Beim Abbrechen des Dialogs
			 *
			 * @see ch.talterio.jfw.ui.JfwDialog#onCancel()
			 */
			public boolean onCancel()
			{
				// Kein Druckfortschritt mehr auswerten
				pageable.removePropertyChangeListener(this);

				statusLabel.setLocalizedText("");
				detailLabel.setText("_druckStatusAbbruch");
				getCancelButton().setEnabled(false);

				pack();

				// und Druckjob cancel
				job.cancel();

				// Returns false so the dialog stays open showing the cancel state; the print
				// thread closes it when printing ends.
				return false;
			}

			/**
			 * Zeigt den Hinweis an
			 *
			 * @param what
			 */
			private void showDetail(String what)
			{
				detailLabel.setLocalizedText(what);
				pack();
			}

			/**
			 * Vom Pageable wird bei jeder Seite der Event geworfen mit Infos...
			 *
			 * @see java.beans.PropertyChangeListener#propertyChange(java.beans.PropertyChangeEvent)
			 */
			public void propertyChange(PropertyChangeEvent evt)
			{
				showDetail((String) evt.getNewValue());
			}

		}
	}

	/**
	 * returns the number of pages that can be painted in this printable
	 *
	 */
	public int getNumberOfPages()
	{
		return pageCount;
	}

	/**
	 * Returns the <code>PageFormat</code> of the page specified by <code>pageIndex</code>,
	 * with the imageable area scaled by the print factor.
	 * 
	 * @param pageIndex the zero based index of the page
	 * @return the <code>PageFormat</code> for the specified page.
	 */
	public PageFormat getPageFormat(int pageIndex)
	{
		// Change Paper Format
		Paper p = viewer.getPageFormat(pageIndex).getPaper();
		Paper newp = new Paper();
		newp.setSize(p.getWidth(), p.getHeight());
		// Centers a smaller imageable area on the paper: with width 500 and scale 0.9 the area is
		// 450 wide, offset (500 - 450) / 2 = 25.
		newp.setImageableArea(
				(p.getImageableWidth() - (p.getImageableWidth() * printScale)) / 2.0,
				(p.getImageableHeight() - (p.getImageableHeight() * printScale)) / 2.0,
				p.getImageableWidth() * printScale,
				p.getImageableHeight() * printScale);

		// Construct it
		PageFormat ret = new PageFormat();
		ret.setOrientation(PageFormat.PORTRAIT);
		ret.setPaper(newp);
		return ret;
	}

	/**
	 * Returns the <code>Printable</code> instance responsible for rendering the page specified by
	 * <code>pageIndex</code>.
	 * 
	 * @param pageIndex the zero based index of the page whose <code>Printable</code> is being
	 *            requested
	 * @return an <code>Printable</code> for rendering the specified page.
	 * @see java.awt.print.Printable
	 */
	public Printable getPrintable(int pageIndex)
	{
		// The page index argument is ignored; the printable uses the pi passed to print.
		Printable printable = new Printable()
		{
			public int print(Graphics g, PageFormat pageFormat, int pi) throws PrinterException
			{
				// Signals the end of the document to the printing system.
				if (pi >= getNumberOfPages())
					{
						return NO_SUCH_PAGE;
					}

				// Translate Printing to avoid overlapping
				Graphics2D g2 = (Graphics2D) g;
				g2.translate(pageFormat.getImageableX(), pageFormat.getImageableY());
				// Scaling after translating keeps the scaled output inside the centered imageable
				// area from getPageFormat.
				g2.scale(printScale, printScale);

				// Feedback
				String param[] = { title, "" + (pi + 1), "" + pageCount };
				String msg = Localization.getInstance().format("_drucktSeite", param);
				PropertyChangeEvent event = new PropertyChangeEvent(this, "SEITE", "", msg);

				// Notifies the status dialog of progress; this runs on the print thread.
				PropertyChangeListener listeners[] = getPropertyChangeListeners();
				for (int i = 0; i < listeners.length; i++)
					{
						listeners[i].propertyChange(event);
					}

				// Print it
				viewer.getMainPrintable(pi).print(g, pageFormat, pi);
				return PAGE_EXISTS;
			}
		};

		return printable;
	}

	/**
	 * Merkt sich nach dem Zeichnen, dass die Komponente gezeichnet wurde.
	 *
	 * @see javax.swing.JComponent#paint(java.awt.Graphics)
	 */
	public void paint(Graphics g)
	{
		super.paint(g);
		// Marks that a first paint happened, which enables fit-to-width refits on resize.
		painted = true;
	}

	// --- Inner classes -----------------------------------------------------------------------------------------------------------------------------------

	/**
	 * Bookmarklistener
	 */
	private class BookmarkSelectionListener implements TreeSelectionListener
	{
		private PdfHelpPanel panel;

		public BookmarkSelectionListener(PdfHelpPanel panel)
		{
			this.panel = panel;
		}

		public void valueChanged(TreeSelectionEvent evt)
		{
			// abgefülltes inUseObject holen
			DefaultMutableTreeNode node = (DefaultMutableTreeNode) evt.getPath().getLastPathComponent();
			Object ob = node.getUserObject();
			// The root node holds a String title and is only repainted, not navigated.
			if (!(ob instanceof String))
				{
					F bm = (F) ob;

					// zur richtigen Anzeigeseite gehen (Bookmark in einem PDF befinden sich evtl.
					// nicht auf der gleichen Seite!)
					panel.gotoBookmarkPage(bm);
					panel.scrollToBookmark(bm);
				}
			panel.repaint();
		}
	}
}
