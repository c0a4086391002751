/*
 * Shows one page of a PDF document at a zoom level and keeps a cached rendering of that page.
 * Loading a File or URL closes the previous document and stores the new one as both pdfDocument
 * and pageable. It then calls updateSize, which fixes the preferred size at page size × zoom ×
 * SCALE_FACTOR and renders the page into pageImage. paintComponent draws that image, or prints the
 * page straight onto the screen graphics when no image exists or drawing it runs out of memory.
 * closeDocument, also reached through destruct and finalize, releases the file and the cached
 * image.
 */
package ch.talterio.jastine.gui;

import ch.talterio.jfw.Destructible;
import ch.talterio.jfw.JfwApplication;

import com.glance.pdf.render.D.E;
import com.glance.pdf.render.D.F;
import com.glance.pdf.render.D.G;
import com.glance.pdf.render.F.C;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Transparency;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Pageable;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.Iterator;

import javax.swing.JComponent;
import javax.swing.border.LineBorder;

import org.apache.log4j.Logger;

/**
 * Component that displays one page of a PDF document.
 *
 */
public class JstPdfComponent extends javax.swing.JComponent implements Destructible
{
	private static final Logger logger=Logger.getLogger("jastine.gui.JstPdfComponent");
	/** Scale factor for all pages. */
	public static final double SCALE_FACTOR = 1.3;
	/**
	 * Lower bound applied by setZoom, so any zoom below 0.1 passed there, including zero or
	 * negative values, becomes 0.1.
	 */
	private static final double MIN_ZOOM    = 0.1;

	/**
	 * Shared by all instances, so the library setup in initPdfLibrary runs only once.
	 */
	protected static boolean pdfLibInitialized = false;

	private C pdfDocument = null;

	protected Pageable   pageable;
	protected int        pageIndex  = 0;
	/**
	 * Starts at -1.0. While it is not positive, updateSize only sets a preferred size and
	 * paintComponent draws nothing. Constructors without a zoom argument leave it so until setZoom
	 * is called.
	 */
	protected double     zoom       = -1.0;
	protected static double lastZoom = -1.0;
	/**
	 * Cached rendering of the current page at the current zoom; null when nothing is rendered or
	 * memory ran out.
	 */
	protected BufferedImage pageImage;
	/**
	 * When true, the image is opaque and gets a white background before the page is printed into
	 * it. When false, the image keeps transparency and no background is painted.
	 */
	protected boolean useCompatibleImage = true;
	/**
	 * Passed to each newly created document, unless the application runs in both restricted and
	 * low-memory mode.
	 */
	protected static boolean defaultCache = true;

	/** The File or URL of the last loaded document. */
	protected Object source = null;

	public JstPdfComponent()
	{
		setFocusable(false);
		initPdfLibrary();
		setBorder(new LineBorder(Color.black));
	}

	public JstPdfComponent(final String pdfFile)
	{
		this();
		loadFromPath( pdfFile );
	}

	public JstPdfComponent(final File fd)
	{
		this();
		loadFile( fd );
	}

	public JstPdfComponent(final URL pdfFile)
	{
		this();
		loadUrl( pdfFile );
	}

	public JstPdfComponent(final String pdfFile, double zoom, boolean useCompatibleImage)
	{
		this();
		loadFromPath( pdfFile );
		setZoom( zoom );

		this.useCompatibleImage = useCompatibleImage;
	}

	public JstPdfComponent(final File fd, double zoom, boolean useCompatibleImage)
	{
		this();
		loadFile( fd );
		setZoom( zoom );

		this.useCompatibleImage = useCompatibleImage;
	}

	public JstPdfComponent(final URL url, double zoom, boolean useCompatibleImage)
	{
		this();
		loadUrl( url );
		setZoom( zoom );

		this.useCompatibleImage = useCompatibleImage;
	}

	public static synchronized void setDefaultCache( boolean isCaching )
	{
		defaultCache = isCaching;
	}

