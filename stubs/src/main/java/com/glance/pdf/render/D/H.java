// Stand-in for the outside PDF library's (com.glance.pdf) "go to" bookmark action.
package com.glance.pdf.render.D;

/** A bookmark action that jumps to a place ({@link E}) in this document. */
public class H extends G {
    private final E destination;

    H(E destination) {
        this.destination = destination;
    }

    /** The place jumped to. */
    public E B() {
        return destination;
    }
}
