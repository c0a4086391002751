/*
 * Shows a PDF help document in a scrollable page view with first/previous/next/last buttons, a
 * zoom box, print and open-in-reader buttons, and, when the PDF outline has children, a topic tree
 * in a split pane. Tree selections and showTopic map an OutlineNode to a page and a vertical
 * offset, which set pageIndex and the viewport position; the toolbar actions change pageIndex
 * through movePage, and updateNavigation turns it into the page label and button states. The panel
 * is its own Pageable: PrintAction hands it to a PrinterJob, which asks getPageFormat and
 * getPrintable per page, and each printed page fires a property change that the status dialog
 * shows. The zoom field affects only printing, while the on-screen zoom comes from the zoom box
 * and is recomputed on resize once the panel has been painted.
 */
package ch.talterio.jastine.help.pdf;

import ch.talterio.jastine.gui.OutlineNode;
import ch.talterio.jastine.gui.PageHost;
import ch.talterio.jastine.gui.PdfDocument;
import ch.talterio.jastine.gui.ZoomComboBox;
import ch.talterio.jastine.pub.JstPubPdfReader;
import ch.talterio.jfw.JfwApplication;
import ch.talterio.jfw.gui.ContainerPanel;
import ch.talterio.jfw.gui.JfwTree;
import ch.talterio.jfw.components.IconButton;
import ch.talterio.jfw.widgets.JfwTextField;
import ch.talterio.jfw.ui.JfwFrame;
import ch.talterio.jfw.ui.JfwDialog;
import ch.talterio.jfw.widgets.LocalizedLabel;
import ch.talterio.jfw.gui.ScrollPane;
import ch.talterio.jfw.components.JfwToolBar;
import ch.talterio.jfw.gui.LimitedDocument;
import ch.talterio.jfw.Dialogs;
import ch.talterio.jfw.Localization;
import ch.talterio.jfw.ResourceLoader;
import ch.talterio.jfw.util.BusyCursor;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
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
import javax.swing.JTextField;
import javax.swing.JViewport;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import org.apache.log4j.Logger;

/**
 * The Pageable methods report pageCount pages and take each page's format and rendering from the
 * PdfDocument, so the panel itself can be handed to a PrinterJob.
 */
public class PdfHelpPanel extends ContainerPanel implements Pageable
{
	static final Logger logger = Logger.getLogger( "jastine.gui.help.extended.JstPdfHelpPanelExt" );

	/**
	 * Set by the first paint; the resize listener recomputes the auto zoom only once this is true,
	 * so resizes during construction and early layout don't trigger it.
	 */
	private boolean		 					painted = false;
	private JSplitPane 						splitPane = null;
	private PdfDocument 						document = null;
	private JViewport							viewport = null;
	private HelpTree							helpTree = null;
	private OutlineNode						rootTopic = null;
	private ZoomComboBox 					zoomPanel = null;
	JfwToolBar								toolbar = null;
	JfwTextField							pageLabel = null;
	/**
	 * One-based page shown in the label and used as the print-current-page range; updateNavigation
	 * derives it from pageIndex.
	 */
	private int								currentPage = 1;
	/**
	 * Zero-based page passed to document.showPage; changed by movePage and gotoTopicPage.
	 */
	private int								pageIndex = 0;
	private int								pageCount = 0;
	/**
	 * Always this panel; the print action and status dialog use it as the Pageable and as the
	 * source of page-progress property events.
	 */
	private PdfHelpPanel 						pageable = null;
	private PageHost							application = null;
	private String							title = null;
	private URL								url = null;
	/**
	 * Print scale set by setZoom; read only by getPageFormat and the Printable, never by the
	 * screen view.
	 */
	private double							zoom = 1.0;

	/**
	 * Counts live panels: incremented in the constructor, decremented in finalize, and used only
	 * in the debug log.
	 */
	private static int 						instanceCount = 0;

	/**
	 * When true, updateZoom takes the screen width instead of this panel's width as the available
	 * width.
	 */
	private boolean fullWidth = false;
	
	
	public PdfHelpPanel( PageHost application, String title, URL url, final int dividerLocation )
	{
		// Delegates with the single-page print button enabled.
		this( application, title, url, dividerLocation, true );
	}


