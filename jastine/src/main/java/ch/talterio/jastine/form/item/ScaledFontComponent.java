package ch.talterio.jastine.form.item;

import java.awt.Font;
import java.awt.Rectangle;

import javax.swing.text.JTextComponent;

/**
 * Version of FormField that allows for scaling the size from it properties
 */
public class ScaledFontComponent extends FormField {

	private boolean caretHidden = false;

	private float fontScale = 1.0f; 
    private boolean underlined=false;
    
    
    /**
     * Constructor
     */
    public ScaledFontComponent( )
    {
        super( );
    }


    /**
     * Constructor
     *
     * @param area Rectangle
     */
    public ScaledFontComponent( Rectangle area )
    {
        super( area );
    }
	
    
    /**
     * @param hidden Set whether the caret is hidden or not
     */
	public void setCaretHidden( boolean hidden )
	{
	    caretHidden = hidden;
	}
    
    
	/**
	 * @return Boolean true is caret is hidden, false it not
	 */
	public boolean isCaretHidden( )
	{
	    return caretHidden;
	}

    
    /**
     * @return Boolean true is text is underlinded, false if it not
     */
    public boolean isUnderlined( )
    {
        return( underlined );
    }


    /**
     * @param underlined Whether the text should be underlined or not
     */
    public void setUnderlined( boolean underlined )
    {
        this.underlined = underlined;
    }
	
    
    /**
     * Modify the text font size by the scale factor set into the field
     */
    protected Font getTextFont( )
    {
        Font font = super.getTextFont();
        float fontSize = font.getSize();
        // A scale of 1.5 on a 12 point font gives 18 points; the scale is applied on every call to
        // the base font.
        fontSize *= fontScale;

        return font.deriveFont( fontSize );
    }

    
    /**
     * Get the scale factor being applied to the text font.
     * 
     * @return fontScale float
     */
    public float getFontScale( )
    {
        return( this.fontScale );
    }
    
    
    /**
     * Change the font scale factor to enlarge the text
     * 
     * @param fontScale float
     */
    public void setFontScale( float fontScale )
    {
        this.fontScale = fontScale;
    }

    
    /**
     * The current size of the text with the scale factor applied
     * 
     * @return int size
     */
    public int getScaledFontSize( )
    {
        // Reports the scaled size, not the size of the base font.
        return( this.getTextFont().getSize() );
    }

    
    /**
     * When the caret is hidden, passes false on and paints the caret of the
     * inner text component in its background color
     */
    @Override
    public void setItalic( boolean italic )
    {
        // With a hidden caret, italic is always turned off and the caret is made invisible by
        // giving it the background color.
        if (caretHidden)
        {
        	super.setItalic( false);
            if (getInnerComponent() instanceof JTextComponent)
            {
                ((JTextComponent)getInnerComponent()).setCaretColor(getInnerComponent().getBackground());
            }
        }
        else
        {
        	super.setItalic( italic);
        }
    }   
}
