package ch.talterio.jastine.attachments.preview;

import ch.talterio.jfw.Destructible;
import ch.talterio.jfw.Localization;
import ch.talterio.jfw.gui.ContainerPanel;
import ch.talterio.jfw.swing.ScrollPane;
import ch.talterio.jfw.swing.PreviewCallback;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagLayout;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseListener;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.util.concurrent.ExecutionException;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;

import org.apache.log4j.Logger;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.rendering.ImageType;
import org.apache.pdfbox.rendering.PDFRenderer;

/**
 * Shows one page of a PDF attachment as an image inside a scroll pane and rerenders it on a
 * background SwingWorker whenever the size, page, scale or document changes.
 */
public class PdfPreviewPanel extends JPanel implements Destructible {

   static final Logger log = Logger.getLogger("jastine.gui.attachments.JstPdfPreviewPanel");

   /** The maximum supported image size (width and height). */
   private static final int MAX_DIMENSION = 2500;
   /** The minimum supported scaling value. */
   private static final float MIN_SCALE = 0.15f;

   /* Factors */
   private double scale = 1.0;
   /**
    * Every mode except SCALE_MANUAL recomputes the scale from the view size before each render;
    * SCALE_MANUAL keeps the value set through zoom().
    */
   public enum ScaleMode { SCALE_PAGE_WIDTH, SCALE_PAGE_HEIGHT, SCALE_PAGE_FIT, SCALE_MANUAL };
   private ScaleMode scaleMode = ScaleMode.SCALE_PAGE_WIDTH;

   /* Callbacks */
   private PreviewCallback callback;

   /* Container */
   private ScrollPane scrollPane;
   private ContainerPanel imagePanel;
   private Dimension imageSize;
   private JLabel label;

   private AttachmentPresentable presentable;
   private int pageCount = 0;
   private int pageIndex = 0;
   private boolean rendering = false;
   private boolean loaded = false;
   private boolean renderRequested = false;

   public PdfPreviewPanel() {
      super();

      this.setLayout(new BorderLayout());
      this.setOpaque(true);
      this.setBackground(Color.WHITE);
      // getImagePanel() also creates the label, so label is non-null for the rest of the panel's
      // life.
      this.scrollPane = new ScrollPane(getImagePanel());
      this.add(scrollPane, java.awt.BorderLayout.CENTER);
      this.addComponentListener(new ComponentAdapter() {

         @Override
         public void componentResized(ComponentEvent e) {
            // A resize only marks a render as pending; if a render is already running, done()
            // starts the follow-up task.
            setRenderRequested(true);
            scheduleRender();
         }
         
      });
   }

   @Override
   protected void finalize() throws Throwable {
      destruct();
      super.finalize();
   }

   @Override
   public void destruct() {
      if (getPresentable() != null) {
         getPresentable().destruct();
      }
   }

   /**
    * Returns true if any document is loaded and not currently rendering.
    * @return true if a new rendering can be scheduled
    */
   boolean canRender() {
      // loaded is never reset to false, so after the first successful load only the rendering flag
      // and the presentable gate new renders.
      if (!isRendering() && loaded && presentable != null) {
         return true;
      }
      return false;
   }

   /**
    * Changes the presented document.
    * @param presentable the presentable to set
    */
   public void setPresentable(final AttachmentPresentable presentable) {
      log.debug("Set Presentable: " + presentable);
      // If we are loading the same file, do nothing
      if (this.presentable != null && this.presentable.equals(presentable)) {
         return;
      }
      // Destroy the old file, if it has been loaded before.
      if (this.presentable != null) {
         this.presentable.destruct();
         this.presentable = null;
      }
      // Open the new file, if not null.
      if (presentable != null) {
         try {
            // Clear the label icon
            label.setIcon(null);
            label.revalidate();
            label.repaint();
            // Set the presentable
            this.presentable = presentable;
            // If getDocument() throws, presentable is already set but page count and page index
            // keep their old values, and the error text is shown instead.
            this.pageCount = presentable.getDocument().getNumberOfPages();
            this.pageIndex = 0;
            this.scaleMode = ScaleMode.SCALE_PAGE_WIDTH;
            this.loaded = true;
         } catch (Exception ex) {
            log.warn("Kann die Attachment-Datei nicht anzeigen/rendern", ex);
            String text = Localization.getInstance().getMessage("_attachments.pdfNotLoadError");
            label.setText(text);
         }
         setRenderRequested(true);
         scheduleRender();
      } else {
         // Free PDF image
         label.setIcon(null);
         this.pageCount = 0;
         this.pageIndex = 0;
      }
      // Requests a collection so the old document and page image can be released soon after the
      // switch.
      System.gc();
   }