	public PdfHelpPanel( PageHost application, String title, URL url, final int dividerLocation, boolean useToolbarPrintPage )
	{
		instanceCount++;
		logger.debug( "************ Erzeuge JstPdfHelpPanelExt " + instanceCount );

		this.pageable = this;
		this.application = application;
		this.title = title;
		this.url = url;

		// create document
		document = new PdfDocument( url );
		// pageCount bounds movePage, updateNavigation and printing; it is read once here and not
		// refreshed.
		pageCount = document.getInfo().getPageCount();
		
		ScrollPane scrollPane = new ScrollPane( document );
		scrollPane.getVerticalScrollBar().setUnitIncrement( 50 );
		scrollPane.getHorizontalScrollBar().setUnitIncrement( 50 );
		// The listener reads zoomPanel directly; that works because getZoomPanel creates it
		// further down in this constructor, before the panel can be painted and so before the
		// painted guard lets the call through.
		scrollPane.addComponentListener( new ComponentAdapter()
		{
			public void componentResized( ComponentEvent e )
			{
				if( zoomPanel.isAutoZoom() && painted )
					PdfHelpPanel.this.updateZoom( 0.0 );
			}
		} );
		viewport = scrollPane.getViewport();

		// The label is capped at 12 characters; only updateNavigation writes it, and the user
		// cannot edit it.
		pageLabel = new JfwTextField( new LimitedDocument( 12 ) );
		pageLabel.setHorizontalAlignment( JTextField.CENTER );
		pageLabel.setEditable( false );

		toolbar = new JfwToolBar();
		toolbar.setOpaque( true );
		toolbar.setFloatable( false );
		// The order of these adds fixes the component indices that updateNavigation uses: 0 first,
		// 1 previous, 2 page label, 3 next, 4 last; inserting a component here shifts them.
		// PageAction 0 jumps to the first page, and 999 reaches the last page only through
		// movePage's clamping.
		toolbar.add( createButton( "firstX.gif", "_toolbarAnfang", new PageAction( this, 0 ) ) );
		toolbar.add( createButton( "prevX.gif", "_toolbarZurueck", new PageAction( this, -1 ) ) );
		toolbar.add( pageLabel );
		toolbar.add( createButton( "nextX.gif", "_toolbarWeiter", new PageAction( this, 1 ) ) );
		toolbar.add( createButton( "lastX.gif", "_toolbarEnde", new PageAction( this, 999 ) ) );

		ContainerPanel pTool = new ContainerPanel();
		pTool.setLayout( new FlowLayout() );
		pTool.add( toolbar );

		ContainerPanel pCenter = new ContainerPanel();
		pCenter.setLayout( new BorderLayout() );
		pCenter.add( scrollPane, BorderLayout.CENTER );
		pCenter.add( pTool, BorderLayout.SOUTH );

		// create help tree
		rootTopic = document.getInfo().getOutline( title );
		
		final JfwToolBar topbar = new JfwToolBar();
		if (!JfwApplication.isMac()) {
            topbar.add( createButton( "print.gif", "_tooltipDrucken", new PrintAction( false ) ) );
            topbar.addSeparator();
            // This flag controls only the single-page print button, and neither print button is
            // added on macOS.
            if (useToolbarPrintPage) {
                topbar.add( createButton( "printSeite.gif", "_tooltipDruckenSeite", new PrintAction( true ) ) );
                topbar.addSeparator();
            }
        }
		topbar.add( createButton( "pdf_icon_24.png", "_tooltipPDFReader", new OpenPdfAction( url ) ) );
		topbar.addSeparator();
		topbar.add( getZoomPanel() );
			// Capping the maximum at the preferred size keeps the toolbar layout from stretching
			// the zoom box.
			getZoomPanel().setMaximumSize( getZoomPanel().getPreferredSize() );

		setLayout( new BorderLayout() );
		add( topbar, BorderLayout.NORTH );

		// Only a non-empty outline creates helpTree and splitPane; otherwise both stay null, which
		// showTopic, expandAll, updateZoom and getDividerLocation check for.
		if( rootTopic != null && rootTopic.hasChildren() )
		{
			DefaultMutableTreeNode root = new DefaultMutableTreeNode( rootTopic );
			helpTree = new HelpTree( root );
			helpTree.addTreeSelectionListener( new TreeSelectionHandler( this ) );
			addTreeNodes( helpTree, rootTopic, root );

			ScrollPane leftScroll = new ScrollPane( helpTree );
			splitPane = new JSplitPane( JSplitPane.HORIZONTAL_SPLIT, leftScroll, pCenter );
			splitPane.setOneTouchExpandable( true );
			splitPane.setDividerLocation( dividerLocation );
			add( splitPane, BorderLayout.CENTER );
		}
		else
		{
			add( pCenter, BorderLayout.CENTER );
		}

		// Needs the toolbar and pageLabel built above. With pageCount 0 the label stays empty and
		// all four buttons are disabled, because currentPage 1 is both <= 1 and >= 0.
		updateNavigation();
	}


