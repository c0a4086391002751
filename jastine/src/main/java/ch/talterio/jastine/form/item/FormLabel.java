package ch.talterio.jastine.form.item;

import ch.talterio.jastine.border.FormElement;
import ch.talterio.jfw.ui.LocalizedLabel;

import java.awt.Component;
import java.awt.Insets;

/**
 * A LocalizedLabel used as a form element.
 */
public class FormLabel extends LocalizedLabel implements FormElement
{

  /** Distance to indent the text when drawn in a page */
  private int indent = 2;


  /**
   * Constructor. The label is non-opaque and not focusable
   */
  public FormLabel( ) 
  {
    // Not opaque so the form behind shows through the label.
    setOpaque( false );
    
    setFocusable( false );

  }  //FormLabel constructor method


  /**
   * Get the text as a Object
   *
   * @return Object containing text
   */
  public Object getFormValue( )
  {
    return( super.getText() );

  }  //getFormValue method


  /**
   * Set the number of spaces to indent the field.
   *
   * @param indent Number of spaces to indent
   */
  public void setIndent( int indent )
  {
    this.indent = indent;
  }


  /**
   * Get the indent
   *
   * @return The indent
   */
  public int getIndent( )
  {
    return( this.indent );
  }
  
  
  
  /**
   * Get the child component at the given index.
   */
  public Component getFormChild(int index)
  {
      return 0 == index ? this : null;
  }
  
  
  
  public boolean isFormFocusable()
  {
      // Labels are skipped when the form moves the focus.
      return false;
      
  }


  public boolean isResizable()
  {
      return false;
  }
  
  /**
   * Whether the size is at least 5 by 5
   */
  public boolean isLargeEnough(int nWidth, int nHeight)
  {
    return (nWidth < 5) ? false : nHeight >= 5;
  }



  public Insets getFormInsets()
  {
    return null;
  }

}  // end FormLabel class
