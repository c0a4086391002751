// Stand-in for the outside PDF library's (com.glance.pdf) writable document: what the writer (F) needs
// from a printable document.
package com.glance.pdf.A;

import java.awt.print.Pageable;

/**
 * A document the writer can turn into a PDF: for each page its format, its Printable (drawn over the
 * page) and its PDF content ({@link A}: imported PDF pages that lie under the drawing).
 */
public interface D extends Pageable {
    /** The PDF content of the page with the given 0-based index. */
    A createPdfPage(int pageIndex) throws IndexOutOfBoundsException;
}