	/**
	 * Affects only printing; the screen view is zoomed through the zoom box.
	 */
	public void setZoom( double zoom )
	{
		this.zoom = zoom;
	}


	/**
	 * Copies the OutlineNode hierarchy depth-first into DefaultMutableTreeNodes, each holding its
	 * OutlineNode as user object, which findTreePath and the selection handler read back.
	 */
	private void addTreeNodes( JfwTree tree, OutlineNode topic, DefaultMutableTreeNode parent )
	{
		for( Iterator it = topic.children(); it.hasNext(); )
		{
			DefaultMutableTreeNode node = null;
			OutlineNode child = (OutlineNode)it.next();

			node = new DefaultMutableTreeNode( child );
			parent.add( node );

			addTreeNodes( tree, child, node );
		}
	}


	/**
	 * Depth-first, pre-order search that returns the first descendant whose title equals the given
	 * one exactly; the parent itself is never compared. Returns null when nothing matches,
	 * including for a null title, since equals(null) is false.
	 */
	private OutlineNode findTopic( OutlineNode parent, String title )
	{
		if( parent != null && parent.hasChildren() )
		{
			for( Iterator it = parent.children(); it.hasNext(); )
			{
				OutlineNode child = (OutlineNode)it.next();

				if( child.getTitle().equals( title ) )
				{
					return child;
				}
				else
				{
					child = findTopic( child, title );
					if( child != null )
						return child;
				}
			}
		}
		return null;
	}


	/**
	 * Falls back to the first child of the root when no title matches, or to the root itself when
	 * it has no children. The tree calls below run only when helpTree exists, which is only true
	 * when the outline has children. A PDF whose outline is missing or unreadable shows no topic.
	 */
	public void showTopic( String topic )
	{
		if( rootTopic == null )
			return;
		OutlineNode node = findTopic(rootTopic, topic);
		if( node == null ) {
			node=rootTopic;
			if(node.hasChildren()) {
				node=( OutlineNode )node.children().next();
			}
		}

		// gotoTopicPage sets pageIndex and shows the page, then scrollToTopic moves the viewport
		// within it.
		gotoTopicPage( node );
		scrollToTopic( node );

		if( helpTree != null )
		{
			TreePath selPath = findTreePath( (DefaultMutableTreeNode)helpTree.getModel().getRoot(), node );
			helpTree.expandPath( selPath );
			helpTree.scrollPathToVisible( selPath );
			// Changing the selection notifies TreeSelectionHandler, which shows and scrolls to the
			// same topic again and is where updateNavigation runs on this path; if the topic was
			// already selected, no event fires.
			helpTree.getSelectionModel().setSelectionPath( selPath );
		}
	}


	/**
	 * Returns 0 when there is no tree and so no split pane.
	 */
	protected int getDividerLocation()
	{
		if( splitPane != null)
			return splitPane.getDividerLocation();
		else
			return 0;
	}


	/**
	 * Navigation, zoom and printing use these three objects, so call this only when the panel is
	 * being discarded.
	 */
	protected void releaseResources()
	{
		pageLabel.destruct();
		zoomPanel.destruct();
		document.destruct();
	}


	public void expandTree() {
		expandAll(helpTree);
	}


	public void expandAll(JfwTree tree) {
		if( tree == null )
			return;

		// getRowCount is re-read on each pass; expanding a row inserts its children as rows below
		// it, so a single forward loop opens every level.
		for( int i = 0; i < tree.getRowCount(); i++ )
			tree.expandRow( i );
	}


