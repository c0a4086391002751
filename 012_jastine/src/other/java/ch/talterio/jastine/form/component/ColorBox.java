/*
 * Component drawn as one solid rectangle of a single color, both on screen and when a form cell is
 * printed. The foreground and background setters are overridden to do nothing, so only setColor
 * changes what is drawn.
 */
package ch.talterio.jastine.form.component;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.print.PageFormat;

import javax.swing.JComponent;

import ch.talterio.jastine.gui.form.component.support.PrintableElement;

public class ColorBox
	extends JComponent
	implements ValueHolder, PrintableElement
{
	private Color color = Color.BLACK;
	
	public ColorBox()
	{
		super();
		setFocusable(false);
		setColor(Color.BLACK);
	}
	
	public Object getValueObject() {
		return null;
	}

	public void setForeground(Color nColor) {}
	public void setBackground(Color nColor) {}

	public void paintComponent(Graphics g)
	{
		g.setColor(getColor());
		g.drawRect(0, 0, getWidth(), getHeight());
		g.fillRect(0, 0, getWidth(), getHeight());
	} // paintComponent
	
	/**
	 * sets the color of a color box.
	 * 
	 * @param value color to set
	 */
	public void setColor(Color value)
	{
		color = value;
	}

	/**
	 * gets the color of a color box.
	 * 
	 * @return color set
	 */
	public Color getColor()
	{
		return color;
	}
	
	public void printCell(Graphics2D g2d, FieldComponent c, PageFormat pf)
	{
		g2d.setColor(getColor());
		g2d.setStroke(new BasicStroke(0.5F));
	    int nx = (int) (c.getTextX());
	    int ny = (int) (c.getTextY());

	    // Cell size is scaled down by 1.3 for printing and truncated, e.g. a cell 40 wide gives
	    // (40 - 1) / 1.3 = 30.
	    int width = (int)((c.getRect().width - 1) / 1.3);
	    int height = (int)(c.getRect().height / 1.3);
	    
	    // A cell one unit high is printed as a horizontal line instead of a filled box.
	    if(c.getRect().height == 1)
	    {
	    	g2d.drawLine(nx, ny, nx + width, ny );
	    }
	    else
	    {
	    	g2d.drawRect(nx, ny, width, height);
	    	g2d.fillRect(nx, ny, width, height);
	    }
	    // The color is reset to black so later drawing on the same graphics does not inherit the
	    // box color.
	    g2d.setColor(Color.BLACK);
	}
}
