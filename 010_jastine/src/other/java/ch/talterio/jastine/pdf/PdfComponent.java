package ch.talterio.jastine.pdf;

import ch.talterio.jfw.Application;
import ch.talterio.jfw.Destructible;
import ch.talterio.jfw.cache.Cache;

import com.glance.pdf.render.F.C;
import com.glance.pdf.render.F.X;
import com.glance.pdf.render.F.i;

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
import java.util.Arrays;

import javax.swing.JComponent;
import javax.swing.border.LineBorder;

import org.apache.log4j.Logger;

/**
 * This class shows a PDF-Document.
 */
public class PdfComponent extends JComponent implements Destructible
{
	private static final Logger	log								= Logger.getLogger("jastine.gui.JstPdfComponent");

	public static final double	DPI_SCALE							= 1.3;

	private static final double	MIN_ZOOM							= 0.1;

	private static boolean			libraryInitialized			= false;
	private C								document						= null;
	protected Pageable				pageable;
	protected int						pageIndex					= 0;
	protected double					zoom							= -1;
	private static double			lastZoom						= -1;

	private static final Cache	imageCache					= new Cache((long)((Runtime.getRuntime().maxMemory() * 0.35)), 1, 3);
	private BufferedImage			image;

	private boolean					drawBackground				= true;
	private boolean					useCache						= true;
	private static boolean			globalCacheEnabled	= true;
	private static final boolean	supportsImageCache	= true;
	private static final boolean	enableFlag						= true;
	private static boolean			cacheDocuments				= true;
	private static final Cache	documentCache				= new Cache(15, 1, 3);
	private Object							source						= null;

	public PdfComponent()
	{
		setFocusable(false);
		initLibrary();
		setBorder(new LineBorder(Color.black));
	}

	public PdfComponent(String sFilePath)
	{
		this();
		openPath(sFilePath);
	}

	public PdfComponent(File file)
	{
		this();
		openFile(file);
	}

	public PdfComponent(URL url)
	{
		this();
		openUrl(url);
	}

	public PdfComponent(String sFilePath, double zoom, boolean drawBackground, boolean useCache)
	{
		this();
		openPath(sFilePath);
		setZoom(zoom);
		this.drawBackground = drawBackground;
		this.useCache = useCache;
	}

	public PdfComponent(File file, double zoom, boolean drawBackground, boolean useCache)
	{
		this();
		openFile(file);
		setZoom(zoom);
		this.drawBackground = drawBackground;
		this.useCache = useCache;
	}

	public PdfComponent(URL url, double zoom, boolean drawBackground, boolean useCache)
	{
		this();
		openUrl(url);
		setZoom(zoom);
		this.drawBackground = drawBackground;
		this.useCache = useCache;
	}

	public static void setGlobalCacheEnabled(boolean bSet)
	{
		globalCacheEnabled = bSet;
		if (!globalCacheEnabled)
		{
			imageCache.clear();
		}
	}

	public static void setCacheDocuments(boolean bSet)
	{
		cacheDocuments = bSet;
	}

	/**
	 * Renders the current page into the buffered image.<br>
	 * Called by updateSize().
	 */
	public void createPageImage(int innerWidth, int innerHeight, PageFormat pageFormat)
	{
		try
		{
			// if the image exists and is not registered by the CacheEntry => remove from memory.
			if (image != null && (null == imageCache.findEntry(image)))
			{
				image.flush();
				image = null;
			}

			// check if the zoom factor did change
			if (getZoom() != lastZoom)
			{
				lastZoom = getZoom();
				// ok. just delete all cached images.
				imageCache.clear();
			}

			// check if the requestet image does exist in the cache
			BufferedImage cachedImage = null;
			if (useCache && globalCacheEnabled)
			{
				// The cache key is the source object together with the page index.
				cachedImage = (BufferedImage) imageCache.get(Arrays.asList(source, Integer.valueOf(pageIndex)));
			}

			if (cachedImage == null)
			{
				// the image does not exist or cache deactivated. paint it.

				try
				{
					// create an buffered image with or without aplha canal
					if ((null != Application.instance) && (null != Application.instance.getMainWindow()))
					{
						image = Application.instance.getMainWindow().getGraphicsConfiguration().createCompatibleImage(innerWidth, innerHeight,
								drawBackground ? Transparency.OPAQUE : Transparency.TRANSLUCENT);
					}
					else
					{
						image = new BufferedImage(innerWidth, innerHeight, BufferedImage.TYPE_INT_ARGB);
					}
				}
				catch (OutOfMemoryError ooeNoGc)
				{
					// The indexed fallback has no alpha, so it is only used when an opaque white
					// background is painted anyway; a translucent request rethrows.
					if (!drawBackground)
					{
						throw ooeNoGc;
					}
					// somehow there is little else we can do but use a smaller image type...
					image = new BufferedImage(innerWidth, innerHeight, BufferedImage.TYPE_BYTE_INDEXED);
				}

				// this will cause graphics to render the pdf
				Graphics2D g = (Graphics2D) image.getGraphics();
				// The scale is applied before the background and the page are drawn, so both are
				// given in unscaled page units.
				g.scale(zoom * DPI_SCALE, zoom * DPI_SCALE);
				Printable printable = pageable.getPrintable(pageIndex);
				if (drawBackground)
				{
					fillBackground(g, pageFormat);
				}
				printable.print(g, pageFormat, 0);
				g.dispose();

				// save the result in the cache if enabled
				if (useCache && globalCacheEnabled)
				{
					// Size estimate in bytes: bits per pixel times pixel count plus 1000 bits of
					// overhead, shifted right by 3 to turn bits into bytes. Example: 800x600 at 32
					// bits gives (1000 + 15360000) >> 3 = 1920125. The product is int arithmetic
					// before the long add, so very large images can overflow it.
					long imageSizeInBytes = (1000L + (image.getWidth() * image.getHeight() * image.getColorModel().getPixelSize())) >> 3;
					imageCache.put(Arrays.asList(source, Integer.valueOf(pageIndex)), image, imageSizeInBytes);
				}
			}
			else
			{
				// the image is in the cache, use it.
				image = cachedImage;
			}
		}
		catch (PrinterException pe)
		{
			log.error("Exception occurred in createPdfAsImage()", pe);
		}
		catch (IndexOutOfBoundsException iobe)
		{
			log.error("Exception occurred in createPdfAsImage()", iobe);
		}
		catch (OutOfMemoryError omx)
		{
			// On out of memory the image is dropped and the whole cache emptied; paintComponent
			// then falls back to printing straight into the screen graphics.
			log.error("Out of Memory occurred in createPdfAsImage(). Trying to free some memory.", omx);
			image = null;
			// free some memory
			imageCache.clear();
		}
	}