	/**
	 * Create a button with only a SmallIcon.
	 *
	 * @param name	Name of the picture in the resources
	 */
	private IconButton createButton( String name, String toolName, AbstractAction action )
	{
		// A missing image resource gives a button without an icon. With an action, the icon goes
		// into the action's SMALL_ICON and the button takes it from there; the tooltip is the
		// localized text for toolName.
		IconButton b = null;
		ImageIcon i = null;

		URL ui = ResourceLoader.getInstance().getResource( name );
		if( ui != null )
			i = new ImageIcon( ui );

		if( action != null )
		{
			if( i != null )
				action.putValue( AbstractAction.SMALL_ICON, i );

			b = new IconButton( action );
		}
		else
		{
			b = new IconButton( i );
		}
		
		b.setToolTipText( Localization.getInstance().getString( toolName ) );

		return b;
	}


	public ZoomComboBox getZoomPanel()
	{
		// Created lazily; the constructor calls this, so the box exists from then on.
		if( zoomPanel == null )
		{
			zoomPanel = new ZoomComboBox( application, Localization.getInstance().getString( "_tooltipZoom" ) );
		}
		
		return zoomPanel;
	}


	public void updateZoom( double factor) {

		// Example of the available width: a 1000 pixel panel with the divider at 250 leaves 1000 -
		// 250 - 20 = 730 for the page, and without a tree it is 980; the zoom box combines that
		// width with the application's zoom setting.
		double width	= this.getWidth();
		if(isFullWidth()) {
			Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
            width = screenSize.getWidth();
		}
		double tsrWidth	= 0.0;
		if(splitPane!=null) {
			tsrWidth = width - splitPane.getDividerLocation() - 20;
		} else {
			tsrWidth = width - 20;
		}

		zoomPanel.applyZoom( application.getZoom(), tsrWidth, document, 20 );
	}


    private boolean isFullWidth() {
        return fullWidth;
    }


    public void setFullWidth(final boolean value) {
        this.fullWidth = value;
    }


	/**
	 * Update the cursor-buttons
	 */
	private void updateNavigation()
	{
		// A pageIndex at or past pageCount leaves currentPage and the label unchanged. Example
		// with 10 pages: pageIndex 4 gives currentPage 5 and enables all four buttons, while
		// pageIndex 9 gives 10 and disables next and last.
		if( pageIndex < pageCount )
		{
			currentPage = pageIndex + 1;
			pageLabel.setText( currentPage + " " +
						Localization.getInstance().getString("_von") + " " + pageCount );
		}

		if( currentPage <= 1 )
		{
			toolbar.getComponent( 0 ).setEnabled( false );	// First
			toolbar.getComponent( 1 ).setEnabled( false );	// Prev
		}
		else
		{
			toolbar.getComponent( 0 ).setEnabled( true );
			toolbar.getComponent( 1 ).setEnabled( true );
		}

		if( currentPage >= pageCount )
		{
			toolbar.getComponent( 3 ).setEnabled( false );	// Next
			toolbar.getComponent( 4 ).setEnabled( false );	// Last
		}
		else
		{
			toolbar.getComponent( 3 ).setEnabled( true );
			toolbar.getComponent( 4 ).setEnabled( true );
		}
	}


	/**
	 * Goto the page specified with the topic
	 *
	 * @param topic Topic object with the information
	 */
	private void gotoTopicPage( OutlineNode topic )
	{
		BusyCursor.set( this, true );

		// The outline's page number becomes pageIndex directly, so it must use the same numbering
		// as document.showPage.
		pageIndex = topic.getPage();
		document.showPage( topic.getPage() );

		BusyCursor.set( this, false );
	}


	private void scrollToTopic( OutlineNode topic )
	{
		BusyCursor.set( this, true );

		// The offset is counted up from the bottom of the page, hence pageheight_ - yoffs_, and an
		// offset of 0 goes to the top of the view. Example: page height 800, offset 700, page
		// width 600 and scale 1.0 give scaler 0.75 and y = (800 - 700) * 0.75 = 75. Offsets above
		// the page height would give a negative y, which is clamped to 0, and xleft_ keeps the
		// view at the left edge.
		double pageheight_ = document.getPage( topic.getPage() ).getHeight();
		double scaler_ = 0.0;
		int	   xleft_ = 0;
		int	   yoffs_ = topic.getOffset();

		if( yoffs_ == 0 )
		{
			viewport.setViewPosition( new Point( 0, 0 ) );
		}
		else
		{
			// convert the topic's offset on the page into view coordinates
			scaler_ = document.getPageWidth() / pageheight_ * document.getScale();

			Point pt = new Point();

			pt.x = xleft_;
			pt.y = (int)( ( pageheight_ - yoffs_ ) * scaler_ );
			if( pt.y < 0 )
				pt.y = 0;

			viewport.setViewPosition( pt );
		}

		repaint();

		BusyCursor.set( this, false );
	}


