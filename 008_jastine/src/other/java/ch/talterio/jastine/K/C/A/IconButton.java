/*
 * Table-cell icon button. It holds two A objects, linkInfo and linkItem, and an R reference.
 * Setting linkItem through A(A) also sets the tooltip according to linkItem's kind I(): 1 or 3 for
 * a reference, 2 for a link to a page, 0 for plain text. Most accessors forward to linkItem
 * through Ⅲ(), which creates an empty A on first use. A click runs Ⅿ, which either resolves the
 * reference in the table's context or passes both A objects to L_2.ㅒ().ㅜ().A.
 */
package ch.talterio.jastine.K.C.A;

import ch.talterio.jastine.E.g;
import ch.talterio.jastine.E.i;
import ch.talterio.jastine.E.s;
import ch.talterio.jastine.G.A;
import ch.talterio.jastine.L_2;
import ch.talterio.jfw.K_2;

import java.awt.event.ActionEvent;

import javax.swing.ImageIcon;

/**
 * Komplexes Tabellenzellen Icon. Akzeptiert alle moeglichen Manipulationen nach
 * Klick auf das Icon. Die Manipulationen werden mittels {@link A}-Objekt
 * definiert.
 * 
 */
public class IconButton extends P implements Y
{

  private ImageIcon normalIcon = null;
  private ImageIcon rolloverIcon = null;
  private A linkInfo = null;
  private A linkItem = null;
  private ch.talterio.jastine.R reference = null;

  public IconButton()
  {
    // The rollover and default image names are given to the superclass before its rollover icon is
    // installed.
    super.ý("btn_rollover.gif");
    super.ü("btn_default.gif");
    setRolloverIcon(getRolloverIcon());
    setContentAreaFilled(false);
    setBorderPainted(false);
  }

  public void addNotify()
  {
    super.addNotify();
  }

  /**
   * Built on the first call from btn_filled_rollover.gif and passed through B with a colour key;
   * later calls return the cached icon, including one set through C.
   */
  public ImageIcon ⅰ()
  {
    if (rolloverIcon == null)
    {
      rolloverIcon =
        new ImageIcon(ch.talterio.jfw.I.ㆌ().Ī("btn_filled_rollover.gif"));
      rolloverIcon = B(rolloverIcon, "color.border.focus");
    }

    return rolloverIcon;
  }

  /**
   * Same lazy pattern as ⅰ, using btn_filled.gif and the colour key color.bg.button.
   */
  public ImageIcon Ⅰ()
  {
    if (normalIcon == null)
    {
      normalIcon =
        new ImageIcon(ch.talterio.jfw.I.ㆌ().Ī("btn_filled.gif"));
      normalIcon = B(normalIcon, "color.bg.button");
    }

    return normalIcon;
  }

  /**
   * Unlike ⅰ, nothing is created here, so the result is null until ⅰ or C has set the field.
   */
  public ImageIcon Ⅱ()
  {
    return rolloverIcon;
  }

  public void C(ImageIcon pIcon)
  {
    rolloverIcon = pIcon;
  }

  public void D(ImageIcon pIcon)
  {
    normalIcon = pIcon;
  }

  /**
   * Replaces any earlier reference with a new R built from the string.
   */
  public void Ā(String pRef)
  {
    reference = new ch.talterio.jastine.R(pRef);
  }

  public String Ⅻ()
  {
    return (reference == null ? null : reference.D());
  }

  public void A(ch.talterio.jastine.R pRef)
  {
    reference = pRef;
  }

  public ch.talterio.jastine.R Ⅷ()
  {
    return reference;
  }

  /**
   * linkInfo is set first, then A(A) stores the item and derives the tooltip from it.
   */
  public void A(A pInfo, A pItem)
  {
    B(pInfo);
    A(pItem);
  }

  public A Ⅺ()
  {
    if (linkInfo == null)
    {
      linkInfo = new A();
    }
    return linkInfo;
  }

  public void B(A pInfo)
  {
    linkInfo = pInfo;
  }

  /**
   * pItem must not be null, since its kind is read at once. A kind outside 0 to 3 stores the item
   * but keeps the previous tooltip.
   */
  public void A(A pItem)
  {
    linkItem = pItem;
    
    // Tooltip-Text.
    if (pItem.I() == 1 ||
        pItem.I() == 3)
    {
      // Referenz.
      A(new ch.talterio.jastine.R(pItem));
        
      setToolTipText(Ⅷ().A());
    }
    else if (pItem.I() == 2)
    {
      // Link.

      String lPage = null;
      String lDoc = null;
      // D is tried with the full value of F(). The fallback to C uses only the part before the
      // first "|": for example, "Tab|x" becomes "Tab", and a value without "|" is used whole.
      s lTbl = L_2.ㅒ().ㅠ().D(pItem.F());
      // When lookup D finds nothing, falls back to C using the name before the first "|"; when
      // C finds nothing too, the names stay null.
      if (lTbl != null)
      {
        lTbl.H();
        lPage = lTbl.B();
        lDoc = lTbl.E() != null ? lTbl.E().B() : null;
      }
      else
      {
        String lTblName = null;
        if (pItem.F().indexOf("|") >= 0)
          lTblName = pItem.F().substring(0,pItem.F().indexOf("|"));
        else 
          lTblName = pItem.F();
        
        i lTmpTable;
        lTmpTable = L_2.ㅒ().ㅠ().C(lTblName);
        if (lTmpTable != null)
        {
          lPage = lTmpTable.V();
          lDoc = lTmpTable.O() != null ? lTmpTable.O().V() : null;
        }
      }

      // Tooltip aufbauen.
      StringBuffer lTooltip = new StringBuffer();
      // The document prefix appears only when one was found; lPage is appended even when null. For
      // example, doc "D", page "P" and page number 12 give "D: P, " followed by the text for
      // _Seite and "12".
      if (lDoc != null)
        lTooltip.append(lDoc + ": ");
      lTooltip.append(lPage + ", ");
      lTooltip.append(K_2.丆().Ĭ("_Seite") + " ");
      lTooltip.append(pItem.B());

      setToolTipText(lTooltip.toString());
    }
    else if (pItem.I() == 0)
    {
      String lToolTipText = pItem.A();
      setToolTipText(lToolTipText);
    }
  }

