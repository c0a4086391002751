package ch.talterio.jastine.form.item;

import java.awt.Rectangle;

/**
 * Interface indicating the object is movable.
 */
public interface Placeable
{
  /**
   * Set the coordinates of the underlying component
   *
   * @param area Rectangle containing area of component
   */
  public void setArea( Rectangle area );


  /**
   * get the area underlying component occupies
   *
   * @return Rectangle containing area
   */
  public Rectangle getArea( );
  
  
  /** 
   * set the index 
   */
  public void setIndex( int nIndex );
  
  
  /** 
   * get the index 
   */
  public int getIndex();  
  
  
  /** Cause the placeable to recalculate its layout. **/
  public void relayout();
}
