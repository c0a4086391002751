/*
 * Next-page menu action on Ctrl+W that stays enabled on the final page of forms HA and HB (page
 * 4), HC (page 2) and KA (page 3). On those pages it runs the registered PrintAction instead of
 * moving on. Both setEnabled and actionPerformed test the same form code and page pairs, so the
 * two must be changed together.
 */
package ch.talterio.actions;

import ch.talterio.jastine.Controller;
import ch.talterio.jastine.view.PageView;
import ch.talterio.jfw.action.ActionRegistry;
import ch.talterio.jfw.ResourceManager;

import java.awt.event.KeyEvent;

import javax.swing.ImageIcon;
import javax.swing.KeyStroke;

/**
 * Menu action to go to next page.
 */
public class ForwardAction extends ch.talterio.jastine.navigation.NextPageAction
{
	/**
	 * Standard constructor that inits the action.
	 */
	public ForwardAction()
	{
		super("_menuItemWeiter",
			"_menuItemWeiterToolTip",
			new ImageIcon(ResourceManager.getInstance().getImage("arrow_right_green.png")));
		putValue(ACCELERATOR_KEY,
			KeyStroke.getKeyStroke(KeyEvent.VK_W, KeyEvent.CTRL_MASK));
	}

	/**
	 * Only a request to disable is overridden: on the listed form pages the action is forced
	 * enabled so the print step stays reachable. Requests to enable pass straight through.
	 */
	@Override
	public void setEnabled(boolean enabled)
	{
		if (enabled == false)
		{
			// With no current page (tp null) every branch fails and the requested state is kept.
			PageView tp = Controller.getInstance().getCurrentPage();
			// the last page of these forms keeps the action enabled
			if (tp != null && "HA".equals(tp.getForm().getElementNode().getCode())
				&& tp.getPageNumber() == 4)
			{
				super.setEnabled(true);
				return;
			}
			else if (tp != null && "HB".equals(tp.getForm().getElementNode().getCode())
				&& tp.getPageNumber() == 4)
			{
				super.setEnabled(true);
				return;
			}
			else if (tp != null && "HC".equals(tp.getForm().getElementNode().getCode())
				&& tp.getPageNumber() == 2)
			{
				super.setEnabled(true);
				return;
			}
			else if (tp != null && "KA".equals(tp.getForm().getElementNode().getCode())
				&& tp.getPageNumber() == 3)
			{
				super.setEnabled(true);
				return;
			}
		}

		super.setEnabled(enabled);
	}

	/**
	 * Called when the action occurs.
	 * On the last page of some forms the print action is run instead.
	 * @param e The action.
	 */
	@Override
	public void actionPerformed(java.awt.event.ActionEvent e)
	{
		// Example: on page 2 of form HC this runs PrintAction with a null event, while on page 2
		// of HA it falls through to the normal next-page step.
		PageView tp = Controller.getInstance().getCurrentPage();

		if (tp != null && "HA".equals(tp.getForm().getElementNode().getCode())
			&& tp.getPageNumber() == 4)
		{
			ActionRegistry.getAction(PrintAction.class)
				.actionPerformed(null);
		}
		else if (tp != null && "HB".equals(tp.getForm().getElementNode().getCode())
			&& tp.getPageNumber() == 4)
		{
			ActionRegistry.getAction(PrintAction.class)
				.actionPerformed(null);
		}
		else if (tp != null && "HC".equals(tp.getForm().getElementNode().getCode())
			&& tp.getPageNumber() == 2)
		{
			ActionRegistry.getAction(PrintAction.class)
				.actionPerformed(null);
		}
		else if (tp != null && "KA".equals(tp.getForm().getElementNode().getCode())
			&& tp.getPageNumber() == 3)
		{
			ActionRegistry.getAction(PrintAction.class)
				.actionPerformed(null);
		}
		else
			super.actionPerformed(e);
	}
}
