package ch.talterio.jastine.form.component;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.print.PageFormat;

import javax.swing.JComponent;

import ch.talterio.jastine.form.AbstractVisualFormPage;
import ch.talterio.jastine.form.component.widget.api.PrintableElement;
import ch.talterio.jfw.tools.GuiTools;

/**
 * The form page is painted in this panel
 */
public class PageView 
	extends JComponent
	implements ValueHolder, PrintableElement
{
	/** The image to render */
	private Image image = null;

	/** The smoothed state of the image */
	private boolean smoothed = false;
	
	/**
	 * Creates a new instance
	 */
	public PageView() {
		this.setFocusable(false);
	}

	/**
	 * This component contains no value
	 * @return always <code>null</code>
	 * @see ValueHolder#getValue2()
	 */
	public Object getValue2() {
		return null;
	}	

	/**
	 * Sets the image to display
	 * 
	 * @param image The image 
	 */
	public void setImage(Image image) {
		// The smoothing flag is applied to each new image, so setSmoothed should be called before
		// setImage for it to take effect on load.
		if (this.isSmoothed())
			this.image = GuiTools.processImage(image);
		else
			this.image = image;
	}
	
	/**
	 * Returns the current image
	 * 
	 * @return the current image
	 */
	public Image getImage() {
		return this.image;
	}
	
	/**
	 * Sets the smoothed state and converts the current image accordingly
	 * 
	 * @param smooth The new state
	 */
	public void setSmoothed(boolean smooth) {
		// Turning smoothing on processes the current image once; turning it off processes it three
		// more times. No original copy is kept.
		if (this.image != null && !this.isSmoothed() && smooth)
			this.image = GuiTools.processImage(this.image);
		else if (this.image != null && this.isSmoothed() && !smooth) {
			this.image = GuiTools.processImage(this.image);
			this.image = GuiTools.processImage(this.image);
			this.image = GuiTools.processImage(this.image);			
		}
		
		// The flag is updated even when no image is set, so the next setImage uses it.
		this.smoothed = smooth;
	}
	
	/**
	 * @return the smoothed state
	 */
	public boolean isSmoothed() {
		return this.smoothed;
	}
	
	/**
	 * Paints the image on the panel
	 * 
	 * @see javax.swing.JComponent#paintComponent(java.awt.Graphics)
	 */
	@Override
	public void paintComponent(Graphics g) {
		if (this.image != null) {
			// Assumes the parent is a BoundedParent and the grandparent an AbstractVisualFormPage;
			// any other hierarchy throws ClassCastException.
			Rectangle rectangle = ((BoundedParent)this.getParent()).getRect();
			Graphics2D g2 = (Graphics2D)g;
			// The image is scaled to fill the field rectangle at the page zoom; for example, a
			// 200px image in a 100px field at zoom 1.5 gives a scale of 1.5 / 2 = 0.75.
			double scaleX = (double)this.image.getWidth(null) / (double)rectangle.width;
			double scaleY = (double)this.image.getHeight(null) / (double)rectangle.height;
			g2.scale(((AbstractVisualFormPage)this.getParent().getParent()).getZoomFactor() / scaleX, ((AbstractVisualFormPage)this.getParent().getParent()).getZoomFactor() / scaleY);
			g.drawImage(this.image, 0, 0, null);
		}
	}
	
	/**
	 * Prints the image that is displayed on the panel
	 */
	public void printPage(Graphics2D g2, FieldComponent fieldComponent, PageFormat format) {
		Image img = this.getImage();
		// The field size is divided by 1.3 when printing; for example, a width of 130 is drawn 100
		// wide.
		if (img != null)
			g2.drawImage(img, (int)fieldComponent.getTextX(), (int)fieldComponent.getTextY(), (int)(fieldComponent.getRect().width / 1.3), (int)(fieldComponent.getRect().height / 1.3), null);
	}
}