	private void movePage( int dir )
	{
		// A dir of 0 means the first page, not staying put; other values are relative steps.
		// Example with 10 pages: 999 from index 3 gives 1002, above pageCount, so it becomes 9,
		// the last page; -1 from index 0 becomes 0.
		if( dir == 0 )
			pageIndex = 0;
		else
			pageIndex = pageIndex + dir;

		if( pageIndex < 0 )
			pageIndex = 0;

		if( pageIndex > pageCount )
			pageIndex = pageCount - 1;

		document.showPage( pageIndex );

		// Every page change scrolls back to the top-left corner.
		viewport.setViewPosition( new Point( 0, 0 ) );

		// repaint right page
		updateNavigation();
		repaint();
	}


	/**
	 * Depth-first search over the Swing tree that compares each node's OutlineNode user object
	 * with equals and returns the path from the root to the first match, or null.
	 */
	private TreePath findTreePath( DefaultMutableTreeNode parent, OutlineNode node )
	{
		if( parent != null && ((OutlineNode)parent.getUserObject()).equals( node ) )
			return new TreePath( parent.getPath() );

		Enumeration enumeration = parent.children();
		while( enumeration.hasMoreElements() )
		{
			DefaultMutableTreeNode subnode = (DefaultMutableTreeNode)enumeration.nextElement();
			TreePath path = findTreePath( subnode, node );
			if( path != null )
				return path;
		}
		return null;
	}


	/* (non-Javadoc)
	 * @see java.awt.print.Pageable#getNumberOfPages()
	 */
	public int getNumberOfPages()
	{
		return pageCount;
	}


	/**
	 * Builds a new PageFormat from the PDF page's paper: full paper size, portrait, and an
	 * imageable area scaled by zoom and offset by half the shrinkage. Example: imageable 500 x 700
	 * with zoom 0.8 gives a 400 x 560 area at (50, 70), while zoom 1.0 keeps the size at (0, 0).
	 */
	public PageFormat getPageFormat( int pageIndex )
	{
		PageFormat fmt = new PageFormat();
		Paper pprPage = document.getPage( pageIndex ).getPaper();
		Paper pprCopy = new Paper();

		pprCopy.setSize( pprPage.getWidth(), pprPage.getHeight() );
		pprCopy.setImageableArea
		(
			( pprPage.getImageableWidth() - pprPage.getImageableWidth() * zoom ) / 2.0,
			( pprPage.getImageableHeight() - pprPage.getImageableHeight() * zoom ) / 2.0,
			pprPage.getImageableWidth() * zoom,
			pprPage.getImageableHeight() * zoom
		);

		fmt.setOrientation( PageFormat.PORTRAIT );
		fmt.setPaper( pprCopy );

		return fmt;
	}


	/**
	 * The returned Printable renders whichever page the print system passes in and answers
	 * NO_SUCH_PAGE from pageCount on, which ends the job.
	 */
	public Printable getPrintable( int pageIndex )
	{
		return new Printable()
		{
			/* (non-Javadoc)
			 * @see java.awt.print.Printable#print(java.awt.Graphics, java.awt.print.PageFormat, int)
			 */
			public int print
			(
				Graphics	graphics,
				PageFormat	fmt,
				int			page
			)
			throws PrinterException
			{
				if( page >= getNumberOfPages() )
					return NO_SUCH_PAGE;

				java.awt.Graphics2D g2d = (java.awt.Graphics2D)graphics;

				// move to imageable area and zoom
				g2d.translate( fmt.getImageableX(), fmt.getImageableY() );
				// Moving to the imageable area and scaling before the document draws prints the
				// page at the same zoom used in getPageFormat.
				g2d.scale( zoom, zoom );

				// get message and send it
				String msg = Localization.getInstance().format( "_drucktSeite", new String[]{ title, ( page + 1 ) + "", pageCount + "" } );
				// Each page fires a SEITE property change carrying the localized progress text;
				// PrintStatusDialog registers on this panel and displays it. The event is sent on
				// the thread that runs the print job.
				PropertyChangeEvent evt = new PropertyChangeEvent( this, "SEITE", "", msg );
				PropertyChangeListener[] Listeners = PdfHelpPanel.this.getPropertyChangeListeners();
				for( int i = 0; i < Listeners.length; i++ )
					Listeners[i].propertyChange( evt );

				document.getPrintable( page ).print( graphics, fmt, page );

				return PAGE_EXISTS;
			}
		};
	}





