/*
 * Table cell editor for dates. G commits any pending edit and returns the selected date. ᅳ, ᅲ and
 * ᅱ pass through to the parent only when the parent is an FA. The inner component ₨() follows the
 * outer one for focusability and for removal of the border.
 */
package ch.talterio.jastine.K.C.A;

import ch.talterio.jastine.K.C.A.B.B;
import ch.talterio.jastine.L_2;
import ch.talterio.jfw.P.$A;
import ch.talterio.jfw.P.FA;

import java.awt.Component;
import java.awt.Insets;

import javax.swing.border.Border;

/**
 * Tabellenfeld fuer Datumseingabe.
 * 
 */
public class DatePicker extends $A implements B
{
  
  public DatePicker()
  {
    // The superclass receives whatever L_2.ㅒ().ㅠ().A(2) returns.
    super(L_2.ㅒ().ㅠ().A(2));
  }
  
  /* (non-Javadoc)
   * @see ch.talterio.jastine.K.C.A.B.B#G()
   */
  public Object G()
  {
    // The edit is committed first, so text typed but not yet accepted is part of the returned
    // date.
    commitEdit();
    return getSelectedDate();
  }
  
  public boolean ᅳ()
  {
    // With no FA parent, the result is true. When the parent's ᅳ() is true, the dirty flag is
    // cleared and true is returned. When it is false, the result is false and the flag is left as
    // it is.
    if (getParent() instanceof FA)
    {
      if (((FA)getParent()).ᅳ())
        setDirty(false);
      else
        return false;
    }
    
    return true;    
  }

  public void ᅲ()
  {
    if (getParent() instanceof FA)
      ((FA)getParent()).ᅲ();
  }

  public void ᅱ()
  {
    if (getParent() instanceof FA)
      ((FA)getParent()).ᅱ();
  }

  /**
   * @see java.awt.Component#setFocusable(boolean)
   */
  public void setFocusable(boolean pFocusable)
  {
    super.setFocusable(pFocusable);
    
    // The inner component ₨() gets the same focusability, so it cannot take focus while the picker
    // itself refuses it.
    ₨().setFocusable(pFocusable);
  }

  /* (non-Javadoc)
   * @see ch.talterio.jastine.K.C.A.B.B#D(int)
   */
  public Component D(int pPart)
  {
    // Part 0 is the picker itself, part 1 the inner component ₨(), and any other number gives
    // null.
    if (0 == pPart)
      return this;
    else if (1 == pPart)
      return ₨();
    else
      return null;
  }

  /* (non-Javadoc)
   * @see ch.talterio.jastine.K.C.A.B.B#J()
   */
  public boolean J()
  {
    return true;
  }

  /* (non-Javadoc)
   * @see ch.talterio.jastine.K.C.A.B.B#I()
   */
  public boolean I()
  {
    return true;
  }

  /* (non-Javadoc)
   * @see ch.talterio.jastine.K.C.A.B.B#A(int, int)
   */
  public boolean A(int pX, int pY)
  {
    // True only when both values are at least 5. For example, (5, 4) gives false and (7, 9) gives
    // true.
    if (pX >= 5)
      return (pY >= 5);
    else
      return false;
  }

  /* (non-Javadoc)
   * @see javax.swing.JComponent#setBorder(javax.swing.border.Border)
   */
  public void setBorder(Border a)
  {
    // Ohne Rahmen auch das innere Feld ohne Rahmen.
    if (null == a)
    {
      // Only a null border is passed on to the inner field; a non-null border leaves the inner
      // field's border unchanged.
      ₨().setBorder(null);
    }
    
    super.setBorder(a);
  }

  /* (non-Javadoc)
   * @see ch.talterio.jastine.K.C.A.B.B#H()
   */
  public Insets H()
  {
    // One pixel on the left and right, none on top and bottom.
    return new Insets(0, 1, 0, 1);
  }

}
