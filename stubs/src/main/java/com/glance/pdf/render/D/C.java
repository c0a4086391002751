// Stand-in for the outside PDF library's (com.glance.pdf) "cannot read this part of the document" error;
// the stand-in hands on to PDFBox.
package com.glance.pdf.render.D;

/** Thrown when a part of a PDF (e.g. its outline) cannot be read. */
public class C extends Exception {
    private static final long serialVersionUID = 1L;

    public C(String message, Throwable cause) {
        super(message, cause);
    }
}