	/**
	 * Returns a new print action bound to this panel, the kind the top toolbar uses; true limits
	 * printing to currentPage.
	 */
	public PrintAction createPrintAction(final boolean onlyCurrentPage) {
		return new PrintAction(onlyCurrentPage);
	}


	/**
	 * Opens the URL this panel was built with in an external PDF reader.
	 */
	public OpenPdfAction createOpenPdfAction() {
		return new OpenPdfAction(this.url);
	}


	// Support classes -----------------------------------------------------------------------------
	public class HelpTree extends JfwTree
	{
		/**
		 * Single selection means TreeSelectionHandler works on one topic at a time; the renderer
		 * takes fixed resource icons for leaves and for open and closed folders.
		 */
		public HelpTree( DefaultMutableTreeNode root )
		{
			super( root );
			getSelectionModel().setSelectionMode( TreeSelectionModel.SINGLE_TREE_SELECTION );

			DefaultTreeCellRenderer r = new DefaultTreeCellRenderer();
			r.setLeafIcon( new ImageIcon( ResourceLoader.getInstance().getResource( "help.gif" ) ) );
			r.setClosedIcon( new ImageIcon( ResourceLoader.getInstance().getResource( "closed.gif" ) ) );
			r.setOpenIcon( new ImageIcon( ResourceLoader.getInstance().getResource( "open.gif" ) ) );
			setCellRenderer( r );
		}
	}


	/**
	 * Holds the movePage argument: 0 first, -1 previous, 1 next, 999 last through clamping.
	 */
	private class PageAction extends AbstractAction
	{
		private PdfHelpPanel pPdfReader = null;
		private int page = 0;


		public PageAction( PdfHelpPanel pdfReader, int val )
		{
			super();
			pPdfReader = pdfReader;
			page = val;
		}


		public void actionPerformed( ActionEvent e )
		{
			pPdfReader.movePage( page );
			pPdfReader.repaint();
		}
	}


	/**
	 * Prints this panel as a Pageable with one copy, A4 and one side, covering either all pages or
	 * only currentPage. On macOS the native dialog is shown without these attributes, though print
	 * still receives them.
	 */
	class PrintAction extends AbstractAction {

		public boolean currentPageOnly = false;


		public PrintAction(final boolean currentPageOnly) {
			this.currentPageOnly = currentPageOnly;
		}


		public void actionPerformed(final ActionEvent e) {
			// Start of printing
			PrinterJob printJob = PrinterJob.getPrinterJob();
			printJob.setPageable( pageable );
			PrintRequestAttributeSet atr = new HashPrintRequestAttributeSet();
			atr.add(new JobName(Localization.getInstance().getWindowTitle(JfwApplication.thisApp.getMainFrame()), Localization.getInstance().getLocale()));
			atr.add( new Copies( 1 ) );
			if( currentPageOnly )
				atr.add( new PageRanges( currentPage ) );
			else
				atr.add( new PageRanges( 1, Integer.MAX_VALUE ) );
			atr.add( MediaSizeName.ISO_A4 );
			atr.add( Sides.ONE_SIDED );

			boolean ok = false;
			if (JfwApplication.isMac()) {
				ok = printJob.printDialog();
			} else {
				ok = printJob.printDialog( atr );
			}

			if(ok) {
				final PrintStatusDialog statusDialog = new PrintStatusDialog(PdfHelpPanel.this, printJob, pageable);
				
				// Printing runs on its own thread because the status dialog below is modal and
				// blocks this thread until it is closed. The thread starts only once the dialog is
				// shown, so its close always hides it.
				final Thread printThread = new Thread() {
					public void run() {
						try {
							// Each outcome closes the dialog before showing its message: success,
							// abort after a cancel, or any other printer error.
							printJob.print( atr );
							statusDialog.close();
							Dialogs.showMessageBox( JfwApplication.thisApp.getMainFrame(), "_druckOK", new String[] { title } );
						}
						catch( PrinterAbortException e ) {
							statusDialog.close();
							Dialogs.showMessageBox( JfwApplication.thisApp.getMainFrame(), "_druckAbbruch" );
						}
						catch( java.awt.print.PrinterException e ) {
							statusDialog.close();
							Dialogs.showErrorBox( JfwApplication.thisApp.getMainFrame(), "_druckProblem" );
						}
					}
				};
				statusDialog.addComponentListener(new ComponentAdapter() {
					public void componentShown(ComponentEvent e) {
						printThread.start();
					}
				});
				
				statusDialog.showDialog();
			}
		}
		
		
		
