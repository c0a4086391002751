// Stand-in for the outside PDF library's (com.glance.pdf) PDF writer, handing on to PDFBox (the drawing through PDFBox graphics2d, de.rototor.pdfbox).
package com.glance.pdf.A;

import java.awt.RenderingHints;
import java.awt.print.PageFormat;
import java.awt.print.PrinterException;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.encryption.AccessPermission;
import org.apache.pdfbox.pdmodel.encryption.StandardProtectionPolicy;
import org.apache.pdfbox.pdmodel.graphics.form.PDFormXObject;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.destination.PDPageFitWidthDestination;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.outline.PDDocumentOutline;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.outline.PDOutlineItem;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.outline.PDOutlineNode;

import de.rototor.pdfbox.graphics2d.PdfBoxGraphics2D;
import de.rototor.pdfbox.graphics2d.PdfBoxGraphics2DFontTextDrawerDefaultFonts;

/**
 * Writes a {@link D} to a PDF file: each page gets the page's format, its PDF content
 * ({@link D#createPdfPage}) and, over it, what its Printable draws, as PDF content (texts as text,
 * lines, images).
 */
public final class F {
    private F() {
    }

    /** Writes the document, unprotected and without outline. */
    public static void A(D document, String path) throws B {
        A(document, path, null, null);
    }

    /** Writes the document protected by the given settings (may be null) and with the given outline (may be null). */
    public static void A(D document, String path, G protection, I outline) throws B {
        PDDocument out = new PDDocument();
        List<A> contents = new ArrayList<A>();
        try {
            int count = document.getNumberOfPages();
            for (int i = 0; i < count; i++) {
                PageFormat pf = document.getPageFormat(i);
                PDPage page = new PDPage(new PDRectangle((float) pf.getWidth(), (float) pf.getHeight()));
                out.addPage(page);
                A content = document.createPdfPage(i);
                if (content != null) {
                    contents.add(content);
                }
                PDPageContentStream stream = new PDPageContentStream(out, page);
                try {
                    if (content != null) {
                        content.draw(stream, pf.getHeight());
                    }
                    stream.drawForm(drawPage(out, document, pf, i));
                } finally {
                    stream.close();
                }
            }
            if (outline != null && !outline.entries.isEmpty()) {
                PDDocumentOutline root = new PDDocumentOutline();
                out.getDocumentCatalog().setDocumentOutline(root);
                addOutline(out, root, outline.entries);
            }
            if (protection != null) {
                StandardProtectionPolicy policy = new StandardProtectionPolicy(protection.ownerPassword,
                        protection.userPassword, new AccessPermission(protection.permissions));
                policy.setEncryptionKeyLength(protection.keyLength);
                policy.setPreferAES(protection.aes);
                out.protect(policy);
            }
            out.save(new File(path));
        } catch (IOException | PrinterException | RuntimeException e) {
            throw new B("Cannot write PDF " + path + ": " + e.getMessage(), e);
        } finally {
            try {
                out.close();
            } catch (IOException e) {
                // the file is written or the error already reported
            }
            for (A content : contents) {
                content.close();
            }
        }
    }

    /** What the page's Printable draws, as a form of the page's size (y downwards, like java.awt). */
    private static PDFormXObject drawPage(PDDocument out, D document, PageFormat pf, int index)
            throws IOException, PrinterException {
        PdfBoxGraphics2D g = new PdfBoxGraphics2D(out, (float) pf.getWidth(), (float) pf.getHeight());
        try {
            // the fonts Java names (Dialog, SansSerif, ...) as the PDF's standard fonts: texts stay text
            g.setFontTextDrawer(new PdfBoxGraphics2DFontTextDrawerDefaultFonts());
            g.setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS, RenderingHints.VALUE_FRACTIONALMETRICS_ON);
            document.getPrintable(index).print(g, pf, index);
        } finally {
            g.dispose();
        }
        return g.getXFormObject();
    }

    private static void addOutline(PDDocument out, PDOutlineNode parent, List<C> entries) {
        for (C entry : entries) {
            PDOutlineItem item = new PDOutlineItem();
            item.setTitle(entry.title);
            if (entry.page >= 1 && entry.page <= out.getNumberOfPages()) {
                PDPageFitWidthDestination dest = new PDPageFitWidthDestination();
                dest.setPage(out.getPage(entry.page - 1));
                item.setDestination(dest);
            }
            parent.addLast(item);
            addOutline(out, item, entry.children);
        }
    }
}