	public boolean openPath(String sFilePath)
	{
		return loadSource(new File(sFilePath));
	}

	public boolean openFile(File file)
	{
		return loadSource(file);
	}

	public boolean openUrl(URL url)
	{
		return loadSource(url);
	}

	private boolean loadSource(Object src)
	{
		if (src != null)
		{
			// The previous document is closed before the cache lookup, so a failed load leaves
			// this component with no document at all.
			releaseDocument();
			C localDocument = (C) documentCache.get(src);
			if (localDocument == null)
			{
				Object aPassword = null;
				try
				{
					X incomingStream;
					if (src instanceof File)
					{
						incomingStream = new X((File) src);
					}
					else if (src instanceof URL)
					{
						incomingStream = new X((URL) src);
					}
					else
					{
						return false;
					}

					localDocument = createDocument(incomingStream);

					// Documents are cached by source object, so a second component opening the
					// same File or URL shares the same document instance.
					documentCache.put(src, localDocument);
				}
				catch (IOException e)
				{
					return false;
				}

			}
			document = localDocument;
			source = src;
			pageable = document;
			updateSize();
		}
		else
		{
			return false;
		}
		return true;
	}

	public void releaseDocument()
	{
		// close the file of the current document
		if (null != document && documentCache.get(source) != document)
		{
			try
			{
				// A document still held in documentCache may be shared by other components,
				// so only documents outside the cache have their file closed.
				document.A().E().getSafeFile().close();
			}
			catch (IOException e)
			{
			}
		}

		document = null;
		pageable = null;

		if (image != null)
		{
			image.flush();
			image = null;
		}
	}

	public void destruct()
	{
		releaseDocument();
	}

	protected void finalize() throws Throwable
	{
		releaseDocument();
	}

	public void setPage(int pageIndex)
	{
		try
		{
			// this is called as a validation we have a page to show
			pageable.getPrintable(pageIndex);

			// if there's no exception, take the new index and show that page.
			this.pageIndex = pageIndex;
			updateSize();
		}
		catch (IndexOutOfBoundsException ioobe)
		{
			// no such page, keep the current one
		}
	}

	public void setZoom(double zoom)
	{
		// Any value below 0.1, including negative ones, is clamped to 0.1, so once set the zoom is
		// never again the "unset" value -1.
		this.zoom = Math.max(MIN_ZOOM, zoom);
		// by chang zoom factor, we have to update the size as well
		updateSize();
	}

	public double getZoom()
	{
		return zoom;
	}