   /**
    * Returns the currently viewed document.
    * @return the currently loaded presentable
    */
   public AttachmentPresentable getPresentable() {
      return this.presentable;
   }

   /**
    * Returns the number of pages of the current document.
    * @return the document's page count
    */
   public int getPageCount() {
      return pageCount;
   }

   /**
    * Returns the currently shown page number (0 ... pageCount - 1).
    * @return shown page number
    */
   public int getPageIndex() {
      return pageIndex;
   }

   /**
    * Set the shown page index (0 ... pageCount - 1).
    * @param i the new page index
    */
   public void setPageIndex(int i) {
      // Indices outside 0 ... pageCount - 1 are ignored silently, including every index while no
      // document is loaded.
      if (i >= 0 && i < pageCount) {
         pageIndex = i;
         setRenderRequested(true);
         scheduleRender();
      }
   }

   /**
    * Returns the container's image label. If the label has
    * not been created yet, creates it.
    * @return the image container label
    */
   private JLabel getLabel() {
      if (label == null) {
         label = new JLabel();
         label.setOpaque(true);
         label.setBackground(Color.WHITE);
      }
      return label;
   }

   /**
    * Returns the label's container panel. If it does not exists yet,
    * it will be created.
    * @return image label container panel
    */
   private ContainerPanel getImagePanel() {
      if (imagePanel == null) {
         imagePanel = new ContainerPanel(new GridBagLayout());
         imagePanel.add(getLabel(), null);
      }
      return imagePanel;
   }

   /**
    * Schedules a new render task.
    */
   void scheduleRender() {
      // Rendering is set before the size check so that a second call cannot start another task in
      // between; a zero-sized panel clears it again and keeps the request pending for the next
      // resize.
      if (isRenderRequested() && canRender()) {
         // To avoid concurrent rendering, first set rendering to true.
         setRendering(true);
         // Check, if width and height are valid.
         if (getHeight() == 0 || getWidth() == 0) {
            setRendering(false);
            return;
         }
         // Notify callback
         if (getCallback() != null) {
            getCallback().renderingStarted();
         }
         // Create and start the new task
         new RenderTask().execute();
      }
   }

   /**
    * Sets the new scaling mode.
    * @param mode the mode for scaling
    */
   public void setScaleMode(final ScaleMode mode) {
      if (mode != scaleMode) {
         this.scaleMode = mode;
         setRenderRequested(true);
         scheduleRender();
      }
   }

   /**
    * Returns the scaling factor for a width fit scaling mode.
    * @param rotation the current page rotation
    * @param pdfSize the pdf dimensions
    * @param viewSize the current view size
    * @param scrollSize the scrollbar size
    * @return scaling factor
    */
   private double calcScaleToWidth(
      final int rotation, final Dimension pdfSize,
      final Dimension viewSize, final Dimension scrollSize)
   {
      // Scaling wrt. MAX_DIMENSION
      double max = Math.min(
         MAX_DIMENSION / pdfSize.getWidth(),
         MAX_DIMENSION / pdfSize.getHeight());
      // max is the largest scale that keeps both image sides within MAX_DIMENSION, but never below
      // 1; for a 595 x 842 page it is min(4.20, 2.97) = 2.97.
      if (1.d >= max) {
         max = 1.d;
      }
      // This null check comes after pdfSize has already been dereferenced above, so it only has an
      // effect for viewSize and scrollSize.
      if (pdfSize == null || viewSize == null || scrollSize == null) {
         log.warn("Could not calc ScaleToPageWidth, incomplete dimensions");
         return max;
      }
      double newScale;
      double viewRatio = viewSize.getHeight() / viewSize.getWidth();
      if (rotation == 90 || rotation == 270) {
         // For rotated pages the PDF width and height swap roles. When the page is taller relative
         // to the view than the view itself, a vertical scrollbar will appear, so its width and a
         // 5 pixel margin are taken off the available width.
         if (pdfSize.getWidth() / pdfSize.getHeight() > viewRatio) {
            newScale = Math.min(max,
               (viewSize.getWidth() - 5 - scrollSize.getWidth()) / pdfSize.getHeight());
         } else {
            newScale = Math.min(max, (viewSize.getWidth() - 5) / pdfSize.getHeight());
         }
      } else {
         if (pdfSize.getHeight() / pdfSize.getWidth() > viewRatio) {
            newScale = Math.min(max,
               (viewSize.getWidth() - 5 - scrollSize.getWidth()) / pdfSize.getWidth());
         } else {
            // For example a 600 pixel wide view and a 595 point wide page give (600 - 5) / 595 =
            // 1.0, capped at max.
            newScale = Math.min(max, (viewSize.getWidth() - 5) / pdfSize.getWidth());
         }
      }
      return newScale;
   }

