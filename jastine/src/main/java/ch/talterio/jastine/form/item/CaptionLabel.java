package ch.talterio.jastine.form.item;

import ch.talterio.jfw.ui.StyledLabel;

/**
 * A non-editable Label that displays field captions
 */
public class CaptionLabel extends StyledLabel implements FormComponent, Captioned
{

  /**
   * Caption to display
   */
  private String caption = null;

  public Object getFormValue( )
  {
    // A caption label holds no form value.
    return( null );
  }

  public String getCaption( )
  {
    return( this.caption );
  }

  public void setCaption( String caption )
  {
    this.caption = caption;
  }

}  // end CaptionLabel class
