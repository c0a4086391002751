// Stand-in for the outside PDF library's (com.glance.pdf) page content for the writer: pages of other
// PDFs placed on one page (hands on to PDFBox).
package com.glance.pdf.A;

import com.glance.pdf.render.hA;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.pdfbox.multipdf.LayerUtility;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.graphics.form.PDFormXObject;
import org.apache.pdfbox.util.Matrix;

/**
 * The PDF content of one page: pages of opened PDFs, each placed with its top-left corner at (x, y)
 * (points, y downwards, like java.awt) and scaled. The pages are copied when placed, so their sources
 * may be closed at once; the copies live until {@link #close()}.
 */
public class A {
    private PDDocument holder;
    private final List<Placed> placed = new ArrayList<Placed>();

    private static final class Placed {
        final PDFormXObject form;
        final double x, y, sx, sy;

        Placed(PDFormXObject form, double x, double y, double sx, double sy) {
            this.form = form;
            this.x = x;
            this.y = y;
            this.sx = sx;
            this.sy = sy;
        }
    }

    public A() {
    }

    /**
     * Places page {@code pageNumber} (1-based) of {@code source} with its top-left corner at (x, y),
     * scaled by (sx, sy). Later placements lie over earlier ones.
     */
    public void A(hA source, int pageNumber, double x, double y, double sx, double sy) throws IOException {
        if (source == null) {
            throw new IOException("No PDF to place");
        }
        PDDocument doc = source.A().E().getDocument();
        if (pageNumber < 1 || pageNumber > doc.getNumberOfPages()) {
            throw new IOException("Page " + pageNumber + " is not in " + source.A().E());
        }
        if (holder == null) {
            holder = new PDDocument();
        }
        PDFormXObject form = new LayerUtility(holder).importPageAsForm(doc, pageNumber - 1);
        placed.add(new Placed(form, x, y, sx, sy));
    }

    /** Draws the placed pages onto a page of the given height (points). */
    void draw(PDPageContentStream content, double pageHeight) throws IOException {
        for (Placed p : placed) {
            PDRectangle box = p.form.getBBox();
            // The page's top-left corner goes to (x, y) measured from the top: PDF y grows upwards.
            double tx = p.x - p.sx * box.getLowerLeftX();
            double ty = pageHeight - p.y - p.sy * box.getUpperRightY();
            content.saveGraphicsState();
            content.transform(new Matrix((float) p.sx, 0f, 0f, (float) p.sy, (float) tx, (float) ty));
            content.drawForm(p.form);
            content.restoreGraphicsState();
        }
    }

    /** Releases the copies, after the document using them was saved. */
    void close() {
        if (holder != null) {
            try {
                holder.close();
            } catch (IOException e) {
                // nothing left to release
            }
            holder = null;
        }
    }
}