   /**
    * Returns the scaling factor for a height fit scaling mode.
    * @param rotation the current page rotation
    * @param pdfSize the pdf dimensions
    * @param viewSize the current view size
    * @param scrollSize the scrollbar size
    * @return scaling factor
    */
   private double calcScaleToHeight(
      final int rotation, final Dimension pdfSize,
      final Dimension viewSize, final Dimension scrollSize)
   {
      // Scaling wrt. MAX_DIMENSION
      double max = Math.min(
         MAX_DIMENSION / pdfSize.getWidth(),
         MAX_DIMENSION / pdfSize.getHeight());
      if (1.d >= max) {
         max = 1.d;
      }
      if (pdfSize == null || viewSize == null || scrollSize == null) {
         log.warn("Could not calc ScaleToPageHeight, incomplete dimensions");
         return max;
      }
      double newScale;
      // This mirrors calcScaleToWidth with the axes swapped. The ratio is width over height, and
      // the scrollbar allowance reuses scrollSize.getWidth(), the vertical bar's width.
      double viewRatio = viewSize.getWidth() / viewSize.getHeight();
      if (rotation == 90 || rotation == 270) {
         if (pdfSize.getHeight() / pdfSize.getWidth() > viewRatio) {
            newScale = Math.min(max,
               (viewSize.getHeight() - 5 - scrollSize.getWidth()) / pdfSize.getWidth());
         } else {
            newScale = Math.min(max, (viewSize.getHeight() - 5) / pdfSize.getWidth());
         }
      } else {
         if (pdfSize.getWidth() / pdfSize.getHeight() > viewRatio) {
            newScale = Math.min(max,
               (viewSize.getHeight() - 5 - scrollSize.getWidth()) / pdfSize.getHeight());
         } else {
            newScale = Math.min(max, (viewSize.getHeight() - 5) / pdfSize.getHeight());
         }
      }
      return newScale;
   }

   /**
    * Returns true if a new render task is necessary.
    * @return true if requested
    */
   public synchronized boolean isRenderRequested() {
      return this.renderRequested;
   }

   /**
    * Sets the render request flag.
    * @param requested true, if rerender required
    */
   public synchronized void setRenderRequested(boolean requested) {
      this.renderRequested = requested;
   }

   /**
    * Returns true if currently rendering.
    * @return true if rendering process is active
    */
   private synchronized boolean isRendering() {
      return this.rendering;
   }

   /**
    * Sets the rendering mode. scheduleRender() will have no effect if true.
    * @param rendering sets the mode
    */
   private synchronized void setRendering(boolean rendering) {
      this.rendering = rendering;
   }

   /**
    * Zooms the document to the specified zoom factor, should be a delta towards
    * the current value.
    * @param percentage the zoom factor delta
    */
   public void zoom(final double percentage) {
      this.scaleMode = ScaleMode.SCALE_MANUAL;
      // A positive percentage shrinks the image: each unit subtracts MIN_SCALE, so zoom(1) from
      // 1.0 gives 0.85, and the result is never below MIN_SCALE.
      double newScale = scale + (- MIN_SCALE) * percentage;
      log.debug("New manual scale was calculated to (" + percentage + "): " + newScale);
      scale = Math.max(MIN_SCALE, newScale);
      setRenderRequested(true);
      scheduleRender();
   }

   /**
    * Scrolls the document vertically.
    * @param wheelRotation the wheel rotation amount
    */
   public void scrollVertically(final double wheelRotation) {
      if (scrollPane != null && scrollPane.getVerticalScrollBar() != null) {
         JScrollBar scrollBar = scrollPane.getVerticalScrollBar();
         // Each wheel unit moves the view by a tenth of the panel height; for a 400 pixel tall
         // panel a rotation of 2 scrolls 80 pixels.
         scrollBar.setValue(scrollBar.getModel().getValue()
               + (int) (Math.abs(getHeight() / 10.d) * wheelRotation));
	   }
   }

   /**
    * Returns true if a page image is currently shown.
    * @return true if the label has an icon
    */
   public boolean hasImage() {
      if (label != null && label.getIcon() != null) {
         return true;
      }
      return false;
   }

