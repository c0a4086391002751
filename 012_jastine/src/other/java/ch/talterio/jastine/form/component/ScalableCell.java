package ch.talterio.jastine.form.component;

import java.awt.Font;
import java.awt.Rectangle;

import javax.swing.text.JTextComponent;

/**
 * This cell is used for a cell that has variable font size and can possibly have more than
 * one line of text.
 */
public class ScalableCell
	extends FieldComponent
{
  private boolean readOnly = false;
  private float scale = 1;
  private boolean wrapping = false;
  
  
  public ScalableCell()
  {
  }
  
  public ScalableCell(Rectangle r) {
    super(r);
  }
  
  /**
   * indicates whether the cell should be editable.
   * 
   * @param ro boolean: true=read only
   */
  public void setReadOnly(boolean ro)
  {
    readOnly = ro;
  }
  
  /**
   * indicates whether the cell is editable.
   * @return boolean: true if read only
   */
  public boolean isReadOnly()
  {
    return readOnly;
  }
  
  /**
   * indicates whether text content wraps in the cell.
   * 
   * @return boolean: true if wrapped
   */
  public boolean isWrapping()
  {
    return wrapping;
  }

  /**
   * specifies whether text content should wrap in the cell.
   * 
   * @param wrapping boolean: true if wrapped
   */
  public void setWrapping(boolean wrapping)
  {
    this.wrapping = wrapping;
  }

  /**
   * gets the font for the cell scaled to the specified relative size factor
   */
  @Override
  protected Font getEffectiveFont() {
    Font f = super.getEffectiveFont();
    // Size times scale, e.g. 10 pt at scale 1.5 gives 15 pt.
    return f.deriveFont(f.getSize() * scale);
  }
  
  /**
   * gets the current scale value 
   * 
   * @return float: the scale factor used to scale the font
   */
  public float getScaleFactor()
  {
    return scale;
  }

  /**
   * sets the current scale value 
   * 
   * @param scale ratio by which to scale the font size
   */
  public void setScale(float scale)
  {
    this.scale = scale;
  }

  public int getFontSize() {
    // Returns the scaled size, not the base font size.
    return getEffectiveFont().getSize();
  }
  
  @Override
  public void setRequired(boolean required) {
    // A read-only cell is never marked required, and the caret takes the background colour so it
    // cannot be seen.
    if (readOnly) {
      super.setRequired(false);
      if (getComponent() instanceof JTextComponent)
        ((JTextComponent)getComponent()).setCaretColor(getComponent().getBackground());
    } else {
      super.setRequired(required);
    }
  }
}