	/**
	 * Render the page to an image and cache that image.
	 */
	public void renderPageImage( int width, int height, PageFormat pf )
	{
		try
		{
			// The old image is flushed first, so its memory can be reclaimed before the new one is
			// allocated.
			if (pageImage != null)
			{
				pageImage.flush();
				pageImage = null;
			}

			if (getZoom() != lastZoom)
			{
				lastZoom = getZoom();
			}

			try {
				// With a main frame, the image matches that frame's graphics configuration;
				// without one, a plain ARGB image is used.
				if (null != JfwApplication.thisApp &&
				    null != JfwApplication.thisApp.getMainFrame()) {
					pageImage = JfwApplication.thisApp
						.getMainFrame().getGraphicsConfiguration()
						.createCompatibleImage(width, height,
							useCompatibleImage? Transparency.OPAQUE : Transparency.TRANSLUCENT );
				} else {
					pageImage = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
				}
			} catch (OutOfMemoryError e) {
				// On running out of memory, an opaque image is retried as an indexed image. A
				// translucent one is not retried; the error goes to the outer handler, which
				// leaves pageImage null.
				if (!useCompatibleImage) {
					throw e;
				}
				pageImage = new BufferedImage(width, height, BufferedImage.TYPE_BYTE_INDEXED);
			}

			Graphics2D g2d = (Graphics2D) pageImage.getGraphics();
			// The scale maps page units to image pixels. A page format 600 wide at zoom 1.0 fills
			// 600 × 1.0 × 1.3 = 780 pixels, the width updateSize allocated.
			g2d.scale  (zoom * SCALE_FACTOR, zoom * SCALE_FACTOR);

			Printable prnbl = pageable.getPrintable(pageIndex);
			if( useCompatibleImage ) {
				// Don't paint white background if our image has ALPHA set
				paintBackground( g2d, pf );
			}
			prnbl.print(g2d, pf, pageIndex);

			g2d.dispose();
		}
		catch(java.awt.print.PrinterException print)
		{
			logger.error("Exception occurred in createPdfAsImage()",print);
		}
		catch(IndexOutOfBoundsException indexOfBounds)
		{
			logger.error("Exception occurred in createPdfAsImage()",indexOfBounds);
		}
		catch(OutOfMemoryError out_error)
		{
			// Leaves the page without a cached image, so paintComponent falls back to printing
			// directly.
			logger.error("Out of Memory occurred in createPdfAsImage(). Trying to free some memory.",out_error);

			pageImage = null;

			System.gc();
		}
	}


	/**
	 * Load the document from a given file.
	 * @param pdfFile (complete path and filename)
	 */
	public boolean loadFromPath( final String pdfFile )
	{
		return load(new File(pdfFile));
	}

	/**
	 * Load the document from a given file.
	 * @param pdfFile the file to load
	 */
	public boolean loadFile( final File pdfFile )
	{
		return load(pdfFile);
	}

	/**
	 * Load the document from a given URL.
	 * @param pdfFile the URL to load
	 */
	public boolean loadUrl( final URL pdfFile )
	{
		return load(pdfFile);
	}

	/**
	 * load the document from a given File or URL.
	 * @param pdfData
	 * @return true if document was loaded correctly
	 */
	boolean load(Object pdfData)
	{
		if (pdfData != null)
		{
			// Loading the same File or URL again does nothing and returns false, keeping the
			// current page, zoom and image.
			if (pdfData.equals(source))
			{
				// document is already loaded
				return false;
			}

			// The previous document is closed before the new one is opened. On a read error or an
			// unsupported source type, the component is left with no document.
			closeDocument();

			Object in = null;
			try
			{
				if (pdfData instanceof File)
				{
					in = new com.glance.pdf.render.F.X((File) pdfData);
				}
				else if (pdfData instanceof URL)
				{
					in = new com.glance.pdf.render.F.X((URL) pdfData);
				}
				else
				{
					return false;
				}

				pdfDocument = createPdfDocument((com.glance.pdf.render.F.X) in);
			}
			catch (IOException io_e)
			{
				logger.error("Cannot load PDF-File "+pdfData, io_e);
				return false;
			}

			// source is set only after the document was created, so a failed load does not block a
			// later retry with the same source.
			source = pdfData; // signal new document
			pageable = pdfDocument;
			updateSize();
		}
		else
		{
			return false;
		}
		return true;
	}

	/**
	 * Must be called to free resources.
	 */
	public void closeDocument()
	{
		if( null != this.pdfDocument) {
			try {
				// A failure while closing is ignored; the references below are cleared regardless.
				this.pdfDocument.A().E().getSafeFile().close();
			}
			catch (IOException io_e)
			{}
		}
		this.pdfDocument=null;

		pageable = null;
		source = null;
		if (pageImage != null)
		{
			pageImage.flush();
			pageImage = null;
		}
	}

