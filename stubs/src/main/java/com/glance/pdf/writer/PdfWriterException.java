// Stand-in for the outside PDF library's (com.glance.pdf) writer error as its "writer" API names it.
package com.glance.pdf.writer;

/** Thrown when {@link PdfWriter} cannot write a PDF. */
public class PdfWriterException extends Exception {
    private static final long serialVersionUID = 1L;

    public PdfWriterException(String message, Throwable cause) {
        super(message, cause);
    }
}
