/*
 * Shows one page of a PDF as a Swing component. A file or URL is opened through the PDF library
 * and kept as the current document, which is also exposed as a Pageable. Each paint draws the
 * current page from an off-screen image, and that image is re-rendered only when component size,
 * device scale, zoom or page index change. Preferred size is the page format times zoom times the
 * scale factor, so setZoom and setPage recalculate it. close releases the image and the document's
 * file, and it runs on destruct, finalize and each new load. Bookmarks are copied from the loaded
 * document into a BookmarkNode tree.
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
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Pageable;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.Iterator;

import javax.swing.BorderFactory;
import javax.swing.JComponent;

import org.apache.log4j.Logger;

public class JstPdfComponent extends JComponent implements Destructible {
  private static final Logger LOG = Logger.getLogger("jastine.gui.JstPdfComponent");
  /**
   * Multiplied with zoom onto page-format sizes; the size and render code use the literal 1.3
   * rather than this constant, so all of them must change together.
   */
  public static final double SCALE_FACTOR = 1.3d;
  /**
   * Lower bound for setZoom: setZoom(0) or a negative value gives 0.1, so after any setZoom call
   * the zoom is positive.
   */
  private static final double MIN_ZOOM = 0.1d;
  protected static boolean librariesInitialized = false;
  private C document = null;
  protected Pageable pageable;
  protected int pageIndex = 0;
  /**
   * Stays -1 until setZoom is called. While zoom is not positive, paintComponent draws nothing and
   * updateSize sizes the component at zoom 1.
   */
  protected double zoom = -1.0d;
  protected static double defaultZoom = -1.0d;
  protected boolean clearBackground = true;
  /**
   * Passed into document creation unless the application is a restricted client.
   */
  protected static boolean cachePages = true;
  /**
   * Lets loadSource skip a reload of an equal source, and gives getURL its value.
   */
  protected Object loadedSource = null;

  protected BufferedImage pageImage;

  /**
   * The cached fields record what pageImage was rendered for; paintComponent compares them on each
   * paint to decide whether to re-render.
   */
  protected int cachedWidth;
  protected int cachedHeight;
  protected double cachedScale;
  protected double cachedZoom;
  protected int cachedPageIndex;
  /**
   * Set by setPage and setZoom to force a re-render even when the other cache keys still match.
   */
  protected boolean imageDirty = true;

  public JstPdfComponent() {
    setFocusable(false);
    initLibrary();
    // One-pixel grey line on the bottom and right edges only.
    setBorder(BorderFactory.createMatteBorder(0, 0, 1, 1, new Color(90, 90, 90)));
  }

  public JstPdfComponent(String paramString) {
    this();
    load(paramString);
  }

  public JstPdfComponent(File paramFile) {
    this();
    load(paramFile);
  }

  public JstPdfComponent(URL paramURL) {
    this();
    load(paramURL);
  }

  /**
   * load already sized the component with the default zoom; setZoom then recomputes the size with
   * the given zoom.
   */
  public JstPdfComponent(String paramString, double paramDouble, boolean paramBoolean) {
    this();
    load(paramString);
    setZoom(paramDouble);
    this.clearBackground = paramBoolean;
  }

  public JstPdfComponent(File paramFile, double paramDouble, boolean paramBoolean) {
    this();
    load(paramFile);
    setZoom(paramDouble);
    this.clearBackground = paramBoolean;
  }

  public JstPdfComponent(URL paramURL, double paramDouble, boolean paramBoolean) {
    this();
    load(paramURL);
    setZoom(paramDouble);
    this.clearBackground = paramBoolean;
  }

  public static synchronized void setLegacyCache(boolean paramBoolean)
  {
  }

  public static synchronized void setCachePages(boolean paramBoolean)
  {
    cachePages = paramBoolean;
  }

  /**
   * The string is taken as a file path.
   */
  public boolean load(String paramString) {
    return loadSource(new File(paramString));
  }

  public boolean load(File paramFile) {
    return loadSource(paramFile);
  }

  public boolean load(URL paramURL) {
    return loadSource(paramURL);
  }

  /**
   * Returns false for null, for a source equal to the one already loaded, for a type other than
   * File or URL, or on IOException. close runs before the type check, so an unsupported type still
   * unloads the current document.
   */
  boolean loadSource(Object paramObject)
  {
    if (null != paramObject) {
      if (paramObject.equals(this.loadedSource)) {
        return false;
      }
      close();

      com.glance.pdf.render.F.X localObject = null;
      try {
        if ((paramObject instanceof File))
          localObject = new com.glance.pdf.render.F.X((File)paramObject);
        else if ((paramObject instanceof URL))
          localObject = new com.glance.pdf.render.F.X((URL)paramObject);
        else {
          return false;
        }
        this.document = createDocument(localObject);
      } catch (IOException localIOException) {
        LOG.error("Cannot load PDF-File " + paramObject, localIOException);
        return false;
      }

      // The source, pageable and size are updated only after the document was created without an
      // exception.
      this.loadedSource = paramObject;
      this.pageable = this.document;

      updateSize();
      return true;
    }
    return false;
  }

  /**
   * Resets document, pageable, source and image; pageIndex and zoom are kept, so a newly loaded
   * document starts at the previous page index.
   */
  public void close() {
    if (null != this.pageImage) {
      this.pageImage.flush();
      this.pageImage = null;
    }

    if (null != this.document)
      try {
        // An IOException while closing the file is ignored, and the fields below are cleared
        // either way.
        this.document.A().E().getSafeFile().close();
      }
      catch (IOException localIOException)
      {
      }
    this.document = null;
    this.pageable = null;
    this.loadedSource = null;
  }

  public void destruct()
  {
    close();
  }

  protected void finalize()
    throws Throwable
  {
    close();
  }

  public void setPage(int paramInt) {
    try {
      // Fetching the printable serves as a bounds probe: an out-of-range index throws, and the
      // catch leaves the current page unchanged. A document must already be loaded.
      this.pageable.getPrintable(paramInt);
      this.pageIndex = paramInt;
      this.imageDirty = true;
      updateSize();
    } catch (IndexOutOfBoundsException localIndexOutOfBoundsException) {
    }
  }

  public void setZoom(double paramDouble) {
    this.zoom = Math.max(MIN_ZOOM, paramDouble);
    this.imageDirty = true;
    updateSize();
  }

  public double getZoom() {
    return this.zoom;
  }

  public void updateSize()
  {
    if (this.pageable == null) {
      return;
    }
    // For example, a 595 by 842 point page at zoom 1.0 gives 595 × 1.0 × 1.3 = 773 and 842 × 1.3 =
    // 1094 pixels after truncation.
    if (getZoom() > 0.0D) {
        PageFormat localPageFormat = getPageFormat(this.pageIndex);
        int i = (int)(localPageFormat.getWidth() * this.zoom * 1.3d);
        int j = (int)(localPageFormat.getHeight() * this.zoom * 1.3d);
        setPreferredSize(new Dimension(i, j));
        revalidate();
    } else {
        PageFormat localObject = this.document.getPageFormat(this.pageIndex);
        int j = (int)(localObject.getWidth() * 1.3d);
        int k = (int)(localObject.getHeight() * 1.3d);
        setPreferredSize(new Dimension(j, k));
        revalidate();
    }
  }

  public int getPageWidth() {
      return (int)(getPageFormat(this.pageIndex).getWidth() * 1.3d);
  }

  public int getPageHeight() {
    return (int)(getPageFormat(this.pageIndex).getHeight() * 1.3d);
  }

  /**
   * Static and synchronized, so concurrent constructors run the library init only once, guarded by
   * the flag.
   */
  private static synchronized void initLibrary() {
    if (!librariesInitialized) {
      com.glance.pdf.render.F.i.A();
      librariesInitialized = true;
    }
  }

  /**
   * Called after the zoom scale is applied, so the fill uses page-format units and covers exactly
   * the page area.
   */
  protected void paintBackground(Graphics paramGraphics,PageFormat paramPageFormat) {
    paramGraphics.setColor(Color.white);

    paramGraphics.fillRect(0, 0, (int)paramPageFormat.getWidth(), (int)paramPageFormat.getHeight());
  }

  public void paintComponent(Graphics paramGraphics)
  {
    super.paintComponent(paramGraphics);
    // Nothing is drawn when zoom is not positive or no document is loaded.
    if ((getZoom() > 0.0D) && (this.pageable != null)) {
      try {
        Object localObject = paramGraphics;
        Graphics2D localGraphics2D = (Graphics2D)localObject;

        double d = 1.0D;
        try {
          AffineTransform localAffineTransform = localGraphics2D.getTransform();
          // The device transform's X scale, for example 2.0 on a high-density screen; zero or an
          // exception falls back to 1.
          d = localAffineTransform.getScaleX();
          if (d == 0.0D) {
            d = 1.0D;
          }
        } catch (Exception localException1) {
          d = 1.0D;
        }

        int i = getWidth();
        int j = getHeight();

        // the page is rendered into an image that is only rebuilt when size, scale, zoom or page change
        if ((this.pageImage == null) || (i != this.cachedWidth) || (j != this.cachedHeight) || (d != this.cachedScale) || (this.cachedZoom != this.zoom) || (this.cachedPageIndex != this.pageIndex) || (this.imageDirty))
        {
          if (this.pageImage != null) {
            this.pageImage.flush();
            this.pageImage = null;
          }

          // The image is sized in device pixels: a 773 by 1094 component at scale 2.0 gets a 1546
          // by 2188 image. It is then drawn back into 773 by 1094, so the page stays sharp.
          int k = (int)Math.ceil(i * d);
          int m = (int)Math.ceil(j * d);
          this.pageImage = new BufferedImage(k, m, 2);

          renderPage(d, i, j);

          this.cachedWidth = i;
          this.cachedHeight = j;
          this.cachedScale = d;
          this.cachedZoom = this.zoom;
          this.cachedPageIndex = this.pageIndex;
          this.imageDirty = false;
        }

        localGraphics2D.drawImage(this.pageImage, 0, 0, i, j, null);
      } catch (Exception localException2) {
        // Any failure in rendering or drawing is logged and the paint ends without the page.
        LOG.error("Exception occurred in paintComponent()", localException2);
      }
    }
  }

  /**
   * The two scale calls compose: the device scale first, so the background fill covers the whole
   * component, then zoom × 1.3 for the page itself.
   */
  protected void renderPage(double paramDouble, int paramInt1, int paramInt2) {
    Graphics2D localGraphics2D = this.pageImage.createGraphics();
    try {
      localGraphics2D.scale(paramDouble, paramDouble);

      if (this.clearBackground) {
        localGraphics2D.setColor(getBackground());
        localGraphics2D.fillRect(0, 0, paramInt1, paramInt2);
      }

      localGraphics2D.scale(this.zoom * 1.3d, this.zoom * 1.3d);
      localGraphics2D.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BICUBIC);
      localGraphics2D.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
      localGraphics2D.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
      localGraphics2D.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);

      PageFormat localPageFormat = getPageFormat(this.pageIndex);
      if (this.clearBackground) {
          paintBackground(localGraphics2D, localPageFormat);
      }
      // The page's printable draws straight into the image graphics; print and index errors are
      // logged, and the graphics is disposed in every case.
      this.pageable.getPrintable(this.pageIndex).print(localGraphics2D, localPageFormat, this.pageIndex);
    } catch (PrinterException localPrinterException) {
      LOG.error("Exception during PDF rendering", localPrinterException);
    } catch (IndexOutOfBoundsException localIndexOutOfBoundsException) {
      LOG.error("Exception during PDF rendering", localIndexOutOfBoundsException);
    } finally {
      localGraphics2D.dispose();
    }
  }

  /**
   * Minimum and maximum equal the preferred size, so layouts keep the page at exactly its computed
   * size.
   */
  public Dimension getMinimumSize()
  {
    return getPreferredSize();
  }

  public Dimension getMaximumSize() {
    return getPreferredSize();
  }

  public Printable getPrintable(int paramInt) {
    return this.pageable.getPrintable(paramInt);
  }

  public PageFormat getPageFormat(int paramInt) {
    return this.pageable.getPageFormat(paramInt);
  }

  public int getPageCount() {
    return this.pageable.getNumberOfPages();
  }

  public URL getURL()
  {
    URL localURL = null;
    if ((this.loadedSource instanceof URL)) localURL = (URL)this.loadedSource;
    return localURL;
  }

  private static C createDocument(com.glance.pdf.render.F.X paramX)
  {
    // A restricted client always creates the document with caching off, whatever cachePages holds.
    if ((JfwApplication.isClientMode()) && (JfwApplication.isRestricted()))
      return new C(paramX, false);
    return new C(paramX, cachePages);
  }

  public C getDocument() {
    return this.document;
  }

  /**
   * Returns a root node named by the argument that holds the whole bookmark tree, or null when the
   * document yields no list or throws its library exception.
   */
  public Bookmark getBookmarks(String paramString)
  {
    com.glance.pdf.render.D.J localObject = null;
    try {
      localObject = getDocument().A().A();
      if (localObject != null) {
        BookmarkNode localG = new BookmarkNode(paramString);
        addBookmarks(localObject, localG);
        return localG;
      }
      LOG.error("Cannot read Bookmarklist.");
      return null;
    }
    catch (com.glance.pdf.render.D.C localC)
    {
      LOG.error("Cannot read Bookmarklist.", localC);
    }
    return null;
  }

  /**
   * Walks one level of entries, adds a node for each under the given parent and recurses into its
   * children, so the tree is built depth first in document order.
   */
  private void addBookmarks(com.glance.pdf.render.D.J paramObject, BookmarkNode paramG)
  {
    Iterator localObject1 = null;
    try {
      localObject1 = paramObject.A();
    } catch (NullPointerException localNullPointerException) {
      LOG.error("Cannot iterate over Bookmarklist", localNullPointerException);
      return;
    }
    while (localObject1.hasNext()) {
      F localF = (F)localObject1.next();
      BookmarkNode localG = new BookmarkNode();
      localG.setTitle(localF.F());
      G localG2 = localF.B();
      // Page and offset are set only when localF.B() is an H and its B() result is not null; a
      // fractional offset is truncated to int.
      if (((Object)localG2 instanceof com.glance.pdf.render.D.H)) {
        Object localObject2 = ((com.glance.pdf.render.D.H)(Object)localG2).B();
        if (localObject2 != null) {
            localG.setPage(((E)localObject2).C());
          Double localDouble = ((E)localObject2).F();
          if (localDouble != null) {
            localG.setOffset(localDouble.intValue());
          }
        }
      }
      paramG.addChild(localG);

      // Children are read after the node is attached, so nested entries land under their own
      // parent node.
      com.glance.pdf.render.D.J localObject2 = localF.G();
      if (localObject2 != null)
        addBookmarks(localObject2, localG);
    }
  }

  public static void preload(URL paramURL)
  {
  }
}
