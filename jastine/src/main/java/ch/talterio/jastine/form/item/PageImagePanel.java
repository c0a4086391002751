/*
 * Form component that shows an image fitted to its field's area, on screen and in print. The
 * scaled flag records whether the stored image has passed through StringUtils.transformImage.
 * setImage applies the transform to a new image when the flag is on, and setScaled converts an
 * image that is already stored. Either way, the stored image matches the flag whichever is called
 * first.
 */
package ch.talterio.jastine.form.item;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.print.PageFormat;

import javax.swing.JComponent;

import ch.talterio.jastine.gui.ChangeNotifier;
import ch.talterio.jastine.border.FormContainer;
import ch.talterio.jfw.util.StringUtils;

/**
 * Grafik im Formular.
 */
public class PageImagePanel extends JComponent implements FormComponent, FormContainer {
	private Image image = null;
	private boolean scaled = false;
	
	public PageImagePanel() {
		setFocusable(false);
	}
	
	@Override
	public Object getFormValue() {
		return null;
	}
    
    /**
     * Bild setzen, bei gesetztem Flag transformiert.
     */
    public void setImage(Image image) {
        
        if (isScaled()) {
            this.image = StringUtils.transformImage(image);
        }
        else {
            this.image = image;
        }
    }
    
    /**
     * Bild zurueckgeben.
     */
    public Image getImage() {
        
        return image;
    }

    /**
     * Transformation des Bildes ein- oder ausschalten.
     */
    public void setScaled(boolean scaled) {
        
        if ((image != null) && !isScaled() && scaled) {
            image = StringUtils.transformImage(image);
        }
        else if ((image != null) && isScaled() && !scaled) {
            // drei weitere Transformationen heben die erste wieder auf
            image = StringUtils.transformImage(image);
            image = StringUtils.transformImage(image);
            image = StringUtils.transformImage(image);
        }

        this.scaled = scaled;
    }

    /**
     * Zurueckgeben ob transformiert
     */
    public boolean isScaled() {

        return scaled;
    }
	
	@Override
	public void paintComponent(Graphics g) {
		if (image != null) {

            // The parent must be a FormField and its parent a ChangeNotifier; the area gives the
            // unzoomed size the image is fitted to.
            Rectangle myTruth = ((FormField)getParent()).getArea();
            Graphics2D g2 = (Graphics2D)g;

            // Skalierung holen:
            double scaleX = (double) image.getWidth(null) / myTruth.width;
            double scaleY = (double) image.getHeight(null) / myTruth.height;

            g2.scale(((ChangeNotifier)getParent().getParent()).getZoomFactor() / scaleX,
                     ((ChangeNotifier)getParent().getParent()).getZoomFactor() / scaleY);

            g.drawImage(image, 0, 0, null);
			}
		}

	@Override
	public void printContent(Graphics2D g2, FormField c, PageFormat pf)
	{
		Image image = getImage();
		
		if (image != null)
        {
            g2.drawImage(image,c.getArea().x, c.getArea().y,
                                                   (int)(c.getArea().width/1.3), (int)(c.getArea().height/1.3), null);
		}		
	}
}
