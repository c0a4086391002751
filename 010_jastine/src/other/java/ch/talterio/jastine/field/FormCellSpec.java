package ch.talterio.jastine.field;

import ch.talterio.jastine.style.CellLayout;
import ch.talterio.jastine.style.CellStyle;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.print.PageFormat;

/**
 * Spec interface that defines any type of cell.
 */
public interface FormCellSpec
   extends Cell {

	/** Constants to flag cells. */
	public static final int FLAG_NONE     = 0;
	/**
	 * Single-bit flags, combined with bitwise OR in setFlags and tested per bit, e.g. 1 | 512 =
	 * 513. The names give only the bit value, not its meaning; bit 512 makes CheckCell print text
	 * instead of an X.
	 */
	public static final int FLAG_BIT_1    = 1;
	public static final int FLAG_BIT_2    = 2;
	public static final int FLAG_BIT_4    = 4;
	public static final int FLAG_BIT_8    = 8;
	public static final int FLAG_BIT_16   = 16;
	public static final int FLAG_BIT_32   = 32;
	public static final int FLAG_BIT_64   = 64;
	public static final int FLAG_BIT_128  = 128;
	public static final int FLAG_BIT_256  = 256;
	public static final int FLAG_BIT_512  = 512;
	public static final int FLAG_BIT_1024 = 1024;
	public static final int FLAG_BIT_2048 = 2048;
	/**
	 * Highest defined bit; values up to 8191 cover every combination of these flags.
	 */
	public static final int FLAG_BIT_4096 = 4096;

    /**
     * Sets the component for this cell.
     * 
     * @param comp editor component for this cell
     */
    public void setCellComponent( EditorComponent comp );

    /**
     * Retrieves the editor component of this cell.
     * 
     * @return editor component
     */
    public EditorComponent getCellComponent();
    
    /**
     * Command that sets the style of this cell.
     * 
     * @param s style to apply on this cell
     */
    public void setStyle( CellStyle s );
    
    /**
     * Returns the style of this cell.
     * 
     * @return current cell style
     */
    public CellStyle getStyle();
    
    /**
     * Command that sets the color of this cell.
     * 
     * @param c color to apply on this cell
     */
    public void setColor( Color c );
    
    /**
     * Query that returns the color of this cell.
     * 
     * @return current cell color
     */
    public Color getColor();
    
    /**
     * Sets the thickness of the border.
     * 
     * @param width width of the border in pixels
     */
    public void setBorderWidth( int width );
    
    /**
     * Returns the thickness of the border.
     * 
     * @return thickness of the border in pixels
     */
    public int getBorderWidth();
    
    /**
     * Command that sets the indentation to the supplied value.
     * 
     * @param indent indentation in pixels
     */
    public void setIndent( int indent );
    
    /**
     * Query that returns the indentation.
     * 
     * @return the indentation in pixels
     */
    public int getIndent();
    
    /**
     * Command that sets the text label of a parameter.
     * 
     * @param text label as string
     */
    public void setLabel( String text );
    
    /**
     * Query that returns the text label of a parameter.
     * 
     * @return text label of the parameter
     */
    public String getLabel();
    
    /**
     * Command for setting the input help text of a cell.
     * 
     * @param text label helper help text
     */
    public void setHelpText( String text );
    
    /**
     * Command for retrieving the input help text of a cell.
     * 
     * @return label helper text
     */
    public String getHelpText();
    
    /**
     * Command for resetting the value of a cell.
     */
    public void resetValue();
    
    /**
     * Command that synchronizes the bounds frame and the component's 
     * bounds as result of the component change.
     */
    public void refreshLayout();
    
    /**
     * Command that clears the selection of this cell.
     */
    public void clearSelection();
    
    /**
     * Command that revalidates the bounds of this cell.
     */
    public void revalidateLayout();
    
    /**
     * Command that changes field content's alignment.
     * 
     * @param alignment vertical alignment attribute
     */
    public void setAlignment( int alignment );
    
    /**
     * Query that returns the layout information of this cell.
     * 
     * @return layout information
     */
    public CellLayout getLayoutInfo();
    
    /**
     * Resets the bounds of this cell.
     */
    public void resetBounds();
    
    /**
     * Prints a cell.
     * 
     * @param g2d graphics context
     * @param pageFormat page formatter
     * @param xOffset horizontal offset
     */
    public void printCell( Graphics2D g2d, PageFormat pageFormat, float xOffset );
    
    /**
     * Command that applies flags to this cell.
     * 
     * @param flags flag bits
     */
    public void setFlags( int flags );
    
    /**
     * Query that returns flags applied to this cell.
     * 
     * @return flag bits
     */
    public int getFlags();
    
    /**
     * Command that sets the order ID.
     * 
     * @param order order value
     */
    public void setOrder( int order );
    
    /**
     * Command that sets the span.
     * 
     * @param span span value
     */
    public void setSpan( int span );

    /**
     * Command that applies the horizontal scale value.
     */
    public void setScaleX( double scale );

    /**
     * Query that returns the horizontal scale value.
     * 
     * @return horizontal scale value
     */
    public double getScaleX();

    /**
     * Command that applies the vertical scale value.
     */
    public void setScaleY( double scale );

    /**
     * Query that returns the vertical scale value.
     * 
     * @return vertical scale value
     */
    public double getScaleY();

    /**
     * Command that sets the bordered attribute.
     * 
     * @param bordered <i>true</i> if cell displays its border
     */
    public void setBordered( boolean bordered );
    
    /**
     * Query that indicates if the cell displays its border.
     * 
     * @return <i>true</i> if cell displays a border
     */
    public boolean isBordered();

    /**
     * Query that returns the title of a cell
     * 
     * @return title of the cell as string
     */
    public String getTitle();
    
    /**
     * Sets the title of the cell.
     * 
     * @param title text label to set
     */
    public void setTitle( String title );
    
    /**
     * Command that sets the printable attribute.
     * 
     * @param printable <i>true</i> if cell is printable
     */
    public void setPrintable( boolean printable );
    
    /**
     * Changes hidden state of this cell.
     * 
     * @param hidden <i>true</i> to hide this cell
     */
    public void setHidden( boolean hidden );
    
    /**
     * Query that indicates if this cell is hidden or not.
     * 
     * @return <i>true</i> if cell is hidden
     */
    public boolean isHidden();

    /**
     * Adds a child layout to this cell.
     * 
     * @param child layout to be added
     * @param index index where to insert child
     */
    public void addChild( CellLayout child, int index );
    
    /**
     * Command that changes sortable attribute of a cell.
     * 
     * @param sortable <i>true</i> to make cell sortable
     */
    public void setSortable( boolean sortable );
    
    /**
     * Query that indicates, if this cell is sortable or not.
     * 
     * @return <i>true</i> for sortable cells
     */
    public boolean isSortable();
    
    /**
     * Command that changes selectable attribute of a cell.
     * 
     * @param selectable <i>true</i> to make cell selectable
     */
    public void setSelectable( boolean selectable );
    
    /**
     * Query that indicates, if this cell is selectable or not.
     * 
     * @return <i>true</i> for selectable cells
     */
    public boolean isSelectable();
    
    /**
     * Command to set description.
     * 
     * @param description row description
     */
    public void setDescription( String description );
    
    /**
     * Query for retrieving the row description.
     * 
     * @return row description
     */
    public String getDescription();
    
    /**
     * Command for setting the tooltip.
     * 
     * @param value tooltip text
     */
    public void setTooltip( String value );
    
    /**
     * Query for retrieving the tooltip text.
     * 
     * @return tooltip text or <i>null</i> if undefined
     */
    public String getTooltip();
    
    /**
     * Command for setting the readOnly property.
     * 
     * @param value <i>true</i> if cell is for readonly only
     */
    public void setReadOnly( boolean value );

    /**
     * Queries the readonly property.
     * 
     * @return <i>true</i> if cell is readonly
     */
    public boolean isReadOnly();
}