	/* (non-Javadoc)
	 * @see Destructible#destruct()
	 */
	@Override
	public void destruct()
	{
		closeDocument();
	}

	@Override
	protected void finalize()
		throws Throwable
	{
		closeDocument();
	}

	public void setPage(int pageNum)
	{
		try
		{
			// Asking for the printable checks the page index. An index out of range throws before
			// pageIndex changes, so the current page stays.
			pageable.getPrintable(pageNum);
			pageIndex = pageNum;
			updateSize();
		}
		catch (IndexOutOfBoundsException e)
		{
			// nada
		}
	}

	public void setZoom(double zoomFactor)
	{
		zoom = Math.max(MIN_ZOOM, zoomFactor);
		updateSize();
	}

	public double getZoom()
	{
		return zoom;
	}

	public void updateSize()
	{
		if (pageable == null)
		{
			return;
		}
		if (getZoom() > 0.0)
		{
			final PageFormat pf = getPageFormat(pageIndex);

			// Sizes are truncated to whole pixels. For example, a height of 842 at zoom 0.5 gives
			// (int)(842 × 0.5 × 1.3) = (int)547.3 = 547.
			int width  = (int) (pf.getWidth() * zoom * SCALE_FACTOR);
			int height = (int) (pf.getHeight() * zoom * SCALE_FACTOR);

			setPreferredSize(new Dimension(width, height));

			// Reached from load, setPage and setZoom, so each of those costs a full page rendering
			// while the zoom is positive.
			renderPageImage( width, height, pf );

			revalidate();
		}
		else
		{
			// Without a positive zoom, only the unzoomed page size times SCALE_FACTOR is reported
			// and no image is rendered.
			final PageFormat pf = pdfDocument.getPageFormat(pageIndex);

			int width  = (int) (pf.getWidth() * SCALE_FACTOR);
			int height = (int) (pf.getHeight() * SCALE_FACTOR);

			setPreferredSize(new Dimension(width, height));
		}
	}

	public int getPageWidth()
	{
		return (int) (getPageFormat(pageIndex).getWidth() * SCALE_FACTOR);
	}

	public int getPageHeight()
	{
		return (int) (getPageFormat(pageIndex).getHeight() * SCALE_FACTOR);
	}

	private static synchronized void initPdfLibrary()
	{
		if (!pdfLibInitialized)
		{
			com.glance.pdf.render.F.i.A();
			pdfLibInitialized = true;
		}
	}

	protected void paintBackground( final Graphics g, final PageFormat pf )
	{
		g.setColor( Color.white );
		g.fillRect( 0, 0, (int) pf.getWidth(), (int) pf.getHeight() );
	}

	@Override
	public void paintComponent(final Graphics g)
	{
		super.paintComponent(g);

		if (getZoom() > 0.0 && pageable != null)
		{
			boolean retry = true;

			// An image that is missing while the component is shown is rendered now, before
			// drawing.
			if (isShowing() && (pageImage == null))
			{
				updateSize();
			}

			if (pageImage != null)
			{
				try
				{
					g.drawImage(pageImage, 0, 0, pageImage.getWidth(), pageImage.getHeight(), this);
					retry = false;
				}
				catch (OutOfMemoryError e)
				{
					// draw the cached image in stripes of 64 pixels
					try
					{
						// Copies each band of 64 rows to the same position, a smaller draw per
						// call than the whole image.
						for (int i = 0; i < pageImage.getHeight(); i += 64)
						{
							g.drawImage(pageImage, 0, i, pageImage.getWidth(), i + 64, 0, i, pageImage.getWidth(), i + 64, null);
						}
						retry = false;
					}
					catch (OutOfMemoryError ex)
					{
						// If the bands fail too, the cache is dropped and the page is printed
						// directly below.
						pageImage.flush();
						pageImage = null;
					}
				}
			}

			// retry stays true when there is no cached image or when both image draws failed.
			if (retry)    // if paint with image failed paint with page-creation
			{
				try
				{
					final Graphics2D g2d = (Graphics2D) g;
					// The same scale as in renderPageImage, applied to the screen graphics itself.
					g2d.scale(zoom * SCALE_FACTOR, zoom * SCALE_FACTOR);

					final Printable prnbl = pageable.getPrintable(pageIndex);

					PageFormat pf = pdfDocument.getPageFormat(pageIndex);
					if( useCompatibleImage ) {
						// Don't paint white background if our image has ALPHA set
						paintBackground( g2d, pf );
					}
					prnbl.print(g2d, pf, 0);
				}
				catch (PrinterException print)
				{
					logger.error("Exception occurred in paintComponent()",print);
				}
				catch (IndexOutOfBoundsException indexOfBounds)
				{
					logger.error("Exception occurred in paintComponent()",indexOfBounds);
				}
			}
		}
	}

