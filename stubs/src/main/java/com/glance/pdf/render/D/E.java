// Stand-in for the outside PDF library's (com.glance.pdf) jump target: a page and a vertical position.
package com.glance.pdf.render.D;

/** A place in the document: the page (0-based) and, when the PDF gives it, the top y in PDF points (from the page bottom). */
public class E {
    private final int page;
    private final Double top;

    E(int page, Double top) {
        this.page = page;
        this.top = top;
    }

    /** 0-based index of the target page. */
    public int C() {
        return page;
    }

    /** The y coordinate of the target's top edge in PDF points measured from the page bottom, or null. */
    public Double F() {
        return top;
    }
}
