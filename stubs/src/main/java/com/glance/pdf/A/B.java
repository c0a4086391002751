// Stand-in for the outside PDF library's (com.glance.pdf) writer error.
package com.glance.pdf.A;

/** Thrown when a PDF cannot be written or a writer setting is refused. */
public class B extends Exception {
    private static final long serialVersionUID = 1L;

    public B(String message) {
        super(message);
    }

    public B(String message, Throwable cause) {
        super(message, cause);
    }
}