  /**
   * Creates an empty A on first access, so the forwarding accessors below never see a null item.
   */
  public A Ⅲ()
  {
    if (linkItem == null)
    {
      linkItem = new A();
    }

    return linkItem;
  }

  /*
   * (non-Javadoc)
   * 
   * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
   */
  public void actionPerformed(ActionEvent e)
  {
    Ⅿ();
  }

  public Object G()
  {
    return null;
  }

  /**
   * This method and the pairs that follow read or write single values of linkItem through Ⅲ(); the
   * first call on any of them creates linkItem if it is missing.
   */
  public void ă(int pId)
  {
    Ⅲ().E(pId);
  }

  public int Ⅴ()
  {
    return Ⅲ().I();
  }

  public void ā(String pReference)
  {
    Ⅲ().A(pReference);
  }

  public String Ⅼ()
  {
    return Ⅲ().F();
  }

  public void Ā(int pPage)
  {
    Ⅲ().B(pPage);
  }

  public int ℸ()
  {
    return Ⅲ().B();
  }

  public void G(ch.talterio.jastine.E.G pTable)
  {
    Ⅲ().A(pTable);
  }

  public ch.talterio.jastine.E.G Ⅽ()
  {
    return Ⅲ().J();
  }

  public void þ(String pToolTip)
  {
    Ⅲ().C(pToolTip);
  }

  public String ℷ()
  {
    return Ⅲ().A();
  }

  public void Ă(int pAction)
  {
    Ⅲ().F(pAction);
  }

  public int ⅲ()
  {
    return Ⅲ().E();
  }

  public void Ă(String pLeadingAction)
  {
    Ⅲ().B(pLeadingAction);
  }

  public String Ⅸ()
  {
    return Ⅲ().L();
  }

  public void ā(int pAction)
  {
    Ⅲ().D(pAction);
  }

  public int ⅱ()
  {
    return Ⅲ().D();
  }

  public void ÿ(int pActionHyperText)
  {
    Ⅲ().G(pActionHyperText);
  }

  public int Ⅳ()
  {
    return Ⅲ().C();
  }

  public void ÿ(String pTrailingAction)
  {
    Ⅲ().D(pTrailingAction);
  }

  public String Ⅹ()
  {
    return Ⅲ().H();
  }

  public void þ(int pPopUp)
  {
    Ⅲ().H(pPopUp);
  }

  public int Ⅵ()
  {
    return Ⅲ().M();
  }

  public void Ą(int pSelectionAction)
  {
    Ⅲ().A(pSelectionAction);
  }

  public int Ⅾ()
  {
    return Ⅲ().K();
  }

  public void ý(int pWindow)
  {
    Ⅲ().C(pWindow);
  }

  public int Ⅶ()
  {
    return Ⅲ().N();
  }

  /**
   * The reference path is taken only when the parent is a G with a table from ὼ(), the item kind
   * is 1 or 3, and the table's Ć() has ņ() equal to 1 and Ļ() true. Every other case passes the
   * fields linkInfo and linkItem as they are, not through Ⅺ or Ⅲ.
   */
  public void Ⅿ()
  {
    ch.talterio.jastine.E.K lTable = null;
    G lIconTable = null;
    if (getParent() instanceof G)
      lIconTable = (G)getParent();
    
    if (lIconTable != null)
      lTable = lIconTable.ὼ();
    
    // Spezialfall: Referenz im Kontext der Tabelle ausloesen.
    if (lTable != null &&
        (linkItem.I() == 1 ||
         linkItem.I() == 3) &&
        lTable.Ć().ņ() == 1 && 
        lTable.Ć().Ļ())
      A(Ⅷ(), lTable);
    else
      L_2.ㅒ().ㅜ().A(linkInfo, linkItem);
  }
  
  /**
   * Loest die Referenz im Kontext der Tabelle aus.
   * 
   * @param pRef Referenz
   * @param pTable liegt in dessen Context das Icon
   */
  private void A(ch.talterio.jastine.R pRef, ch.talterio.jastine.E.K pTable)
  {
    ch.talterio.jastine.R lRef = pRef;
    // For tables of type E.__, the reference is replaced by pRef.A applied to ö() of the table's
    // č(); for other tables, it is used unchanged.
    if (pTable instanceof ch.talterio.jastine.E.__)
      lRef = pRef.A(((g)pTable.č()).ö());
    
    L_2.ㅒ().C(lRef);
  }
  
}
