package ch.talterio.jastine.form.item;

import ch.talterio.jastine.border.FormContainer;
import ch.talterio.jastine.border.FormElement;
import ch.talterio.jfw.gui.ScrollPane;
import ch.talterio.jfw.ui.ValidatingContainer;
import ch.talterio.jfw.ui.ValidatingTextArea;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.event.FocusListener;
import java.awt.print.PageFormat;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.text.BadLocationException;

import org.apache.log4j.Logger;

/**
 * A text area used in forms. Multi-line entry box
 */
public class FormTextArea extends ScrollPane implements FormElement, FormContainer
{
  // Our logging object
  static final Logger logger = Logger.getLogger( "jastine.gui.form.component.JstFormCompTextArea" );

  /**
   * Underlying text area, wrapped by this scroll pane
   */
  private ValidatingTextArea textArea = null;
  

  /**
   * Constructor
   */
  public FormTextArea( )
  {
    // Create the underlying component and wrap it
    textArea = new ValidatingTextArea()
    {
      public boolean validateChain( )
      {
        // Validation of the inner area is routed to the wrapper so the whole form chain is
        // checked.
        return( FormTextArea.this.validateChain() );
      }
    };

    setViewportView( textArea );
    
    // Enable word wrapping
    this.textArea.setLineWrap( true );
    // Word wrap breaks lines at word boundaries instead of mid word.
    this.textArea.setWrapStyleWord( true );
    
  }  // end FormTextArea constructor


  /**
   * Implementation of FormComponent function - get the value
   * 
   * @returns containing text
   */
  @Override
  public Object getFormValue( )
  {
    return( this.textArea.getText() );
  }


  /**
   * Get the text area being wrapped
   * 
   * @return ValidatingTextArea
   */
  public ValidatingTextArea getTextArea( )
  {
    return( this.textArea );
  }


  /**
   * Validate component and everything underneath
   * 
   * @see ValidatingContainer
   * @returns true of false
   */
  public boolean validateChain( )
  {
    if( getParent() instanceof ValidatingContainer)
    {
      if( ( (ValidatingContainer) getParent() ).validateChain() )
      {
        // Dirty state lives on the inner text area, so that one is cleared.
        this.textArea.setDirty( false );
        return( true );
      }
      else
      {
        return( false );
      }
    }
    else
    {
      return( true );
    }
  }


  /**
   * Tell everyone above to mark himself as dirty
   */
  public void propagateDirty( )
  {
    if( getParent() instanceof ValidatingContainer)
    {
      ( (ValidatingContainer) ( getParent() ) ).propagateDirty();
    }
  }


  /**
   * Tell everyone above to mark himself as clean
   */
  public void propagateClean( )
  {
    if(getParent() instanceof ValidatingContainer)
    {
      ( (ValidatingContainer) ( getParent() ) ).propagateClean();
    }
  }


  /**
   * Pass along the new focus listener to the text area, unless it is this
   * object itself.
   *
   * @param focusListener
   */
  @Override
  public void addFocusListener( FocusListener focusListener )
  {
    // Only this object listens on the scroll pane itself; every other listener goes to the text
    // area, which is what takes focus.
    if( focusListener == this )
    {
      super.addFocusListener( focusListener );
    }
    else
    {
      // The null check is needed because the superclass constructor may add listeners before
      // textArea is set.
      if( null != this.textArea )
      {
        this.textArea.addFocusListener( focusListener );
      }
    }
  }


  /**
   * Pass along the remove focus listener to the field that needs it.
   *
   * @param focusListener
   */
  @Override
  public void removeFocusListener( FocusListener focusListener )
  {
    if( focusListener == this )
    {
      super.removeFocusListener( focusListener );
    }
    else
    {
      if( null != this.textArea )
      {
        this.textArea.removeFocusListener( focusListener );
      }
    }
  }
  
  
  
  /**
   * The focus is that of the underlying text area
   */
  public boolean hasFocus()
  {
    return null != textArea ? textArea.hasFocus() : super.hasFocus();
  }
  
