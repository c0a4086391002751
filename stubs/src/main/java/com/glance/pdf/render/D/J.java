// Stand-in for the outside PDF library's (com.glance.pdf) outline list: the bookmarks on one level.
package com.glance.pdf.render.D;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/** One level of the PDF outline: an ordered list of bookmarks ({@link F}). */
public class J {
    private final List<F> items = new ArrayList<F>();

    void add(F item) {
        items.add(item);
    }

    /** Iterates over the bookmarks ({@link F}) of this level in document order. */
    public Iterator A() {
        return items.iterator();
    }

    /** Number of bookmarks on this level. */
    public int B() {
        return items.size();
    }
}