	/**
	 * Updates the preferred size to the current page and zoom factor and renders the page image
	 * if the component is showing.
	 */
	public void updateSize()
	{
		if (document == null)
		{
			return;
		}

		// The negative "unset" zoom only sizes the component and renders nothing; the image is
		// built only when zoom is positive and the component is showing, because no graphics
		// configuration exists before that.
		if (getZoom() > 0)
		{
			// zoom factor > 0, take it for the component
			PageFormat page = document.getPageFormat(pageIndex);
			int innerWidth = (int) (page.getWidth() * zoom * DPI_SCALE);
			int innerHeight = (int) (page.getHeight() * zoom * DPI_SCALE);
			setPreferredSize(new Dimension(innerWidth, innerHeight));

			// by having a showing component, we are able to create a
			// buffered image
			if (isShowing())
			{
				createPageImage(innerWidth, innerHeight, page);
			}
			revalidate();
		}
		else
		{
			// no zoom factor set, use the unscaled size of the current page format
			PageFormat page = document.getPageFormat(pageIndex);
			int innerWidth = (int) (page.getWidth() * DPI_SCALE);
			int innerHeight = (int) (page.getHeight() * DPI_SCALE);
			setPreferredSize(new Dimension(innerWidth, innerHeight));
		}

	}

	public int getPageWidth()
	{
		return (int) (document.getPageFormat(pageIndex).getWidth() * DPI_SCALE);
	}

	public int getPageHeight()
	{
		return (int) (document.getPageFormat(pageIndex).getHeight() * DPI_SCALE);
	}

	/**
	 * Launch the lib.
	 */
	private static void initLibrary()
	{
		// Not synchronized; the library init is guarded only by a plain static flag.
		if (!libraryInitialized)
		{
			i.A();
			libraryInitialized = true;
		}
	}

	protected void fillBackground(Graphics g, PageFormat pageFormat)
	{
		g.setColor(Color.white);
		g.fillRect(0, 0, (int) pageFormat.getWidth(), (int) pageFormat.getHeight());
	}

	public void paintComponent(Graphics g)
	{
		super.paintComponent(g);

		// show the page at the current zooming level.
		if (getZoom() > 0 && pageable != null)
		{
			boolean fallBackPaint = true;

			// the page image is only created while the component is showing
			if (isShowing() && image == null)
			{
				updateSize();
			}

			if (null != image)
			{
				// first attempt, use the image cache to 1 to 1
				// draw
				try
				{
					g.drawImage(image, 0, 0, image.getWidth(), image.getHeight(), this);
					fallBackPaint = false; // it worked!
				}
				catch (OutOfMemoryError oome)
				{
					// no chance to get a graphic...
					//
					// ...try to draw the image in stripes
					try
					{
						// Drawing in 64 pixel stripes keeps each drawImage call small when a
						// full-size draw runs out of memory.
						final int pieceHeight = 64;
						int lastY = 0;
						for (int yPiece = pieceHeight; lastY < image.getHeight(); lastY = yPiece, yPiece += pieceHeight)
						{
							g.drawImage(image, 0, lastY, image.getWidth(), yPiece, 0, lastY, image.getWidth(), yPiece, null);
						}
						fallBackPaint = false; // Hooray!
					}
					catch (OutOfMemoryError oome2)
					{
						// big damage
						image.flush();
						image = null;
					}
				}
			}

			if (fallBackPaint)
			{
				// fallback or creation mode: we must print a page of the PDF.
				try
				{
					Graphics2D g2 = (Graphics2D) g;
					// Scaling the passed Graphics changes it for the rest of this paint call.
					g2.scale(zoom * DPI_SCALE, zoom * DPI_SCALE);
					Printable printable = pageable.getPrintable(pageIndex);
					PageFormat page = document.getPageFormat(pageIndex);
					if (drawBackground)
					{
						fillBackground(g2, page);
					}
					printable.print(g2, page, 0);
				}
				catch (PrinterException pe)
				{
					log.error("Exception occurred in paintComponent()", pe);
				}
				catch (IndexOutOfBoundsException iobe)
				{
					log.error("Exception occurred in paintComponent()", iobe);
				}
			}
		}

	}

	/**
	 * @return the preferred size
	 */
	public Dimension getMinimumSize()
	{
		return getPreferredSize();
	}

	/**
	 * @return the preferred size
	 */
	public Dimension getMaximumSize()
	{
		return getPreferredSize();
	}

	public C getDocument()
	{
		return document;
	}

	public URL getSourceUrl()
	{
		if (source instanceof URL)
		{
			return (URL) source;
		}
		else
		{
			// TODO may return a File-Object as an URL
			return null;
		}
	}

	public static void preloadUrl(URL file)
	{
		initLibrary();
		try
		{
			// Preloaded documents land in the same cache that loadSource reads, keyed by the URL.
			C localDocument = createDocument(new X(file, X.D));
			documentCache.put(file, localDocument);

		}
		catch (Exception e)
		{
			throw new RuntimeException(e);
		}
	}

	/**
	 * Create a PDF document.<br>
	 * Considers Workarounds
	 *
	 * @param incomingStream
	 * @return The document
	 */
	private static C createDocument(X incomingStream)
	{
		// Use specific settings...
		if (Application.isRestrictedEnvironment() && Application.isDocumentCachingRestricted())
		{
			// ...to disable document caching.
			return new C(incomingStream, false);
		}
		else
		{
			// ...to use document caching.
			return new C(incomingStream, cacheDocuments);
		}
	}

}
