// Stand-in for the outside PDF library's (com.glance.pdf) document: pages as a java.awt.print.Pageable,
// drawn by PDFBox's renderer.
package com.glance.pdf.render;

import com.glance.pdf.render.F.X;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Pageable;
import java.awt.print.Paper;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.io.IOException;

import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.rendering.ImageType;
import org.apache.pdfbox.rendering.PDFRenderer;

/**
 * An opened PDF. Page formats are the pages' crop boxes in points; a page's Printable draws that page
 * (whatever index print() is given) at 1 unit = 1 point with a transparent background, so pages can be
 * layered.
 */
public class hA implements Pageable {
    /** Highest rendering scale (300 dpi); more gives no visible gain on paper. */
    private static final double MAX_SCALE = 300.0 / 72.0;

    private final NA catalog;
    private final PDFRenderer renderer;

    protected hA(X source) {
        this.catalog = new NA(source);
        this.renderer = new PDFRenderer(source.getDocument());
    }

    /** The catalog: outline, page count, source. */
    public NA A() {
        return catalog;
    }

    @Override
    public int getNumberOfPages() {
        return catalog.B();
    }

    @Override
    public PageFormat getPageFormat(int pageIndex) throws IndexOutOfBoundsException {
        PDPage page = page(pageIndex);
        PDRectangle box = page.getCropBox();
        double w = box.getWidth();
        double h = box.getHeight();
        if (page.getRotation() % 180 != 0) {
            double t = w;
            w = h;
            h = t;
        }
        Paper paper = new Paper();
        paper.setSize(w, h);
        paper.setImageableArea(0, 0, w, h);
        PageFormat pf = new PageFormat();
        pf.setPaper(paper);
        pf.setOrientation(PageFormat.PORTRAIT);
        return pf;
    }

    @Override
    public Printable getPrintable(final int pageIndex) throws IndexOutOfBoundsException {
        page(pageIndex);
        return new Printable() {
            public int print(Graphics graphics, PageFormat pageFormat, int index) throws PrinterException {
                try {
                    draw((Graphics2D) graphics, pageIndex);
                } catch (IOException e) {
                    throw new PrinterException("Cannot render page " + (pageIndex + 1) + ": " + e.getMessage());
                }
                return PAGE_EXISTS;
            }
        };
    }

    private PDPage page(int pageIndex) {
        if (pageIndex < 0 || pageIndex >= getNumberOfPages()) {
            throw new IndexOutOfBoundsException("Page " + pageIndex + " of " + getNumberOfPages());
        }
        return catalog.E().getDocument().getPage(pageIndex);
    }

    /** Renders the page at the resolution the target graphics uses and draws it over what is there. */
    private void draw(Graphics2D g, int pageIndex) throws IOException {
        AffineTransform t = g.getTransform();
        double scale = Math.sqrt(Math.abs(t.getDeterminant()));
        scale = Math.max(1.0, Math.min(MAX_SCALE, scale));
        BufferedImage image;
        synchronized (renderer) {
            image = renderer.renderImage(pageIndex, (float) scale, ImageType.ARGB);
        }
        Graphics2D g2 = (Graphics2D) g.create();
        try {
            g2.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
            g2.scale(1.0 / scale, 1.0 / scale);
            g2.drawImage(image, 0, 0, null);
        } finally {
            g2.dispose();
        }
    }
}
