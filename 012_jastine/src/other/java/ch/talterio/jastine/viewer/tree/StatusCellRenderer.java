/*
 * Renders tree rows whose values are StatusTreeNode, drawing a document icon with the node's
 * status icon laid over it. The three overlay icons and the background are set up once per
 * renderer. Each call to getTreeCellRendererComponent then rewrites the overlays from the node's
 * status before delegating to DefaultTreeCellRenderer, so the icons match the row being painted.
 */
package ch.talterio.jastine.viewer.tree;

import ch.talterio.jfw.ResourceLoader;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellRenderer;

public class StatusCellRenderer extends DefaultTreeCellRenderer {

	/**
	 * Shared by all renderers, but read only when a renderer is constructed, so a later change
	 * leaves existing renderers as they are.
	 */
	private static Color background = Color.getColor("F0F0F0");
	
  private String plainIconName = "document_plain_small.png";
  private String iconName = "document_small.png";
  private String focusedIconName = "document_small_focused.png";
  private OverlayIcon plainIcon;
  private OverlayIcon leafIcon;
  private OverlayIcon focusedLeafIcon;
  
  /**
   * sets the background color used by renderers created afterwards
   * @param color
   */
  static void setBackground2(Color color) {
  	background = color;	
  }
  
  public StatusCellRenderer() {
    updateIcons();    
  }

  private void updateIcons() {
    this.plainIcon = new OverlayIcon(ResourceLoader.getInstance().getResourceUrl(plainIconName));
    this.leafIcon = new OverlayIcon(ResourceLoader.getInstance().getResourceUrl(iconName));
    this.focusedLeafIcon = new OverlayIcon(ResourceLoader.getInstance().getResourceUrl(focusedIconName));
    
		this.setBackground(background);
		this.setBackgroundNonSelectionColor(background);
    
  }

  @Override
  public Component getTreeCellRendererComponent(JTree tree, 
      Object value, 
      boolean sel,
      boolean expanded,
      boolean isLeaf,
      int row,
      boolean hasFocus) {
    // Every value in the tree is expected to be a StatusTreeNode; any other type fails this cast.
    StatusTreeNode node = (StatusTreeNode)value;
   
    // The root row is drawn with no icon at all.
    if (node.isRoot()) {
      setOpenIcon(null);
      setClosedIcon(null);
      setLeafIcon(null);
      return super.getTreeCellRendererComponent(
          tree, value, sel, expanded, isLeaf, row, hasFocus);
    }
        
    // The same three icon objects serve every row, so their overlays are reset on each call.
    plainIcon.setOverlay(node.getStatus().getIcon());
    leafIcon.setOverlay(node.getStatus().getIcon());
    focusedLeafIcon.setOverlay(node.getStatus().getIcon());
    
    setOpenIcon(plainIcon);
    setClosedIcon(plainIcon);
    
    if (sel) {
      setLeafIcon(focusedLeafIcon); 
    } else {
      setLeafIcon(leafIcon);
    }   
    
    return super.getTreeCellRendererComponent(
              tree, value, sel, expanded, isLeaf, row, hasFocus);
  }

  
}
