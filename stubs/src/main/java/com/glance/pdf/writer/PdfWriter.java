// Stand-in for the outside PDF library's (com.glance.pdf) writer as its "writer" API names it; hands on
// to com.glance.pdf.A.F.
package com.glance.pdf.writer;

import com.glance.pdf.A.B;
import com.glance.pdf.A.D;
import com.glance.pdf.A.F;

/** Writes a printable document to a PDF file (see {@link F}). */
public final class PdfWriter {
    private PdfWriter() {
    }

    public static void write(D document, String path) throws PdfWriterException {
        try {
            F.A(document, path);
        } catch (B e) {
            throw new PdfWriterException(e.getMessage(), e);
        }
    }
}
