/*
 * Table text field whose content can be selected and copied. The width setting comes from
 * L_2.ㅒ().ㅯ().ĸ(), applied in the constructor or later when û(0) is called. G commits the text
 * through ⁿ() before returning ₠(), and ᅳ, ᅲ and ᅱ pass through to the parent only when it is an
 * FA.
 */
package ch.talterio.jastine.K.C.A;

import ch.talterio.jastine.K.C.A.B.B;
import ch.talterio.jastine.L_2;
import ch.talterio.jfw.P.FA;
import ch.talterio.jfw.P.KB;

import java.awt.Component;
import java.awt.Insets;

/**
 * Tabellenfeld fuer selektierbare Felder zum Kopieren/Bearbeiten des Inhaltes.
 * 
 */
public class SelectableField extends KB implements B
{

  /**
   * Becomes true on any call to ü, including the one in the constructor, so the fallback in û
   * never overrides a width already set.
   */
  boolean widthSet = false;

  public SelectableField()
  {
    super();
    
    int size = L_2.ㅒ().ㅯ().ĸ();
    // Applied only for a positive size. For example, 120 gives ú(21) and ü(120); a size of 0 or
    // less leaves both unset.
    if (size > 0)
    {
      ú(size - 99);
      ü(size);
    }
  }

  /**
   * @see ch.talterio.jastine.K.C.A.B.B#G()
   */
  public Object G()
  {
    // ⁿ() runs before ₠() is read, so the returned value includes the current edit.
    ⁿ();
    return ₠();
  }

  public boolean ᅳ()
  {
    // Same rule as in DatePicker: without an FA parent the result is true, and the dirty flag is
    // cleared only after the parent's ᅳ() succeeds.
    if (getParent() instanceof FA)
    {
      if (! ((FA)getParent()).ᅳ())
        return false;
      setDirty(false);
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
   * @see ch.talterio.jastine.K.C.A.B.B#D(int)
   */
  public Component D(int pPart)
  {
    if (0 == pPart)
      return this;
    else
      return null;
  }

  /**
   * @see ch.talterio.jastine.K.C.A.B.B#J()
   */
  public boolean J()
  {
    return true;
  }

  /**
   * @see ch.talterio.jastine.K.C.A.B.B#I()
   */
  public boolean I()
  {
    return true;
  }

  /**
   * @see ch.talterio.jastine.K.C.A.B.B#A(int,int)
   */
  public boolean A(int x, int y)
  {
    if (x >= 5)
      return (y >= 5);
    else
      return false;
  }

  /* (non-Javadoc)
   * @see ch.talterio.jastine.K.C.A.B.B#H()
   */
  public Insets H()
  {
    return new Insets(0, 1, 0, 1);
  }

  /* (non-Javadoc)
   * @see ch.talterio.jfw.P.KB#ü(int)
   */
  public void ü(int pChars)
  {
    super.ü(pChars);
    widthSet = true;
  }

  /* (non-Javadoc)
   * @see ch.talterio.jfw.P.KB#û(int)
   */
  public void û(int pRows)
  {
    super.û(pRows);
    // û(0) falls back to the width from ĸ() only if no width was set yet and ĸ() is now positive.
    // Since the constructor already sets the width when ĸ() is positive, this case arises only if
    // ĸ() was 0 or less at construction time.
    if (pRows == 0 &&
        !widthSet &&
        L_2.ㅒ().ㅯ().ĸ() > 0)
      ü(L_2.ㅒ().ㅯ().ĸ());
  }

}
