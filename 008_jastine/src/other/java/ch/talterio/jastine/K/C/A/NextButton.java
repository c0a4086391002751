/*
 * Table button that calls L_2.ㅒ().ㅜ().B() when clicked. It uses btn_next.gif both normally and on
 * rollover. As a B, it exposes only itself as part 0, returns false from J and I, and has no
 * insets.
 */
package ch.talterio.jastine.K.C.A;

import ch.talterio.jastine.K.C.A.B.B;
import ch.talterio.jastine.L_2;

import java.awt.Component;
import java.awt.Insets;
import java.awt.event.ActionEvent;

/**
 * Next button.
 * 
 */
public class NextButton extends P implements B
{

  public NextButton()
  {
    super.ü("btn_next.gif");
    super.ý("btn_next.gif");
    // ℵ() is read after ü has set the image name, so it returns the next icon.
    setIcon(ℵ());
    setRolloverIcon(getRolloverIcon());

    setToolTipText("_menuItemWeiterToolTip");
  }

  public void actionPerformed(ActionEvent e)
  {
    L_2.ㅒ().ㅜ().B();
  }

  /*
   * (non-Javadoc)
   * 
   * @see ch.talterio.jastine.K.C.A.B.B#G()
   */
  public Object G()
  {
    return null;
  }

  /*
   * (non-Javadoc)
   * @see ch.talterio.jastine.K.C.A.B.B#D(int)
   */
  public Component D(int pPart)
  {
    if (0 == pPart)
      return this;
    else
      return null;
  }

  /*
   * (non-Javadoc)
   * @see ch.talterio.jastine.K.C.A.B.B#J()
   */
  public boolean J()
  {
    return false;
  }

  /*
   * (non-Javadoc)
   * @see ch.talterio.jastine.K.C.A.B.B#I()
   */
  public boolean I()
  {
    return false;
  }

  /*
   * (non-Javadoc)
   * @see ch.talterio.jastine.K.C.A.B.B#A(int, int)
   */
  public boolean A(int pX, int pY)
  {
    // True only when both values are at least 5, the same rule the other table fields use.
    if (pX >= 5)
      return (pY >= 5);
    else
      return false;
  }

  /*
   * (non-Javadoc)
   * @see ch.talterio.jastine.K.C.A.B.B#H()
   */
  public Insets H()
  {
    // Returns null, unlike DatePicker and SelectableField, which return one-pixel side insets.
    return null;
  }

}
