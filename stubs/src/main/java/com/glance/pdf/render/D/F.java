// Stand-in for the outside PDF library's (com.glance.pdf) outline entry (a bookmark), read with PDFBox.
package com.glance.pdf.render.D;

import java.io.IOException;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.interactive.action.PDAction;
import org.apache.pdfbox.pdmodel.interactive.action.PDActionGoTo;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.destination.PDDestination;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.destination.PDNamedDestination;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.destination.PDPageDestination;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.destination.PDPageXYZDestination;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.outline.PDOutlineItem;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.outline.PDOutlineNode;

/** A bookmark: its title, its action (a jump to a page is an {@link H}) and its sub-bookmarks. */
public class F {
    private final String title;
    private final G action;
    private final J children;

    private F(String title, G action, J children) {
        this.title = title;
        this.action = action;
        this.children = children;
    }

    /** Reads the children of an outline node into a list; null when the node has none. */
    public static J read(PDDocument document, PDOutlineNode node) throws C {
        if (node == null || !node.hasChildren()) {
            return null;
        }
        J list = new J();
        try {
            for (PDOutlineItem item : node.children()) {
                list.add(new F(item.getTitle(), readAction(document, item), read(document, item)));
            }
        } catch (IOException | RuntimeException e) {
            throw new C("Cannot read the outline", e);
        }
        return list;
    }

    /** A page jump (the item's destination or a GoTo action) becomes an H; any other action a plain G. */
    private static G readAction(PDDocument document, PDOutlineItem item) throws IOException {
        PDDestination dest = item.getDestination();
        if (dest == null) {
            PDAction action = item.getAction();
            if (!(action instanceof PDActionGoTo)) {
                return action == null ? null : new G();
            }
            dest = ((PDActionGoTo) action).getDestination();
        }
        if (dest instanceof PDNamedDestination) {
            dest = document.getDocumentCatalog().findNamedDestinationPage((PDNamedDestination) dest);
        }
        if (!(dest instanceof PDPageDestination)) {
            return new G();
        }
        PDPageDestination pageDest = (PDPageDestination) dest;
        int index = pageDest.retrievePageNumber();
        if (index < 0) {
            PDPage page = pageDest.getPage();
            index = page == null ? -1 : document.getPages().indexOf(page);
        }
        Double top = null;
        if (dest instanceof PDPageXYZDestination && ((PDPageXYZDestination) dest).getTop() != -1) {
            top = Double.valueOf(((PDPageXYZDestination) dest).getTop());
        }
        return new H(new E(Math.max(index, 0), top));
    }

    /** The title. */
    public String F() {
        return title;
    }

    /** The action run when the bookmark is chosen, or null. */
    public G B() {
        return action;
    }

    /** The sub-bookmarks, or null when there are none. */
    public J G() {
        return children;
    }

    @Override
    public String toString() {
        return title;
    }
}
