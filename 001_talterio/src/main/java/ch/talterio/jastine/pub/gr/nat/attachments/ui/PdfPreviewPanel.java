/*
 * Shows one page of a PDFBox document as a scaled image in a framed label, rendering each
 * requested page off the event thread with a SwingWorker. showPage records the index and starts a
 * RenderTask after cancelling all tasks still listed. Each task reads pageIndex, computes a scale
 * that fits the preview box, and renders. Its done method installs the image unless the task was
 * cancelled. Clicking the panel opens the supplied URL in a viewer dialog when one was given.
 */
package ch.talterio.jastine.pub.gr.nat.attachments.ui;

import ch.talterio.jastine.pub.PdfViewerDialog;
import ch.talterio.jfw.Texts;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.net.URL;
import java.util.LinkedList;
import java.util.concurrent.ExecutionException;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;
import javax.swing.border.Border;

import org.apache.log4j.Logger;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.rendering.ImageType;
import org.apache.pdfbox.rendering.PDFRenderer;

public class PdfPreviewPanel
        extends JPanel {
    static final Logger logger =
        Logger.getLogger("jastine.pub.tg.nat.attachments.pdfsplitter.panels.PdfPreviewPanel");


    private PDDocument document;
    private PDFRenderer renderer;

    private JLabel imageLabel;

    /**
     * Read by the running task at render time rather than captured when the task is created, so a
     * task sees the latest index set by showPage.
     */
    private int pageIndex;

    /**
     * Target box in pixels; the render scale is chosen so the page fits inside it.
     */
    private final int PREVIEW_WIDTH = 365;
    private final int PREVIEW_HEIGHT = 510;

    private final Dimension previewSize = new Dimension(PREVIEW_WIDTH, PREVIEW_HEIGHT);

    /**
     * Tasks started but not yet done. startRender cancels them and done removes each one.
     */
    private LinkedList<RenderTask> renderTasks = new LinkedList<RenderTask>();

    /**
     * Constructs a PdfPreviewPanel.
     *
     * @param doc The PDF document to display.
     * @param index The index of the page to display.
     * @param pdfUrl The URL opened in a viewer on click, may be null.
     */
    public PdfPreviewPanel(PDDocument doc, int index, final URL pdfUrl) {
        // Select the KCMS colour management provider for rendering
        System.setProperty("sun.java2d.cmm", "sun.java2d.cmm.kcms.KcmsServiceProvider");

        // The constructor does not render; an image appears only after the first showPage call.
        document = doc;
        pageIndex = index;
        renderer = new PDFRenderer(document);

        this.setLayout(new GridBagLayout());
        this.setOpaque(true);
        GridBagConstraints constraints = new GridBagConstraints();
        constraints.anchor = GridBagConstraints.LINE_START;
        constraints.fill = GridBagConstraints.NONE;

        this.setBackground(getBackground().darker());
        this.setCursor(new Cursor(Cursor.HAND_CURSOR));

        this.setOpaque(true);

        // Adds room for the borders: 365x510 becomes 378x533 for the panel.
        Dimension size = new Dimension(previewSize);
        size.height += 23;
        size.width += 13;
        this.setPreferredSize(size);
        this.setMinimumSize(size);
        Border aBevel = BorderFactory.createLoweredSoftBevelBorder();
        this.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createMatteBorder(
            5, 5, 0, 0, this.getBackground().brighter()),
            aBevel));

        imageLabel = new JLabel();
        imageLabel.setOpaque(true);
        imageLabel.setAlignmentX(0f);
        imageLabel.setBorder(BorderFactory.createMatteBorder(5, 0, 5, 5, getBackground()));
        imageLabel.setBackground(Color.WHITE);

        // 370x520 leaves space for the label's 5-pixel matte on top, bottom and right.
        size = new Dimension(previewSize);
        size.height += 10;
        size.width += 5;

        imageLabel.setPreferredSize(size);

        logger.debug("PDF-Label size: " + size);

        this.add(imageLabel, constraints);

        this.addMouseListener(new MouseAdapter() {

            @Override
            public void mouseClicked(MouseEvent e) {
                // A null URL makes clicks do nothing, although the hand cursor is still shown.
                if (pdfUrl != null) {
                    PdfViewerDialog viewer = new PdfViewerDialog();
                    viewer.open(pdfUrl, true);
                }
            }

        });

    }

    /**
     * Shows the page with the given index.
     *
     * @param index The index of the page (starting at 0).
     */
    public void showPage(int index) {
        pageIndex = index;
        startRender();
    }

    /**
     * cancel(false) lets a running render finish but marks it cancelled so its done skips the
     * result. The new task is added after the loop, so it is not cancelled itself.
     */
    private void startRender() {
        RenderTask task = new RenderTask();
        for (RenderTask renderTask : renderTasks) {
            renderTask.cancel(false);
        }

        renderTasks.add(task);
        task.execute();
        this.revalidate();
        this.repaint();

        System.gc();

        logger.debug("PDF Panel effecitve Size (w/h): " + getWidth() + "/" + getHeight());
    }

    private final class RenderTask
            extends SwingWorker<BufferedImage, Integer> {

        @Override
        protected BufferedImage doInBackground()
                throws Exception {
            // This runs off the event thread, so the label is changed on the event thread.
            if (isCancelled()) {
                return null;
            }

            // Clears the old image and shows a loading message with the 1-based page number; index
            // 0 reads as page 1.
            SwingUtilities.invokeLater(() -> imageLabel.setIcon(null));
            String message = Texts.getInstance().formatText("attachments.splitter.loadPage",
                    new Object[] { pageIndex + 1 });
            SwingUtilities.invokeLater(() -> imageLabel.setText(message));

            logger.debug("REFRESH PDF DISPLAY");
            BufferedImage result = null;
            if (renderer != null) {
                PDRectangle pageSize;
                try {
                    pageSize = document.getPage(pageIndex).getMediaBox();
                    logger.debug("PDF Size (w/h): " + pageSize.getWidth() + "/"
                            + pageSize.getHeight());

                    // Example for an A4 page of 595x842 points: width gives 365/595 = 0.613, then
                    // 842 × 0.613 = 516 exceeds 510, so the scale becomes 510/842 = 0.606, giving
                    // about 360x510.
                    float scale = 1.0F;

                    if (pageSize.getWidth() > PREVIEW_WIDTH) {
                        scale = PREVIEW_WIDTH / pageSize.getWidth();
                    }

                    if ((pageSize.getHeight() > PREVIEW_HEIGHT)
                            && (scale * pageSize.getHeight() > PREVIEW_HEIGHT)) {
                        scale = PREVIEW_HEIGHT / pageSize.getHeight();
                    }

                    // Small pages are scaled up. A 200x300 page first gets 365/200 = 1.825, then
                    // 300 × 1.825 = 547 exceeds 510, so the scale becomes 1.7, giving 340x510.
                    if ((pageSize.getWidth() < PREVIEW_WIDTH)
                            && (pageSize.getHeight() < PREVIEW_HEIGHT)) {
                        scale = PREVIEW_WIDTH / pageSize.getWidth();
                        if (scale * pageSize.getHeight() > PREVIEW_HEIGHT) {
                            scale = PREVIEW_HEIGHT / pageSize.getHeight();
                        }
                    }
                    logger.debug("Render PDF with scale: " + scale);
                    // Checked before and after the expensive render, so a superseded task returns
                    // null without using its result.
                    if (isCancelled()) {
                        return null;
                    }
                    // Any exception other than IOException ends the task and reaches done as an
                    // ExecutionException.
                    result = renderer.renderImage(pageIndex, scale, ImageType.ARGB);

                    logger.debug("Scaled Image Size (w/h)" + result.getWidth() + "/"
                            + result.getHeight());

                    if (isCancelled()) {
                        return null;
                    }
                    return result;

                } catch (IOException e) {
                    logger.warn("Kann das PDF nicht anzeigen/rendern", e);
                    Texts.getInstance().getText("attachments.splitter.error.pdfnotloaded");
                    SwingUtilities.invokeLater(() -> imageLabel.setText(e.getMessage()));
                }
            }
            return result;

        }



        /**
         * Runs on the event thread. The task removes itself before the cancel check, so cancelled
         * tasks also leave the list.
         */
        @Override
        protected void done() {

            renderTasks.remove(this);

            if (isCancelled()) {
                return;
            }

            try {
                if (this.get() != null) {
                    BufferedImage image = this.get();
                    // Keeps the same 5 and 10 pixel border allowance as the constructor, now
                    // around the actual image size.
                    Dimension size = new Dimension(image.getWidth() + 5, image.getHeight() + 10);
                    imageLabel.setPreferredSize(size);
                    imageLabel.setSize(size);
                    imageLabel.setIcon(new ImageIcon(image));
                    imageLabel.setText(null);
                } else {
                    imageLabel.setText(Texts.getInstance().getText("attachments.splitter.error.pdfnotloaded"));
                }
            } catch (ExecutionException e) {
                logger.warn("Kann das PDF nicht anzeigen/rendern (Execution)", e);
                imageLabel.setText(Texts.getInstance().getText("attachments.splitter.error.pdfnotloaded"));
            } catch (InterruptedException e) {
                logger.warn("Kann das PDF nicht anzeigen/rendern (Interrupt)", e);
                imageLabel.setText(Texts.getInstance().getText("attachments.splitter.error.pdfnotloaded"));
            }
        }

    }
}