   /**
    * Returns the actual scroll bar sizes.
    * @return scrollbar sizes (width: vertical heght: horizontal)
    */
   public Dimension getScrollBarSizes() {
      // Returns zero for a scrollbar that is currently hidden, unlike the render task, which
      // always reserves the preferred scrollbar size.
      JScrollBar srlBar = scrollPane.getHorizontalScrollBar();
      int height = 0;
      if (srlBar != null && srlBar.isVisible()) {
         height = srlBar.getBounds().height;
      }
      srlBar = scrollPane.getVerticalScrollBar();
      int width = 0;
      if (srlBar != null && srlBar.isVisible()) {
         width = srlBar.getBounds().width;
      }
      return new Dimension(width, height);
   }

   /**
    * Returns the callback interface implementation.
    * @return callback instance
    */
   public PreviewCallback getCallback() {
      return callback;
   }

   /**
    * Sets the callback interface implementation.
    * @param callback the callback implementation
    */
   public void setCallback(PreviewCallback callback) {
      this.callback = callback;
   }

   /**
    * Scrolls the view with the specified differences.
    * @param direction_y vertical scroll delta
    * @param direction_x horizontal scroll delta
    */
   public void scrollBy(final int direction_y, final int direction_x) {
      if (scrollPane != null && scrollPane.getVerticalScrollBar() != null) {
         scrollPane.getVerticalScrollBar().setValue(
         scrollPane.getVerticalScrollBar().getValue() + direction_y);
      }
      if (scrollPane != null && scrollPane.getHorizontalScrollBar() != null) {
         scrollPane.getHorizontalScrollBar().setValue(
         scrollPane.getHorizontalScrollBar().getValue() + direction_x);
      }
   }

   /**
    * Adds the specified mouse listener to receive mouse events
    * from the panel's label component. If the label has not been
    * created yet, it will be created (see getLabel()).
    * @param l the mouse listener
    */
   @Override
   public synchronized void addMouseListener(MouseListener l) {
      // Mouse listeners go to the label rather than the panel, so clicks on the page image reach
      // them.
      getLabel().addMouseListener(l);
   }

   /**
     * Removes the specified mouse listener from the panel's label component so
     * that it no longer receives mouse events from this component.<br>
     * This method performs no function, nor does it throw an exception, if
     * the listener specified by the argument was not previously added to
     * this component. If the label has not been created yet, it
     * will be created (see getLabel()).
     * @param l the mouse listener
     */
   @Override
   public synchronized void removeMouseListener(MouseListener l) {
      getLabel().removeMouseListener(l);
   }

   /**
    * Runs while rendering is true. The request flag is cleared at the start, so a change made
    * during the render sets it again and causes one more pass when done() runs.
    */
   private final class RenderTask extends SwingWorker<BufferedImage, Integer> {

