/*
 * Button that steps the workflow back. Every constructor passes its label and icon arguments to
 * ActionButton and then registers the new button with the public configuration obtained from
 * TaxManager. A click calls goBack there only when canGoBack reports that a step is available.
 */
package ch.talterio.jastine.pub.workflow;

import ch.talterio.jastine.TaxManager;
import ch.talterio.jfw.gui.ActionButton;

import java.awt.event.ActionEvent;

import javax.swing.Icon;

public class BackwardButton
  extends ActionButton
{

  public BackwardButton()
  {
    super();

    register();
  }

  public BackwardButton(String key)
  {
    super(key);

    register();
  }

  public BackwardButton(String labelKey, String iconKey)
  {
    super(labelKey, iconKey);

    register();
  }

  public BackwardButton(String labelKey, String iconKey, String downIconKey)
  {
    super(labelKey, iconKey, downIconKey);

    register();
  }

  public BackwardButton(String labelKey, Icon icon)
  {
    super(labelKey, icon);

    register();
  }

  public BackwardButton(String labelKey, String iconKey, Icon downIcon)
  {
    super(labelKey, iconKey, downIcon);

    register();
  }

  public BackwardButton(String labelKey, String iconKey, String downIconKey, Icon downIcon)
  {
    super(labelKey, iconKey, downIconKey, downIcon);

    register();
  }

  public BackwardButton(Icon icon, String labelKey)
  {
    super(icon, labelKey);

    register();
  }

  /**
   * Called from each constructor after the superclass is built, so an override runs before the
   * overriding subclass's own field initialisers.
   */
  protected void register()
  {
    TaxManager.getInstance().getPublicConfig().registerBackwardButton(this);
  }

  protected void onAction(ActionEvent e)
  {
    // Without this check goBack would be called even when the configuration reports no earlier
    // step.
    if (TaxManager.getInstance().getPublicConfig().canGoBack())
    {
      TaxManager.getInstance().getPublicConfig().goBack();
    }
  }
}
