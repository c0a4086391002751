/*
 * Action of table G. It gathers context strings about the focused field and the current table into
 * an O_2 and passes them to L_2.ㅒ().A. The work runs between L_2.ㅒ().ㅱ() and E.A(..., true) at the
 * start and L_2.ㅒ().ㅘ() and E.A(..., false) at the end. The finally block makes sure the closing
 * pair runs even when the call throws.
 */
package ch.talterio.jastine.K.C.A;

import ch.talterio.jastine.L_2;
import ch.talterio.jastine.M_2;
import ch.talterio.jastine.O_2;
import ch.talterio.jfw.tools.E;

import java.awt.Component;
import java.awt.KeyboardFocusManager;
import java.awt.event.ActionEvent;

import javax.swing.Icon;

class GClosure11 extends G._A
{

  GClosure11(G g, String pText1, String pText2, Icon pIcon)
  {
    g.super(pText1, pText2, pIcon);
  }


  public void A(ActionEvent e)
  {
    E.A(ch.talterio.jfw.A_2.O.j(), true);

    L_2.ㅒ().ㅱ();

    O_2 lContext = new O_2(null);

    // A component stored through A(...) wins and is cleared at once, so it is used for one action
    // only. If none is stored, the keyboard focus manager's permanent focus owner is used instead.
    Component lFocusedComponent = A();
    
    if (lFocusedComponent == null)
      lFocusedComponent = KeyboardFocusManager.getCurrentKeyboardFocusManager().getPermanentFocusOwner();
    else
      A((Component)null);

    // Kontext Daten
    // Fokus Komponente
    __ lFocusParent = null;
    // The focus context is added only when M_2.B finds a parent of type __ whose Ὦ() is not null.
    Component lParent = M_2.B(lFocusedComponent);
    if (lParent instanceof __)
      lFocusParent = (__)lParent;

    if (lFocusParent != null && lFocusParent.Ὦ() != null)
      lContext.add(lFocusParent.Ὦ());

    // Table Name
    if (L_2.ㅒ().ㅳ() != null)
    {
      // The empty string turns k() into text. For example, "Kunden" and 3 give "Kunden3". The name
      // goes into the context before the title, so the order is focus value, name, title.
      String lTableName = L_2.ㅒ().ㅳ().x().H().M() + "" + L_2.ㅒ().ㅳ().k();
      if (lTableName != null)
        lContext.add(lTableName);
      
      //Table Title
      String lTableTitle = L_2.ㅒ().ㅳ().x().H().M();
      if (lTableTitle != null)
        lContext.add(lTableTitle);
    }

    try
    {
      L_2.ㅒ().A(lContext);
    }
    finally
    {
    	L_2.ㅒ().ㅘ();
      E.A(ch.talterio.jfw.A_2.O.j(), false);
    }
  } 
}
