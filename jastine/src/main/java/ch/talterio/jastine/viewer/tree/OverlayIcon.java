/*
 * Paints a base icon and, if one is set, an overlay icon on top of it, placed at the center or a
 * corner. The reported size is always that of the base icon, so the overlay never enlarges the
 * space given to the icon.
 */
package ch.talterio.jastine.viewer.tree;

import java.awt.Component;
import java.awt.Graphics;
import java.net.URL;

import javax.swing.Icon;
import javax.swing.ImageIcon;

/**
 * an icon with an overlay.
 * you can either set an icon or a image-url.
 * The overlay can be placed in the center or at one of the corners.
 */
public class OverlayIcon implements Icon
{

  public enum Corner { CENTER, TOP_LEFT, TOP_RIGHT, BOTTOM_LEFT, BOTTOM_RIGHT }

  private final Icon baseIcon;
  private Icon overlay;
  private Corner alignment = Corner.BOTTOM_RIGHT;

  public OverlayIcon(URL urlIcon)
  {
    this(new ImageIcon(urlIcon));
  }

  public OverlayIcon(Icon baseIcon)
  {
    this(baseIcon, null);
  }

  public OverlayIcon(Icon baseIcon, Icon overlay) {
    this.baseIcon = baseIcon;
    this.overlay = overlay;
  }

  public void setOverlay(Icon imageOverlay) {
    // Rejects an overlay only if it is both wider and taller than the base icon; one larger in a
    // single dimension is accepted.
    if (imageOverlay != null &&
      imageOverlay.getIconWidth() > baseIcon.getIconWidth() &&
      imageOverlay.getIconHeight() > baseIcon.getIconHeight()) {
      throw new RuntimeException("Overlay-Icon mustn't be greater than the Main-Icon");
    }
    this.overlay = imageOverlay;
  }

  public void clearOverlay() {
    this.overlay = null;
  }

  public void setAlignment(Corner alignment) {
    this.alignment = alignment;
  }

  public void paintIcon(Component comp, Graphics g, int x, int y) {
    baseIcon.paintIcon(comp, g, x, y);
    if (overlay == null) {
      return;
    }
    // With a 16x16 base and an 8x8 overlay, both deltas are 8: BOTTOM_RIGHT draws at x+8,y+8,
    // CENTER at x+4,y+4, and TOP_LEFT falls to default with no offset.
    int deltaX = baseIcon.getIconWidth() - overlay.getIconWidth();
    int deltaY = baseIcon.getIconHeight() - overlay.getIconHeight();
    switch (alignment) {
      case CENTER:
        x += deltaX / 2;
        y += deltaY / 2;
        break;
      case TOP_RIGHT:
        x += deltaX;
        break;
      case BOTTOM_LEFT:
        y += deltaY;
        break;
      case BOTTOM_RIGHT:
        x += deltaX;
        y += deltaY;
        break;
      default:
        break;
    }
    overlay.paintIcon(comp, g, x, y);
  }

  public int getIconWidth() {
    return baseIcon.getIconWidth();
  }

  public int getIconHeight() {
    return baseIcon.getIconHeight();
  }

}
