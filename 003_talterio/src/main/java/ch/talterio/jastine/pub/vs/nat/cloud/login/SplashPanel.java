/*
 * Fills the panel with a fixed red and draws an image from the resources centered on it, at its
 * natural size; it serves as the login dialog's placeholder while the browser loads.
 */
package ch.talterio.jastine.pub.vs.nat.cloud.login;

import ch.talterio.jfw.Resources;
import ch.talterio.jfw.gui.BasePanel;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;

import javax.swing.ImageIcon;

public class SplashPanel extends BasePanel {

    ImageIcon icon;
    Image image;
    Color background = new Color(226, 6, 19, 255);

    public SplashPanel() {
        super();

        icon = new ImageIcon(Resources.getInstance().getResource("telltax_192.png"));
        image = icon.getImage();

        setPreferredSize(new Dimension(400, 300));
        setOpaque(true);
    }

    @Override
    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        final Graphics2D g2 = (Graphics2D)g;

        g2.setColor(background);
        g2.fillRect(0, 0, getWidth(), getHeight());

        // Bild zentriert zeichnen
        int x = (getWidth() - image.getWidth(icon.getImageObserver())) / 2;
        int y = (getHeight() - image.getHeight(icon.getImageObserver())) / 2;

        g2.drawImage(image, x, y, image.getWidth(icon.getImageObserver()),
                image.getHeight(icon.getImageObserver()), this);
    }
}
