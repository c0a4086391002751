package ch.talterio.jastine.form.item;

import ch.talterio.jastine.border.FormElement;
import ch.talterio.jfw.ui.ValidatingContainer;
import ch.talterio.jfw.ui.ValidatingDateField;

import java.awt.Component;
import java.awt.Insets;

import javax.swing.InputVerifier;

/**
 * A date field used in forms.
 */
public class FormDateField extends ValidatingDateField implements FormElement
{

  /**
   * Get the date
   *
   * @returns a date
   */
  public Object getFormValue( )
  {
    // The pending edit is committed first so the value returned matches what is typed.
    this.commitEdit();
    return( super.getSelectedDate() );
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
        // Only cleared when the chain above validated; with no validating parent this returns true
        // without clearing dirty.
        setDirty( false );
        return( true );
      }
      return( false );
    }
    return( true );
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


  /**
   * Set the input verifier of the component
   *
   * @param verifier InputVerifier set
   */
  public void setInputVerifier( InputVerifier verifier )
  {
    // The verifier goes on the editor field, since that is the component that takes input and
    // focus.
    getEditorField().setInputVerifier( verifier );
  }


  /**
   * Get the current input verifier
   *
   * @return InputVerifier
   */
  public InputVerifier getInputVerifier( )
  {
    return( getEditorField().getInputVerifier() );
  }
  
  
  
  /** The editor field is a separate component, so it is made focusable
   * or not together with this one. */
  public void setFocusable(boolean doFocus)
  {
      super.setFocusable(doFocus);
      getEditorField().setFocusable(doFocus);
  }

  
  
  /**
   * Get the child component at the given index: this one, then the editor field.
   */
  public Component getFormChild(int index)
  {
    // Children are indexed from 0: the field itself, then its editor field; any other index gives
    // null.
    if (0 == index) return this;
    else if (1 == index) return getEditorField();
    else return null;
  }
  
  
  
  public boolean isFormFocusable()
  {
      return true;
  }


  public boolean isResizable()
  {
      return true;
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
    // No form insets are applied to the date field.
    return null;
  }


}  // end FormDateField class
