package ch.talterio.jastine.form.item;

import ch.talterio.jastine.gui.JstAutoLimitingTextLengthDocument;
import ch.talterio.jastine.border.FormElement;
import ch.talterio.jfw.ui.ValidatingContainer;
import ch.talterio.jfw.ui.ValidatingTextField;

import java.awt.Component;
import java.awt.Insets;

import javax.swing.text.Document;

/**
 * A text field used in forms.
 */
public class FormTextField extends ValidatingTextField implements FormElement
{
  
  private boolean trackDirty = true;
  
  
  public FormTextField()
  {
    super();
    
  }  // end FormTextField constructor
  
  

  /**
  * Get the value of the field 
  *
  * @return Object value of the field
  */
  public Object getFormValue( )
  {
    return super.getText();

  }  // end getFormValue method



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
        // The field is only marked clean when the whole chain above validated; with no validating
        // parent it counts as valid but stays dirty.
        setDirty( false );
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
  }  // end validateChain method


  /**
   * Tell everyone above to mark himself as dirty
   */
  public void propagateDirty( )
  {
    if( getParent() instanceof ValidatingContainer)
    {
      ( (ValidatingContainer) ( getParent() ) ).propagateDirty();
    }
  }  // end propogateDirty



  /**
   * Tell everyone above to mark himself as clean
   */
  public void propagateClean( )
  {
    if(getParent() instanceof ValidatingContainer)
    {
      ( (ValidatingContainer) ( getParent() ) ).propagateClean();
    }
    
  }  // end propagateClean method

  public void setTrackDirty( boolean trackDirty )
  {
    this.trackDirty = trackDirty;
    // pass the setting on to the document
    if (getDocument() instanceof JstAutoLimitingTextLengthDocument)
        ((JstAutoLimitingTextLengthDocument)getDocument()).setMeasureWidth(this.trackDirty);
  }

  public boolean isTrackDirty( )
  {
    return trackDirty;
  }
  
  
  
  /** Set the value with the document's strict limit lifted */
  public void setFieldValue(Object text)
  {
    // The strict limit is lifted so a stored value longer than the field can still be loaded, then
    // restored for user input.
    if (getDocument() instanceof JstAutoLimitingTextLengthDocument)
        ((JstAutoLimitingTextLengthDocument)getDocument()).setStrictLimit(false);
    super.setFieldValue(text);
    if (getDocument() instanceof JstAutoLimitingTextLengthDocument)
        ((JstAutoLimitingTextLengthDocument)getDocument()).setStrictLimit(true);
    
  }  // end setFieldValue method
  
  
  

  /** The field is always focusable in a form */
  public boolean isFormFocusable()
  {
    return true;
    
  }  // end isFormFocusable method

  
  
  /** FormTextField accepts resizes, but subclasses can change this.
   */
  public boolean isResizable()
  {
    return true;
  }





	/**
	 * Get the child component at the given index.
	 */
	public Component getFormChild(int index)
	{
        return 0 == index ? this : null;
	}






  
  
  /**
   * Whether the size is at least 5 by 5
   */
  public boolean isLargeEnough(int nWidth, int nHeight)
  {
    // Both sides must be at least 5, e.g. 5 by 4 is too small.
    return (nWidth < 5) ? false : nHeight >= 5;
  }
  
  
  
  /** A form textfield has single-pixel insets on the left and right. */
  public Insets getFormInsets()
  {
    return new Insets(0, 1, 0, 1);
  }



  @Override
  public void setDocument(Document doc)
  {
      // do not allow the document to be replaced once a bound document is set
      if (boundDocument == null) super.setDocument(doc);
  }
  public void setBoundDocument(Document doc)
  {
      // allow explicit doc change for special circumstances
      boundDocument = doc;
      // Bypasses the check in setDocument because the field is set before the call.
      super.setDocument(doc);
  }
  private  Document boundDocument = null;
}  // end FormTextField class
