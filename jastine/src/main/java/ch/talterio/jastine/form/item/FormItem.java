/*
 * Declares the contract for items placed on a form. It covers their owner, page settings and
 * appearance (colour, border, padding, scale, font style, alignment), and content operations such
 * as reset, clearContent, applyChanges and refresh. It also covers printing via paintPage and
 * state such as visibility, read-only and required. It defines single-bit flag constants that
 * callers combine with OR and test one by one, as the toggle item does with BIT_9 when printing.
 */
package ch.talterio.jastine.form.item;

import ch.talterio.jastine.model.ComponentBuilder;
import ch.talterio.jastine.model.DataElement;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.print.PageFormat;

public interface FormItem extends Placeable
{
	/**
	 * Zero, meaning no flag bit is set.
	 */
	public static final int NONE = 0x000;

	/**
	 * Each BIT_n constant has only bit n set, so it equals 2 to the power n: BIT_9 is 0x0200, or
	 * 512, and BIT_0 | BIT_9 gives 0x0201.
	 */
	public static final int BIT_0  = 0x0001;
	public static final int BIT_1  = 0x0002;
	public static final int BIT_2  = 0x0004;
	public static final int BIT_3  = 0x0008;
	public static final int BIT_4  = 0x0010;
	public static final int BIT_5  = 0x0020;
	public static final int BIT_6  = 0x0040;
	public static final int BIT_7  = 0x0080;
	public static final int BIT_8  = 0x0100;
	public static final int BIT_9  = 0x0200;
	public static final int BIT_10 = 0x0400;
	public static final int BIT_11 = 0x0800;
	public static final int BIT_12 = 0x1000;


	/**
	 * The owner is a FormComponent, the same interface that the label, panel and toggle items
	 * implement.
	 */
	public void setOwner( FormComponent owner );
	public FormComponent getOwner();
	
	public void setPageSettings( DataElement pageSettings );
	public DataElement getPageSettings();
	
	public void setColor( Color color );
	public Color getColor();
	
	public void setBorderWidth( int borderWidth );
	public int getBorderWidth();
	
	public void setPadding( int padding );
	public int getPadding();

	public void setTitle( String title );
	public String getTitle();
	public void setSubtitle( String subtitle );
	public String getSubtitle();

	public void reset();
	public void clearContent();
	public void applyChanges();
	public void refresh();

	public void setAlignment( int alignment );

	public ComponentBuilder getItemLayout();
	public void checkCellToggled();
	
	public void paintPage( Graphics2D g, PageFormat pf, float pageWdith );
	public void setHeight( int height );
	/**
	 * Returns the OR-combined draw flags that setHeight sets, as checked with BIT_9 when a toggle
	 * item prints.
	 */
	public int getFlags();
	
	public void setIndent( int indent );

	public void setSpacing( int spacing );
	
	public void setScaleX( double scaleX );
	public double getScaleX();
	public void setScaleY( double scaleY );
	public double getScaleY();
	
	public void setBold( boolean flag );
	public boolean isBold();
	
	public String getLabel();
	public void setLabel( String label );

	public void setItalic( boolean flag );
	
	public void setUnderline( boolean flag );
	public boolean isUnderline();

	public void insertItem( ComponentBuilder componentBuilder, int position );

	public void setVisibleFlag( boolean flag );
	public boolean isVisibleFlag();
	
	public void setReadOnly( boolean flag );
	public boolean isReadOnly();
	
	
	/**
	 * Sets the name of the item.
	 *
	 * @param name the name of the item
	 */
	public void setActionKey( String name );
	
	public String getActionKey();

	
	/**
	 * Sets the description of the item.
	 *
	 * @param description the description of the item
	 */
	public void setActionToolTipKey( String description );
	
	public String getActionToolTipKey();

	public void focusField();

	public void setRequired( boolean flag );
	public boolean isRequired();
}
