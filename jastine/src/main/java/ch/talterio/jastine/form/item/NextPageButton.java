/*
 * Form button that moves to the next page through the TaxManager's printer hook. As a form element
 * it is its own only child, takes no part in traversal or clicking, and has no form value and no
 * item insets.
 */
package ch.talterio.jastine.form.item;

import ch.talterio.jastine.TaxManager;
import ch.talterio.jastine.border.FormElement;

import java.awt.Component;
import java.awt.Insets;
import java.awt.event.ActionEvent;

public class NextPageButton extends IconButton implements FormElement {

  public NextPageButton() {
      super.setIconPath("btn_next.gif");
      super.setRolloverIconPath("btn_next.gif");
      // Icons are set from the paths just stored; both paths name the same image file.
      setIcon(loadIcon());
      setRolloverIcon(getRolloverIcon());

      setToolTipText("_menuItemWeiterToolTip");
  }

  /** Name of the page the button leads to; null means the next page. */
  private String targetPage = null;

  public void setTargetPage(String page)
  {
    targetPage = page;
  }

  @Override
  public void actionPerformed(ActionEvent e)
  {
    TaxManager.getInstance().getPrinterHook().showNextPage();
  }

  @Override
  public Object getFormValue()
  {
    return null;
  }

  @Override
  public Component getChild(int index)
  {
    return 0 == index ? this : null;
  }

  @Override
  public boolean isTraversable()
  {
    return false;
  }
  @Override
  public boolean isClickable()
  {
    return false;
  }
  @Override
  public boolean containsPoint(int x, int y)
  {
    // The 5-pixel margin at top and left lies outside the hit area, as in the other form elements.
    return x >= 5 && y >= 5 && x < getWidth() && y < getHeight();
  }
  @Override
  public Insets getItemInsets()
  {
    return null;
  }
}
