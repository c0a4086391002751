/*
 * Toggle button used as a check cell on a form, reporting 1.0 when selected and 0.0 otherwise.
 * Each dirty click is committed through the parent form field, and the outcome goes to the
 * parent's accept or reject. On screen a selected item shows a diagonal cross unless custom
 * painting is off. When printed, the item draws either the field's text or a cross scaled from the
 * field area.
 */
package ch.talterio.jastine.form.item;

import ch.talterio.jastine.border.FormContainer;
import ch.talterio.jastine.border.FormElement;
import ch.talterio.jfw.swing.Acceptable;
import ch.talterio.jfw.swing.JfwToggleButton;
import ch.talterio.jfw.util.StringUtils;

import java.awt.BasicStroke;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.print.PageFormat;

public class ToggleItem extends JfwToggleButton implements FormComponent, Captioned, FormElement, FormContainer
{
	private String tag = null;
	private boolean customPaint = true;


	public ToggleItem()
	{
		super();
		setBorderPainted( true );
	}


	@Override
	public Object getFormValue()
	{
		return isSelected() ? new Double( 1.0 ) : new Double( 0.0 );
	}


	/**
	 * Enables or disables the own painting of the selection. If <code>customPaint</code>
	 * is false, the superclass paints the component. <p>
	 *
	 * Default is true.
	 *
	 * @param customPaint true to use the own painting
	 */
	public void setCustomPaint( boolean customPaint )
	{
		this.customPaint = customPaint;
	}


	public boolean isCustomPaint()
	{
		return customPaint;
	}


	@Override
	public void actionPerformed( ActionEvent e )
	{
		super.actionPerformed( e );

		// Runs after the superclass has processed the click; the parent form field commits a dirty
		// state, and success or failure reaches the parent through markParentValid or
		// markParentInvalid.
		if( isDirty() && getParent() instanceof FormItem )
		{
			if( ( (FormField) getParent() ).tryCommit() )
				markParentValid();
			else
				markParentInvalid();
		}
	}


	@Override
	public void paintComponent( Graphics g )
	{
		if( customPaint )
			paintSelection( g );
		else
			super.paintComponent( g );

		// The border is painted in both cases, after the content, so the background fill does not
		// cover it.
		paintBorder( g );
	}


	protected void paintSelection( Graphics g )
	{
		// Coordinates of the last pixel: on a 20 by 20 button the cross runs from (0,0) to (19,19)
		// and from (19,0) to (0,19).
		int x = getWidth() - 1;
		int y = getHeight() - 1;
		
		setOpaque( true );
		if( isOpaque() )
		{
			g.setColor( getBackground() );
			g.fillRect( 0, 0, getWidth(), getHeight() );
		}
		
		// a selected item is drawn as a cross
		if( isSelected() )
		{
			g.setColor( getForeground() );
			g.drawLine( 0, 0, x, y );
			g.drawLine( x, 0, 0, y );
		}
	}


	@Override
	public String getCaption()
	{
		return tag;
	}


	@Override
	public void setCaption( String caption )
	{
		this.tag = caption;
	}
	

	public boolean isValidInForm()
	{
		if( getParent() instanceof Acceptable )
		{
			if( ( (Acceptable) getParent() ).isAcceptable() )
			{
				setDirty( false );
				return true;
			}
			else
				return false;
		}
		else
			return true;
	}
	
	
	public void markParentValid()
	{
		if( getParent() instanceof Acceptable )
			( (Acceptable) getParent() ).accept();
	}


	public void markParentInvalid()
	{
		if( getParent() instanceof Acceptable )
			( (Acceptable) getParent() ).reject();
	}
	
	
	@Override
	public boolean isFormFocusable()
	{
		return true;
	}


	@Override
	public boolean isClickable()
	{
		return true;
	}
	
	
	@Override
	public Component getChild( int index )
	{
		return 0 == index ? this : null;
	}

	
	@Override
	public boolean containsPoint( int x, int y )
	{
		// Only points with both x and y at least 5 and within the width and height count as inside.
		return x >= 5 ? y >= 5 && x < getWidth() && y < getHeight() : false;
	}
	

	public void setValueObject( Object value )
	{
		// Only Boolean values change the state; any other object, null included, is ignored.
		if( value instanceof Boolean )
			setChecked( (Boolean) value );
	}


	@Override
	public void printContent( Graphics2D g, FormField formField, PageFormat pf )
	{
		// With BIT_9 set in the field's flags, the field draws its own text and no cross is
		// printed.
		if( StringUtils.hasFlag( formField.getFlags(), FormItem.BIT_9 ) )
		{
			formField.drawText( g );
		}
		else if( 1.0d == formField.getPageSettings().getNumericValue() )
		{
			// Reached only when the page settings' numeric value is exactly 1.0; for any other
			// value nothing is printed. A thin 0.5 stroke draws the cross.
			g.setStroke( new BasicStroke( 0.5f ) );
			// Coordinates are the field area divided by 1.3, truncated, with the baseline offset
			// as the top; for x 100, width 40, height 20 and baseline 50, the lines run from
			// (76,50) to (107,65) and from (107,50) to (76,65).
			g.drawLine( (int)(formField.getArea().x / 1.3),
								  (int)formField.getBaselineOffset(),
								  (int)(formField.getArea().x/1.3 + formField.getArea().width / 1.3),
								  (int)(formField.getBaselineOffset() + formField.getArea().height / 1.3) );
			g.drawLine( (int)(formField.getArea().x/1.3 + formField.getArea().width/1.3),
								  (int)formField.getBaselineOffset(),
								  (int)(formField.getArea().x/1.3),
								  (int)(formField.getBaselineOffset() + formField.getArea().height / 1.3) );
		}
	}


	@Override
	public Insets getFormInsets()
	{
		return new Insets( 0, 0, 0, 0 );
	}

}