  /**
   * Set the font, also on the text area
   */
  public void setFont( Font font )
  {
    super.setFont( font );
    if( null != textArea )
    {
      this.textArea.setFont( font );
    }
  }

    
    /**
     * Print the text of the text area into the area of the given form field
     */
    public void printContent( Graphics2D g2, FormField ff, PageFormat pf)
    {
        String line = ff.getDisplayText(); // line to print
    
        float  x = ff.getTextX() + ff.getTextPadding();
        // Printing starts one field height above the area's y, scaled by 1.3, plus one line height
        // as the first baseline.
        float  y = (float)( ff.getArea().getY() - ff.getArea().getHeight() ) / 1.3f + g2.getFontMetrics().getHeight();
        int    descent = g2.getFontMetrics().getDescent();
        
        // Lines stop once the baseline passes the bottom of the area less the descent, so text
        // past the field is cut off.
        float  maxY = ff.getArea().y  / 1.3f;
        maxY -= (float)descent / 1.3f;
        
        // draws the text for each line of the textarea manually.
        for (int i = 0; i < textArea.getLineCount(); i++)
        {
            try
            {
                // Each line of the text area is wrapped again to fit the printed width, which can
                // differ from the screen.
                Iterator iter = wrapLines(g2, line.substring(textArea.getLineStartOffset(i),textArea.getLineEndOffset(i)), ff);
                
                while(iter.hasNext() && y <= maxY)  //iterates through the string until we hit the end of the text or the end of the field
                {
                
                    g2.drawString((String)(iter.next()), x , y);
                    y+= g2.getFontMetrics().getHeight();
                }
            }
            catch(BadLocationException e)
            {
                logger.error( "Exception occurred in print()", e );
            }
        }
        
    }
    
    
    /**
        This method takes the lines of the textarea and breaks apart the text that doesn't fit in
        the width of the text field.
    */
    private Iterator wrapLines(Graphics2D g2, String text, FormField ff)
    {
        Vector vec = new Vector();
        StringTokenizer st = new StringTokenizer(text);
        double maxWidth = (double)ff.getArea().width / 1.3;
        String currentLine = "";
        
        while(st.hasMoreTokens())   //while tokens exist in the string
        {
            String token = st.nextToken();  //gets the string
            
            // Start a new line if the token does not fit on the current one
            if((g2.getFontMetrics().getStringBounds(currentLine+" "+token, g2).getWidth() + ff.getTextPadding()) > maxWidth)
            {
                // Trim drops the leading space added by the concatenation; the first line can be
                // empty if the first word already does not fit.
                vec.add(currentLine.trim());
                currentLine = token;
            }
            else
            {
                currentLine += " " + token;
            }
        }
        
        // The last line is always added, so empty text gives one empty line.
        vec.add(currentLine.trim());
        return vec.iterator();
    }
    
    
	public boolean isFormFocusable()
	{
		return true; 
	}
    
    
    
    /**
     * @see ch.talterio.jastine.border.FormElement#getFormChild(int) 
     */
    public Component getFormChild( int index )
    {
      return (0 == index) ? this : null;
    }


    /**
     * Single-pixel insets on the left and right.
     * 
     * @see ch.talterio.jastine.border.FormElement#getFormInsets()
     */
    public Insets getFormInsets( )
    {
      return new Insets(0, 1, 0, 1);
    }


    /** Whether the size is at least 5 by 5 */
    public boolean isLargeEnough(int nWidth, int nHeight)
    {
      return (nWidth < 5) ? false : nHeight >= 5;
    }
    
    
    public boolean isResizable()
    {
      // Text areas are not resized on the form.
      return false;
    }
    
    /** Changing the background color must be reflected
     * in the enclosed text area
     */
     public void setBackground(Color c)
     {
       super.setBackground(c);
       if (null != this.textArea) this.textArea.setBackground(c);
     }
     
     
     /** Changing the foreground color must be reflected
      * in the enclosed text area
      */
      public void setForeground(Color c)
      {
        super.setForeground(c);
        if (null != this.textArea) this.textArea.setForeground(c);
      }
     
     




}  // end FormTextArea class