      @Override
      protected BufferedImage doInBackground() throws Exception {

         if (isCancelled()) {
            return null;
         }
         log.debug("RENDERER doInBackground() started");
         setRendering(true);

         // This is cleared before reading scale mode, page index and size, so any change after
         // this point is picked up by the follow-up render.
         setRenderRequested(false);

         if (presentable == null) {
            return null;
         }
         final PDDocument document = presentable.getDocument();
         final PDFRenderer pdfRenderer = new PDFRenderer(document);

         try {
            // The crop box is used for both the size and the scaling, so the rendered image
            // matches the visible page area.
            PDRectangle mediaBox = document.getPage(pageIndex).getCropBox();
            log.debug("PDF Size (w/h): " + mediaBox.getWidth() + "/" + mediaBox.getHeight());
            if (document.getPage(pageIndex) != null) {
               int srlBarHeight = 0;
               int srlBarWidth = 0;
               JScrollBar scrlBar = scrollPane.getHorizontalScrollBar();
               if (scrlBar != null) {
                  srlBarHeight = scrlBar.getPreferredSize().height;
               }
               scrlBar = scrollPane.getVerticalScrollBar();
               if (scrlBar != null) {
                  srlBarWidth = scrlBar.getPreferredSize().width;
               }
               Dimension srlBarDim = new Dimension(srlBarWidth, srlBarHeight);
               int rotation = document.getPage(pageIndex).getRotation();
               // The PDF dimension to display
               Dimension pdfDim = new Dimension();
               pdfDim.setSize(mediaBox.getWidth(), mediaBox.getHeight());
               // The dimensions which can be used
               Dimension viewDim = getSize();
               if (scaleMode != ScaleMode.SCALE_MANUAL) {
                  // Non-manual modes always overwrite the scale in the switch below, so this reset
                  // only matters as a starting value for them.
                  scale = 1.d;
               }
               switch (scaleMode) {
                  case SCALE_PAGE_WIDTH:
                     scale = calcScaleToWidth(rotation, pdfDim, viewDim, srlBarDim);
                     break;
                  case SCALE_PAGE_HEIGHT:
                     scale = calcScaleToHeight(rotation, pdfDim, viewDim, srlBarDim);
                     break;
                  case SCALE_PAGE_FIT:
                     scale = Math.min(
                           calcScaleToWidth(rotation, pdfDim, viewDim, srlBarDim),
                           calcScaleToHeight(rotation, pdfDim, viewDim, srlBarDim));
                     break;
                  case SCALE_MANUAL:
                  default:
                     int imageSize = (int) Math.max(
                           (int) Math.abs(scale * mediaBox.getWidth()),
                           scale * mediaBox.getHeight());
                     // In manual mode, a zoom that would make either side exceed MAX_DIMENSION is
                     // clamped. For example a 842 point high page limits the scale to 2500 / 842 =
                     // 2.97.
                     if (imageSize > MAX_DIMENSION) {
                        // Scaling wrt. MAX_DIMENSION
                        scale = MAX_DIMENSION
                              / Math.max(mediaBox.getWidth(), mediaBox.getHeight());
                     }
                     break;
               }
               log.debug("======================================================================");
               log.debug("      Scaling preview:" + scaleMode);
               log.debug("               scale: " + scale);
               log.debug("           Scorllbar: " + srlBarDim);
               log.debug("PreviewWindow (dest): " + viewDim);
               log.debug("        PDF (source): " + pdfDim);
            }

            if (isCancelled()) {
               return null;
            }

            // Create the image
            BufferedImage imageOfPage = pdfRenderer.renderImage(
               pageIndex, (float) scale, ImageType.ARGB);

            log.debug("Scaled Image Size (w/h)"
                  + imageOfPage.getWidth() + "/" + imageOfPage.getHeight());
            log.debug("______________________________________________________________________");

            if (isCancelled()) {
               return null;
            }

            return imageOfPage;
         } catch (IOException ex) {
            log.warn("Kann das PDF nicht anzeigen/rendern", ex);
            String text = Localization.getInstance().getMessage("_attachments.pdfNotLoadError");
            // This runs on the worker thread, so the label is updated on the event thread; the task
            // then returns null, and done() shows the same error text.
            SwingUtilities.invokeLater(() -> label.setText(text));
         }

         return null;
      }

      @Override
      protected void done() {
         // A cancelled task, or one started before any successful load, ends the cycle without
         // checking for a pending request.
         if (isCancelled() || !loaded) {
            setRendering(false);
            if (getCallback() != null) {
               getCallback().renderingFinished();
            }
            return;
         }
         try {
            if (get() != null) {
               // Now destroy the Component structure
               getImagePanel().remove(label);
               scrollPane.remove(getImagePanel());
               imagePanel = null;
               // Now create a new Component structure
               BufferedImage image = get();
               imageSize = new Dimension(image.getWidth(), image.getHeight());
               label.setPreferredSize(imageSize);
               label.setSize(imageSize);
               label.setIcon(new ImageIcon(image));
               label.setText(null);
               getImagePanel().add(label);
               scrollPane.getViewport().setView(getImagePanel());
               log.debug("Label Min Size: " + label.getMinimumSize());
               getImagePanel().revalidate();
               scrollPane.revalidate();

               // Notify callback
               if (getCallback() != null) {
                  getCallback().renderingFinished();
               }

               // Hiding and reshowing the panel forces a full relayout and repaint with the new
               // image size.
               setVisible(false);
               setVisible(true);
            } else {
               label.setText(Localization.getInstance().getMessage("_attachments.pdfNotLoadError"));
               log.error("called renderer.done() without return object");
            }
         } catch (final ExecutionException ex) {
            log.warn("Kann das PDF nicht anzeigen/rendern (Execution)", ex);
            label.setText(Localization.getInstance().getMessage("_attachments.pdfNotLoadError"));
         } catch (final InterruptedException ex) {
            log.warn("Kann das PDF nicht anzeigen/rendern (Interrupt)", ex);
            label.setText(Localization.getInstance().getMessage("_attachments.pdfNotLoadError"));
         } finally {
            // While a request is pending, rendering stays true and the next task is chained on the
            // event thread. That keeps renders strictly sequential, and renderingFinished is
            // reported only after the last one.
            if (isRenderRequested()) {
               SwingUtilities.invokeLater(new Runnable() {
                  @Override
                  public void run() {
                     log.debug("WILL START NEW RENDERER");
                     new RenderTask().execute();
                  }
               });
            } else {
               log.debug("EXIT RENDERER");
               setRendering(false);
               if (getCallback() != null) {
                  getCallback().renderingFinished();
               }
            }
         }
      }
   }
}
