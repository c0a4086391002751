package ch.talterio.jastine.form.item;

/**
 * Interface to specify methods needed to support form components with
 * captions
 */
public interface Captioned
{
  /**
   * Get the caption string out
   *
   * @return string to display
   */
  public String getCaption( );
  
  /**
   * Set the value to display
   *
   * @param caption String to display
   */
  public void setCaption( String caption );
}
