// Stand-in for the outside PDF library's (com.glance.pdf) document catalog: outline, page count, source.
package com.glance.pdf.render;

import com.glance.pdf.render.D.C;
import com.glance.pdf.render.D.F;
import com.glance.pdf.render.D.J;
import com.glance.pdf.render.F.X;

import org.apache.pdfbox.pdmodel.PDDocument;

/** The catalog of an opened document. */
public class MA {
    protected final X source;

    MA(X source) {
        this.source = source;
    }

    /** The top level of the outline (bookmarks), or null when the document has none. */
    public J A() throws C {
        PDDocument document = source.getDocument();
        return F.read(document, document.getDocumentCatalog().getDocumentOutline());
    }

    /** The number of pages. */
    public int B() {
        return source.getDocument().getNumberOfPages();
    }

    /** The source the document was opened from. */
    public X E() {
        return source;
    }
}
