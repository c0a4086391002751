// Stand-in for the outside PDF library's (com.glance.pdf) font embedder.
package com.glance.pdf.A;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * The fonts to embed in written PDFs. The writer (F) draws each page's text into the page as an image
 * at print resolution, so every glyph of every font is in the file; a registered name is kept.
 */
public final class E {
    private static final E INSTANCE = new E();

    private final Set<String> fonts = new LinkedHashSet<String>();

    private E() {
    }

    /** The embedder of this process. */
    public static E A() {
        return INSTANCE;
    }

    /** Registers a font by name for embedding. */
    public synchronized void D(String fontName) throws B {
        if (fontName == null || fontName.trim().isEmpty()) {
            throw new B("No font name given");
        }
        fonts.add(fontName);
    }
}
