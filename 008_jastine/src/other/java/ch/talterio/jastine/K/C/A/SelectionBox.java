/*
 * Checkbox of a column, built to be transparent, disabled and unfocusable. On an action it either
 * toggles itself when the parent's table allows several selected rows, or leaves the choice to the
 * parent's έ(). When selected it paints an X in the foreground colour.
 */
package ch.talterio.jastine.K.C.A;

import java.awt.Graphics;
import java.awt.event.ActionEvent;

/**
 * Kontrollkaestchen fuer ¸¸[Multiple]¸¸.-Spalte.
 *
 */
public class SelectionBox extends U
{

  public SelectionBox()
  {
    super();
    setOpaque(false);
    setEnabled(false);
    setFocusable(false);
  }

  /*
   * (non-Javadoc)
   * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
   */
  public void actionPerformed(ActionEvent e)
  {
    // The superclass runs first; isDirty() is read only after it returns.
    super.actionPerformed(e);

    if (((__)getParent()).ὼ() == null)
      // Ohne zugehoerige Tabelle keine Aktion.
      return;

    if (isDirty() && getParent() instanceof __)
    {
      // When ὼ().ຖ() is true, the box flips its own selected state; otherwise the parent's έ()
      // handles the click.
      if (((__)getParent()).ὼ().ຖ())
        // Mehrere Datensaetze oder Zelllen koennen selektiert werden.
        setSelected(!isSelected());
      else
        ((__)getParent()).έ();
    }
  }

  protected void B(Graphics g)
  {
    if (isSelected())
    {
      // The lines run from corner to corner, ending at width-1 and height-1. For example, a
      // 10-by-10 box draws (0,0) to (9,9) and (9,0) to (0,9). Nothing is drawn when the box is not
      // selected.
      g.setColor(getForeground());
      g.drawLine(0, 0, getWidth() -1, getHeight() -1);
      g.drawLine(getWidth() -1, 0, 0, getHeight() -1);
    }

  }

}
