// Stand-in for the outside PDF library's (com.glance.pdf) renderable document, handing on to PDFBox.
package com.glance.pdf.render.F;

import com.glance.pdf.render.hA;

/** A document opened from a source; with caching off, PDFBox keeps no fonts, images or colour spaces between pages. */
public class C extends hA {
    public C(X source, boolean cache) {
        super(source);
        if (!cache) {
            source.getDocument().setResourceCache(null);
        }
    }
}
