// Stand-in for the outside PDF library's (com.glance.pdf) one-time set-up; PDFBox needs only its font mapping.
package com.glance.pdf.render.F;

import org.apache.pdfbox.pdmodel.font.FontMappers;

/** Library set-up, called once per process before documents are opened. */
public final class i {
    private i() {
    }

    /** Prepares the system-font mapping that rendering of non-embedded fonts uses. */
    public static void A() {
        FontMappers.instance();
    }
}
