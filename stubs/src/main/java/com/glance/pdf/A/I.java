// Stand-in for the outside PDF library's (com.glance.pdf) outline of a PDF to be written.
package com.glance.pdf.A;

import java.util.ArrayList;
import java.util.List;

/** The outline (top-level bookmarks, {@link C}) the writer puts into a PDF. */
public class I {
    final List<C> entries = new ArrayList<C>();

    public I() {
    }
}
