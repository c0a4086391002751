package ch.talterio.jastine.pdf;

import ch.talterio.jfw.Localization;
import ch.talterio.jfw.gui.ContainerPanel;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.LinkedList;
import java.util.concurrent.ExecutionException;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;
import javax.swing.border.Border;

import org.apache.log4j.Logger;
import org.apache.pdfbox.io.IOUtils;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.rendering.ImageType;
import org.apache.pdfbox.rendering.PDFRenderer;

/**
 * View PDF-Dokument.
 */
public class PdfPagePanel extends ContainerPanel {

  /**
   * The logger name stays as given and does not follow this class's name.
   */
  static final Logger LOG = Logger.getLogger("jastinepdf.viewer.JstPdfViewerPanel");

  private PDDocument document;
  private PDFRenderer renderer;
  private JLabel imageLabel;
  private int pageIndex;

  @SuppressWarnings("FieldCanBeLocal")
  private final int PAGE_WIDTH = 402;
  @SuppressWarnings("FieldCanBeLocal")
  private final int PAGE_HEIGHT = 561;
  private final Dimension pageSize = new Dimension(PAGE_WIDTH, PAGE_HEIGHT);

  private LinkedList<RenderTask> renderTasks = new LinkedList<>();

  public PdfPagePanel(File file, int pageIndex) throws IOException {
    super();
    // select the KCMS colour management service for rendering
    System.setProperty("sun.java2d.cmm", "sun.java2d.cmm.kcms.KcmsServiceProvider");

    // Runs while imageLabel is still null, so setPageIndex only stores the index and the first
    // render waits for the constructor's last line.
    loadDocument(file);
    setLayout(new GridBagLayout());
    setOpaque(true);
    GridBagConstraints imgpanelc = new GridBagConstraints();
    imgpanelc.anchor = GridBagConstraints.LINE_START;
    imgpanelc.fill = GridBagConstraints.NONE;

    setBackground(getBackground().darker());
    setOpaque(true);

    // set the size
    Dimension panelSize = new Dimension(pageSize);
    // Adds room for the 10 px top matte, the bevel border, and the label's own 5 px border, which
    // makes 410 x 584.
    panelSize.height += 23;
    panelSize.width += 8;
    setPreferredSize(panelSize);
    setMinimumSize(panelSize);

    // compound border with margin
    Border border = BorderFactory.createLoweredSoftBevelBorder();
    setBorder(BorderFactory.createCompoundBorder(
        BorderFactory.createMatteBorder(10, 0, 0, 0, getBackground().brighter()),
        border));

    // Imaglabel for pdf
    imageLabel = new JLabel();
    imageLabel.setOpaque(true);
    imageLabel.setAlignmentX(Component.LEFT_ALIGNMENT);

    imageLabel.setBorder(BorderFactory.createMatteBorder(5, 0, 5, 5, getBackground()));
    imageLabel.setBackground(Color.WHITE);
    // set the size of the image component
    Dimension imgSize = new Dimension(pageSize);
    // The label's 5 px matte on top and bottom and on the right gives 407 x 571.
    imgSize.height += 10;
    imgSize.width += 5;
    imageLabel.setPreferredSize(imgSize);


    add(imageLabel, imgpanelc);

    // render the given page
    setPageIndex(pageIndex);
  }

  public void setPageIndex(int pageIndex)
  {
    this.pageIndex = pageIndex;
    if (imageLabel != null)
      renderPage();
  }

  public void loadDocument(File file) throws IOException {
    // the document shown so far keeps its file open until it is closed
    if (document != null) document.close();
    document = PDDocument.load(file);
    renderer = new PDFRenderer(document);
    // render the current page
    setPageIndex(pageIndex);
  }

  @Override
  public void removeNotify() {
    super.removeNotify();
    // the window is disposed: release the document and its file
    IOUtils.closeQuietly(document);
  }

  private void renderPage() {
    // If we don't have a document, return
    if (document == null) return;

    // render the page img in a background thread, cancelling pending ones
    RenderTask task = new RenderTask();
    // Earlier tasks are only flagged with cancel(false), so a task that is already running
    // continues until it checks isCancelled.
    for (RenderTask pending : renderTasks) {
      pending.cancel(false);
    }
    renderTasks.add(task);
    task.execute();


    // Redraw
    this.revalidate();
    this.repaint();

    // Asks for a collection after each render request, since the earlier page images can be large.
    System.gc();

    LOG.debug("PDF Panel effecitve Size (w/h): " + this.getWidth() + "/" + this.getHeight());
  }

