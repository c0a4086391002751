/*
 * Table button that adds a row next to a target. On click, it walks the container of its table and
 * runs the action of the matching element. It acts only when L_2.ㅒ().ㅯ().ņ() equals 1, and only if
 * both the table's ᾕ() and target are set.
 */
package ch.talterio.jastine.K.C.A;

import ch.talterio.jastine.L_2;
import ch.talterio.jastine.M_2;

import java.awt.Component;
import java.awt.event.ActionEvent;

import javax.swing.ImageIcon;

/**
 * Zur Row(s) hinzufuegen - Button fuer [•]-Spalte.
 * 
 */
public class AddRowButton extends P implements Y
{

  /**
   * Compared by identity against each element's Ὧ() to find the element whose action is run.
   */
  private ch.talterio.jastine.E.G target;
  
  public AddRowButton()
  {
    super();
    
    // Grafik fuer Button.
    ImageIcon lIcon =
      new ImageIcon(ch.talterio.jfw.I.ㆌ().Ī("row_add_after.png"));
    B(lIcon);
    setToolTipText("_tableSelection.actionAdd");
    setContentAreaFilled(false);
  }
  
  public void setTarget(ch.talterio.jastine.E.G pTarget)
  {
    target = pTarget;
  }
  
  public ch.talterio.jastine.E.G getTarget()
  {
    return target;
  }
  
  /*
   * (non-Javadoc)
   * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
   */
  public void actionPerformed(ActionEvent e)
  {
    if (L_2.ㅒ().ㅯ().ņ() != 1)
      return;

    // Container-Component suchen auf dem sich Table befindet.
    G lTable = M_2.C(this);
    // ᾕ() must be a ch.talterio.jastine.K.__ here, or the cast below throws.
    if (lTable.ᾕ() != null &&
        target != null)
    {
      ch.talterio.jastine.K.__ lContainer = (ch.talterio.jastine.K.__)lTable.ᾕ();
    
      // Rueckwaerts durch den Container iterieren.
      for (int i = lContainer.getComponentCount() -1; i >= 0; i--)
      {
        Component lChild = lContainer.getComponent(i);
        if (lChild instanceof ch.talterio.jastine.K.C.A.B.C)
        {
          ch.talterio.jastine.K.C.A.B.C lC = (ch.talterio.jastine.K.C.A.B.C)lChild;
          // Action des Elements zum Ziel ausfuehren.
          if (lC.Ὧ() == target)
          {
            // The action gets a null event, so it must not depend on the event object.
            lC.ᾠ().g().actionPerformed(null);
            break;
          }
        }
      }
    }

  }

  public Object G()
  {
    return null;
  }
}
