/*
 * Button that steps the workflow forward. Every constructor hands its label and icon arguments to
 * ActionButton and then registers the button with the public configuration from TaxManager. A
 * click calls goForward only when canGoForward reports a next step.
 */
package ch.talterio.jastine.pub.workflow;

import ch.talterio.jastine.TaxManager;
import ch.talterio.jfw.gui.ActionButton;

import java.awt.event.ActionEvent;

import javax.swing.Icon;

public class ForwardButton
  extends ActionButton
{

  public ForwardButton()
  {
    super();

    register();
  }

  public ForwardButton(String key)
  {
    super(key);

    register();
  }

  public ForwardButton(String labelKey, String iconKey)
  {
    super(labelKey, iconKey);

    register();
  }

  public ForwardButton(String labelKey, String iconKey, String downIconKey)
  {
    super(labelKey, iconKey, downIconKey);

    register();
  }

  public ForwardButton(String labelKey, Icon icon)
  {
    super(labelKey, icon);

    register();
  }

  public ForwardButton(String labelKey, String iconKey, Icon downIcon)
  {
    super(labelKey, iconKey, downIcon);

    register();
  }

  public ForwardButton(String labelKey, String iconKey, String downIconKey, Icon downIcon)
  {
    super(labelKey, iconKey, downIconKey, downIcon);

    register();
  }

  public ForwardButton(Icon icon, String labelKey)
  {
    super(icon, labelKey);

    register();
  }

  /**
   * Runs inside every constructor once the superclass is built, so an override runs before the
   * overriding subclass's field initialisers.
   */
  protected void register()
  {
    TaxManager.getInstance().getPublicConfig().registerForwardButton(this);
  }

  protected void onAction(ActionEvent e)
  {
    // goForward is only reached when the configuration reports a next step.
    if (TaxManager.getInstance().getPublicConfig().canGoForward())
    {
      TaxManager.getInstance().getPublicConfig().goForward();
    }
  }
}
