// Stand-in for the outside PDF library's (com.glance.pdf) outline entry for the writer.
package com.glance.pdf.A;

import java.util.ArrayList;
import java.util.List;

/** A bookmark of a written PDF: a title and the 1-based page it opens; made under the outline root or another bookmark. */
public class C {
    final String title;
    final int page;
    final List<C> children = new ArrayList<C>();

    public C(I document, String title, int page) {
        this.title = title;
        this.page = page;
        document.entries.add(this);
    }

    public C(C parent, String title, int page) {
        this.title = title;
        this.page = page;
        parent.children.add(this);
    }
}