  private final class RenderTask extends SwingWorker<BufferedImage, Integer> {

    @Override
    protected BufferedImage doInBackground() throws Exception {
      // Runs off the EDT, so label text and icon are set on the EDT; pageIndex is read when the
      // task runs, not when it was created.
      if (isCancelled()) return null;

      // Setzte temporär keine Imge. Message anzeigen
      SwingUtilities.invokeLater(() -> imageLabel.setIcon(null));
      String infoMsg = Localization.getInstance().formatString("attachments.splitter.loadPage", new Object[]{pageIndex + 1});
      SwingUtilities.invokeLater(() -> imageLabel.setText(infoMsg));
      LOG.debug("REFRESH PDF DISPLAY");

      BufferedImage image = null;
      // Dann Page rendern
      if (renderer != null) {
        try {
          // Bestimme Grösse des PDFs im Wertebereich von max Pagesize (A4)
          PDRectangle dim = document.getPage(pageIndex).getMediaBox();
          LOG.debug("PDF Size (w/h): " + dim.getWidth() + "/" + dim.getHeight());
          //Bestimme den nötigen Skalierungsfaktor
          float scaleFactor = 1f;
          // Example: a 612 x 792 page scales by 402/612 = 0.657, which gives 402 x 520 and fits in
          // height.
          if (dim.getWidth() > PAGE_WIDTH) {
            scaleFactor = PAGE_WIDTH / dim.getWidth();
          }
          // The second test means height only limits the scale if the page is still too tall after
          // fitting to width.
          if (dim.getHeight() > PAGE_HEIGHT && scaleFactor * dim.getHeight() > PAGE_HEIGHT) {
            // zur höhen anpassung, wobei die neue Breite noch innerhalb liegt
            scaleFactor = PAGE_HEIGHT / dim.getHeight();
          }
          // page smaller than the display area: scale up
          if (dim.getWidth() < PAGE_WIDTH && dim.getHeight() < PAGE_HEIGHT) {
            // zur Breitenanpassung, wobei die neue Höhe noch innerhalb liegt
            scaleFactor = PAGE_WIDTH / dim.getWidth();
            if (scaleFactor * dim.getHeight() > PAGE_HEIGHT) {
              scaleFactor = PAGE_HEIGHT / dim.getHeight();
            }
          }
          LOG.debug("Render PDF with scale: " + scaleFactor);
          // Checked again just before the expensive render so that a superseded task can skip it.
          if (isCancelled()) return null;
          image = renderer.renderImage(pageIndex, scaleFactor, ImageType.ARGB);
          LOG.debug("Scaled Image Size (w/h)" + image.getWidth() + "/" + image.getHeight());
        } catch (IOException e) {
          LOG.warn("Kann das PDF nicht anzeigen/rendern", e);
          // The message is fetched but not used; the exception text is what gets shown.
          Localization.getInstance().getMessage("attachments.splitter.error.pdfnotloaded");
          SwingUtilities.invokeLater(() -> imageLabel.setText(e.getMessage()));
        }
      }
      if (!isCancelled()) return image;
      else return null;
    }

    /**
     * Executed in EDT
     */
    @Override
    protected void done() {
      // Render completed, we no longer need to track this
      renderTasks.remove(this);
      if (isCancelled()) return;
      try {

        if( get()!=null ) {

          BufferedImage image = get();
          // The same +5/+10 border allowance as the constructor, but based on the real image size.
          Dimension imgSize =  new Dimension(image.getWidth()+5,image.getHeight()+10);
          imageLabel.setPreferredSize(imgSize);
          imageLabel.setSize(imgSize);
          // set the image
          imageLabel.setIcon(new ImageIcon(image));
          imageLabel.setText(null);
        }
        else{
          String p2ShowMsg = Localization.getInstance().getMessage("attachments.splitter.error.pdfnotloaded");
          imageLabel.setText(p2ShowMsg);
        }
      } catch (ExecutionException ex) {
        LOG.warn("Kann das PDF nicht anzeigen/rendern (Execution)", ex);
        String p2ShowMsg = Localization.getInstance().getMessage("attachments.splitter.error.pdfnotloaded");
        imageLabel.setText(p2ShowMsg);
      } catch (InterruptedException ie) {
        LOG.warn("Kann das PDF nicht anzeigen/rendern (Interrupt)", ie);
        String p2ShowMsg = Localization.getInstance().getMessage("attachments.splitter.error.pdfnotloaded");
        imageLabel.setText(p2ShowMsg);
      }
    }

  }
}
