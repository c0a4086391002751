// Stand-in for the outside PDF library's (com.glance.pdf) document catalog as one caller names it (see MA).
package com.glance.pdf.render;

import com.glance.pdf.render.F.X;

/** The catalog of an opened document; the same as {@link MA}. */
public class NA extends MA {
    NA(X source) {
        super(source);
    }
}
