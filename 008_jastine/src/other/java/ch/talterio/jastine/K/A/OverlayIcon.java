package ch.talterio.jastine.K.A;

import java.awt.Component;
import java.awt.Graphics;
import java.net.URL;

import javax.swing.Icon;
import javax.swing.ImageIcon;

/**
 * Ueber eine BitmapIcon wird auf einer Hauptbitmap ein Overlay (ein zweites Bild) gelegt.
 * Overlay mussn dabei nicht exakt gleich gross sein wie das Bild selbst.
 */
public class OverlayIcon implements Icon {


	private final Icon baseIcon;
	private Icon overlay;
	private Position position = Position.BOTTOM_RIGHT;

	/**
	 * Konstruktor
	 * @param baseIcon Haupt-Icon
	 */
	public OverlayIcon(URL baseIcon) {
        this(new ImageIcon(baseIcon));
	}


	public OverlayIcon(Icon baseIcon) {
        this(baseIcon, null);
    }

    /**
     * Konstruktor
	 * @param baseIcon Haupt-Icon
	 * @param overlay Overlay-Icon
	 */
	public OverlayIcon(Icon baseIcon, Icon overlay) {
		this.baseIcon = baseIcon;
		this.overlay = overlay; 
	}

	/**
	 * Setzt das Overlay 
	 * @param overlay Overlay
	 */
	public void setOverlay(Icon overlay) {
		// Rejects an overlay only if it is larger in both width and height; one larger in a single
		// dimension is accepted and drawn past the edge.
		if (overlay != null && overlay.getIconWidth() > baseIcon.getIconWidth() && overlay.getIconHeight() > baseIcon.getIconHeight()) {
			throw new RuntimeException("Overlay-Icon mustn't be greater than the Main-Icon");
		}
		this.overlay = overlay;
	}
	
	/**
	 * Loescht das Overlay
	 */
	public void clearOverlay() {
		overlay = null;
	}	
	
	/**
	 * Setzt die Position des Overlays. 
	 * Defaultwert: {@link OverlayIcon.Position#BOTTOM_RIGHT}.
	 * 
	 * @param position Overlay-Position
	 */
	public void setPosition(Position position) {
		this.position = position;
	}	
	// ---- Icon ----

	public void paintIcon(Component c, Graphics g, int x, int y) {
		baseIcon.paintIcon(c, g, x, y);
		if (overlay == null) {
			return;
		}
		// Overlay noch mit hineinrechnen
		int xOffset = baseIcon.getIconWidth() - overlay.getIconWidth();
		int yOffset = baseIcon.getIconHeight() - overlay.getIconHeight();
		// TOP_LEFT has no case and keeps the base origin.
		switch(position) {
			case CENTER : {
				x += xOffset/2;
				y += yOffset/2;
				break;
			} case TOP_RIGHT: {
				x += xOffset;
				break;
			} case BOTTOM_LEFT: {
				y += yOffset;
				break;
			} case BOTTOM_RIGHT: {
				x += xOffset;
				y += yOffset;
				break;
			}
		}
		overlay.paintIcon(c, g, x, y);
	}
	
	/**
	 * The size is always that of the base icon; the overlay never enlarges it.
	 */
	public int getIconWidth() {
		return baseIcon.getIconWidth();
	}
	
	public int getIconHeight() {
		return baseIcon.getIconHeight();
	}
	
	public enum Position {
		CENTER, TOP_LEFT, TOP_RIGHT, BOTTOM_LEFT, BOTTOM_RIGHT;
	}

}
