// Stand-in for the outside PDF library's (com.glance.pdf) bookmark action; a page jump is the subclass H.
package com.glance.pdf.render.D;

/** The action of a bookmark that is not a jump to a page of this document. */
public class G {
}