		/**
		 * Status window with only a cancel button; it listens to the panel's property changes and
		 * shows each page's progress text below the fixed running message.
		 */
		class PrintStatusDialog extends JfwDialog implements PropertyChangeListener {
			
			private PrinterJob printJob;
			private LocalizedLabel messageLabel;
			private LocalizedLabel statusLabel;
			
			public PrintStatusDialog(PdfHelpPanel helpPanel, PrinterJob printJob, Pageable aPageable) {
				super((JfwFrame)null, "_dlgDruckStatusTitel", true);
				setButtons( CANCEL );
				setResizable( false );
				
				this.printJob = printJob;
				// Registers on the panel, which fires one property change per printed page.
				helpPanel.pageable.addPropertyChangeListener(this);
				
				initLabels();
				layoutContent();
			}


			private void initLabels() {
				messageLabel = new LocalizedLabel("_druckStatusLaeuft");
				statusLabel = new LocalizedLabel("");
			}


			private void layoutContent() {
				ContainerPanel content = new ContainerPanel(new BorderLayout());
				content.setPreferredSize(new Dimension(300,50));
				content.add(messageLabel, BorderLayout.NORTH);
				content.add(statusLabel, BorderLayout.CENTER);
				getContentPane().add(content, BorderLayout.CENTER);
				pack();
			}


			/**
			 * Stops listening first so later page messages don't overwrite the abort text,
			 * disables itself so it can't be pressed twice, then cancels the job; print then
			 * throws PrinterAbortException on the print thread, which closes the dialog.
			 */
			public boolean onCancel() {
				pageable.removePropertyChangeListener(this);
				messageLabel.setPlainText( "" );
				statusLabel.setText("_druckStatusAbbruch");
				getCancelButton().setEnabled(false);
				pack();
				printJob.cancel();
				
				return false;
			}


			private void setStatusMessage(String message) {
				statusLabel.setPlainText(message);
				// pack resizes the dialog to fit the new text.
				pack();
			}


			public void propertyChange(PropertyChangeEvent evt) {
				// The new value is the message built in the Printable.
				setStatusMessage((String) evt.getNewValue());
			}
		}
	}


	private class OpenPdfAction extends AbstractAction
	{
		private URL pdfUrl = null;


		public OpenPdfAction( URL pdfUrl )
		{
			super();
			this.pdfUrl = pdfUrl;
		}


		public void actionPerformed( ActionEvent e )
		{
			JstPubPdfReader reader = new JstPubPdfReader();
			reader.openUrl( pdfUrl, true );
		}
	}


	private class TreeSelectionHandler implements TreeSelectionListener
	{
		private PdfHelpPanel pPdfReader = null;


		public TreeSelectionHandler( PdfHelpPanel pdfReader )
		{
			pPdfReader = pdfReader;
		}


		/**
		 * Shows and scrolls to the selected OutlineNode, then refreshes the page label and buttons
		 * from the new pageIndex.
		 */
		public void valueChanged( TreeSelectionEvent e )
		{
			DefaultMutableTreeNode node =
				(DefaultMutableTreeNode)e.getPath().getLastPathComponent();

			Object object = node.getUserObject();
			if( !( object instanceof String ) )
			{
				OutlineNode topic = (OutlineNode)object;
				pPdfReader.gotoTopicPage( topic );
				pPdfReader.scrollToTopic( topic );
			}
			updateNavigation();
			pPdfReader.repaint();
		}
	}


	public void paint( Graphics g ) {
		super.paint( g );
		// Marks the first paint, which enables auto zoom on resize.
		painted = true;
	}


	public void finalize() {
		// Runs when the collector finalizes the panel, lowering the count shown in the debug log.
		instanceCount--;
		logger.debug( "************ Zerstöre JstPdfHelpPanelExt " + instanceCount );
	}


	
	
}
