package ch.talterio.jastine.form.item;

import ch.talterio.jastine.border.FormContainer;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.print.PageFormat;

import javax.swing.JComponent;

/**
 * Control that displays an area filled with a color
 */
public class ColorSwatch extends JComponent implements FormComponent, FormContainer
{
  /**
   * Color to display
   */
  private Color color = Color.BLACK;


  /**
   * Constructor
   */
  public ColorSwatch()
  {
    setFocusable( false );
    // The color is set through the setter, separate from the field default, so subclasses
    // overriding setColor see the initial value.
    setColor( Color.BLACK );
  }


  /**
   * Implementation of FormComponent function
   * 
   * @returns null
   */
  @Override
  public Object getFormValue( )
  {
    return null;
  }


  /**
   * Set the color to display
   * 
   * @param color Color to display
   */
  public void setColor( Color color )
  {
    this.color = color;
  }


  /**
   * Get the color being displyed
   * 
   * @return Color
   */
  public Color getColor( )
  {
    return( color );
  }


  /**
   * Disable foreground to avoid clobbering swatch
   * 
   * @param c Color
   */
  public void setForeground( Color c )
  {
    //leave empty to ensure the swatch color isn't ruined
  }


  /**
   * Disable background to avoid clobbering swatch
   * 
   * @param c Color
   */
  public void setBackground( Color c )
  {
    //leave empty to ensure background color isn't ruined
  }


  /**
   * Paint
   * 
   * @param g Graphics Object
   */
  @Override
  public void paintComponent( Graphics g )
  {
    g.setColor( getColor() );
    // Drawing starts at the origin, since Graphics here is already
    // relative to this component.
    g.drawRect( 0, 0, getWidth(), getHeight() );
    g.fillRect( 0, 0, this.getWidth(), this.getHeight() );
  }

  
  /**
   * Print the swatch into the area of the given form field
   */
  public void printContent( Graphics2D g, FormField ff, PageFormat pf )
  {
    g.setColor( getColor() );
    g.setStroke( new BasicStroke( 0.5f ) );

    int x;
    int y;
    int width;
    int height;

    // Defaults
    x      = (int) ff.getTextX();
    y      = (int) ff.getBaselineOffset();
    // Field sizes are divided by 1.3 to scale to print units, e.g. a width of 131 gives (130)/1.3
    // = 100.
    width  = (int) ( ( ff.getArea().width - 1 ) / 1.3 );
    height = (int) ( ( ff.getArea().height ) / 1.3 );

    // An area one pixel high is drawn as a line
    if( ff.getArea().height == 1 )
    {
      // An area one pixel high becomes a horizontal line, since a filled rectangle that thin might
      // not show.
      g.drawLine( x, y, x + width, y );
    }
    else
    {
      g.drawRect( x, y, width, height );
      g.fillRect( x, y, width, height );
    }

    // The color is reset to black so later printing on the same Graphics is not drawn in the
    // swatch color.
    g.setColor( Color.BLACK );
  }
}  // end ColorSwatch class
