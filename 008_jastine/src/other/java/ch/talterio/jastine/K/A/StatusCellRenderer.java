/*
 * Renders StatusTreeNode rows in a JTree as a document icon with the node's status symbol laid
 * over it. Three OverlayIcon objects are built once per renderer and reused for every row, so each
 * call first sets their overlay from the node's status and then lets the superclass build the
 * label.
 */
package ch.talterio.jastine.K.A;

import ch.talterio.jfw.I;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellRenderer;

public class StatusCellRenderer extends DefaultTreeCellRenderer {

    /**
     * Shared by all renderers, but initIcons reads it only at construction, so setBackgroundColor
     * affects only renderers created afterwards.
     */
    private static Color backgroundColor = Color.getColor("F0F0F0");

    private String plainIconFile = "document_plain_small.png";
    private String iconFile = "document_small.png";
    private String focusedIconFile = "document_small_focused.png";

    private OverlayIcon plainIcon;
    private OverlayIcon icon;
    private OverlayIcon focusedIcon;

    static void setBackgroundColor(Color color) {
        backgroundColor = color;
    }

    public StatusCellRenderer() {
        initIcons();
    }

    private void initIcons() {
        // I.ㆌ().Ī resolves the file name to a URL, which OverlayIcon loads as an ImageIcon.
        plainIcon = new OverlayIcon(I.ㆌ().Ī(plainIconFile));
        icon = new OverlayIcon(I.ㆌ().Ī(iconFile));
        focusedIcon = new OverlayIcon(I.ㆌ().Ī(focusedIconFile));
        this.setBackground(backgroundColor);
        this.setBackgroundNonSelectionColor(backgroundColor);
    }

    public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, boolean expanded, boolean leaf, int row, boolean hasFocus) {
        StatusTreeNode node = (StatusTreeNode) value;
		// The root row gets no icon at all; the icon setters are cleared before the superclass
		// renders it.
		if (node.isRoot()) {
            setOpenIcon(null);
            setClosedIcon(null);
            setLeafIcon(null);
			return super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);
        }

        // The icon objects are shared across rows, so the overlay must be set on every call, or a
        // row would show the previous row's status; NO_STATUS has a null icon, which clears the
        // overlay.
        plainIcon.setOverlay(node.getStatus().getIcon());
        icon.setOverlay(node.getStatus().getIcon());
        focusedIcon.setOverlay(node.getStatus().getIcon());

        setOpenIcon(plainIcon);
        setClosedIcon(plainIcon);
        // Only leaves switch to the focused variant when selected; folders use the plain icon
        // whether open or closed.
        if (sel) {
            setLeafIcon(focusedIcon);      
        } else {
            setLeafIcon(icon);
        }

        return super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);
    }


}
