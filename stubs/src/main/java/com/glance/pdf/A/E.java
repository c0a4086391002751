// Stand-in for the outside PDF library's (com.glance.pdf) font embedder.
package com.glance.pdf.A;

/**
 * The fonts to embed in written PDFs. The writer (F) writes texts as text in the PDF's standard fonts
 * (Java's logical fonts mapped onto them), which a PDF reader always holds, so a font the program names
 * needs nothing embedded; only a missing name is refused.
 */
public final class E {
    private static final E INSTANCE = new E();

    private E() {
    }

    /** The embedder of this process. */
    public static E A() {
        return INSTANCE;
    }

    /** Takes a font the program's forms name for embedding. */
    public void D(String fontName) throws B {
        if (fontName == null || fontName.trim().isEmpty()) {
            throw new B("No font name given");
        }
    }
}