	@Override
	public Dimension getMinimumSize()
	{
		// Minimum and maximum both equal the preferred size, so layouts keep the page at its
		// zoomed size.
		return getPreferredSize();
	}

	@Override
	public Dimension getMaximumSize()
	{
		return getPreferredSize();
	}

	public Printable getPrintable(int pageIndex)
	{
		return pageable.getPrintable(pageIndex);
	}

	public PageFormat getPageFormat(int pageIndex)
	{
		return pageable.getPageFormat(pageIndex);
	}

	public int getPageCount()
	{
		// no pages while no document could be loaded
		return pageable == null ? 0 : pageable.getNumberOfPages();
	}

	/**
	 * Get the URL of the document loaded. If another source (e.g. File) was used <code>null</code> is returned.
	 */
	public URL getUrl()
	{
		if (source instanceof URL)
		{
			return (URL)source;
		}
		else
		{
			return null;
		}
	}

	static private C createPdfDocument( final com.glance.pdf.render.F.X  data)
	{
		// In restricted and low-memory mode, the document is created with false instead of the
		// defaultCache setting.
		if (JfwApplication.isRestrictedMode() && JfwApplication.isLowMemoryMode())
		{
			return new C(data, false);
		}
		else
		{
			return  new C(data, defaultCache);
		}
	}

	public C getPdfDocument() {
		return pdfDocument;
	}
	
	public OutlineNode getBookmarks(String rootName)
	{
		Bookmark root=null;
		try
		{
			com.glance.pdf.render.D.J bookmarkList=this.getPdfDocument().A().A();
			// A null bookmark list is logged and yields null, as a read error does. Otherwise the
			// returned root carries the whole tree under rootName.
			if(bookmarkList==null)
			{
				logger.error("Cannot read Bookmarklist.");
				return null;
			}
			root=new Bookmark(rootName);
			addBookmarks(bookmarkList, root);
		}
		catch (com.glance.pdf.render.D.C e)
		{
			logger.error("Cannot read Bookmarklist.", e);
			return null;
		}
		return root;
	}//getBookmarks
	
	private void addBookmarks(com.glance.pdf.render.D.J bookmarkList, Bookmark parent)
	{   
		Iterator bookmarkItarator=null;
		try
		{
			// A NullPointerException while obtaining the iterator is logged and leaves parent
			// without children from this list.
			bookmarkItarator=bookmarkList.A();
		}
		catch (NullPointerException e)
		{
			logger.error("Cannot iterate over Bookmarklist",e);
			return;
		}
		
		while(bookmarkItarator.hasNext())
		{
			F bookmark=(F) bookmarkItarator.next();
			Bookmark newBookmark=new Bookmark();
			newBookmark.setTitle(bookmark.F());
			G action=bookmark.B();
			// Only entries whose action is of type D.H get a page and destination; the others keep
			// just their title.
			if((Object) action instanceof com.glance.pdf.render.D.H)
			{
				com.glance.pdf.render.D.H goTo=(com.glance.pdf.render.D.H)(Object) action;
				E dest=goTo.B();
				if(dest!=null)
				{
					newBookmark.setPage(dest.C());
					Double pageNumber=dest.F();
					if(pageNumber!=null)
					{
						// The destination value is truncated to an int, so 3.9 becomes 3.
						int page=pageNumber.intValue();
						newBookmark.setDestination(page);
					}
				}
			}//if goto
			parent.addChild(newBookmark);
			//now look if there are children
			com.glance.pdf.render.D.J children=bookmark.G();
			// Children are added depth first: each bookmark's subtree is complete before its next
			// sibling is added.
			if(children!=null)
			{
				addBookmarks(children, newBookmark);
			}
						
		}//while iterate
		
	}//addBookmarks
	
	/** Has no effect. */
	public static synchronized void setLegacyFlag(boolean tryToLoadWithLegacyLib)
	{
	}

	/** Has no effect. */
	public static void legacyLoad(URL url) 
	{
	}
}//JstPdfComponent
