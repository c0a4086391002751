/*
 * Draws each tree cell as a document icon with the node's status symbol laid over it. One renderer
 * instance serves every row: for each cell it sets the status icon as the overlay of three shared
 * icons, picks one of them and lets the default renderer build the label. The root gets no icons,
 * nodes that are not leaves use the plain icon whether open or closed, and leaves switch to a
 * focused icon when selected. The background comes from a static default that the tree sets.
 */
package ch.talterio.jastine.tree;

import ch.talterio.jastine.viewer.tree.OverlayIcon;
import ch.talterio.jfw.ResourceLoader;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellRenderer;

/**
 * Extends javax.swing.tree.DefaultTreeCellRenderer
 * in order to support the node status symbols
 */
public class NodeRenderer extends DefaultTreeCellRenderer
{
    /**
     * Static default read by each renderer once at construction.
     */
    private static Color background = Color.getColor("F0F0F0"); //background color
    private String plainIconName = "document_plain_small.png";
    private String iconName = "document_small.png";
    private String focusedIconName = "document_small_focused.png";

    private OverlayIcon plainIcon;
    private OverlayIcon leafIcon;
    private OverlayIcon focusedLeafIcon;

    /**
     * Only renderers constructed afterwards pick this up, because loadIcons reads the colour once.
     */
    static void setDefaultBackground(Color newBackground)
    {
        background = newBackground;
    }

    public NodeRenderer()
    {
        loadIcons();
    }

    private void loadIcons()
    {
        plainIcon = new OverlayIcon(ResourceLoader.getInstance().getResource(plainIconName));
        leafIcon = new OverlayIcon(ResourceLoader.getInstance().getResource(iconName));
        focusedLeafIcon = new OverlayIcon(ResourceLoader.getInstance().getResource(focusedIconName));

        // Both the component background and the colour for unselected cells are set, so unselected
        // rows blend with the tree.
        setBackground(background);
        setBackgroundNonSelectionColor(background);
    }

    @Override
    public Component getTreeCellRendererComponent(JTree tree, Object value,
                                                  boolean sel, boolean expanded, boolean leaf,
                                                  int row, boolean hasFocus)
    {
        final StatusNode node = (StatusNode) value;

        if (node.isRoot())
        {
            // Clearing the icons keeps the root from showing the icons left over from the previous
            // cell.
            setOpenIcon(null);
            setClosedIcon(null);
            setLeafIcon(null);
            return super.getTreeCellRendererComponent(tree, value, sel,
                    expanded, leaf, row, hasFocus);
        }

        //set node status icons
        plainIcon.setOverlay(node.getStatus().getIcon());
        // Each cell overwrites the overlays of these shared icon objects; the returned component
        // is painted before the next cell is prepared, so the icons in use always match the
        // current node.
        leafIcon.setOverlay(node.getStatus().getIcon());
        focusedLeafIcon.setOverlay(node.getStatus().getIcon());

        setOpenIcon(plainIcon);
        setClosedIcon(plainIcon);

        // Selection only swaps the leaf icon; other nodes show plainIcon either way.
        if (sel)
        {
            setLeafIcon(focusedLeafIcon);
        }
        else
        {
            setLeafIcon(leafIcon);
        }
        return super.getTreeCellRendererComponent(tree, value, sel,
                expanded, leaf, row, hasFocus);
    }
}
