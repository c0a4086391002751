package ch.talterio.actions;

import ch.talterio.jastine.Controller;
import ch.talterio.jastine.view.PageView;
import ch.talterio.jfw.action.ActionRegistry;
import ch.talterio.jfw.ResourceManager;

import java.awt.event.KeyEvent;

import javax.swing.ImageIcon;
import javax.swing.KeyStroke;

/**
 * Menu action to go to previous page.
 */
public class BackAction extends ch.talterio.jastine.navigation.PreviousPageAction
{
	/**
	 * Standard constructor that inits the action.
	 */
	public BackAction()
	{
		super("_menuItemZurueck",
			"_menuItemZurueckToolTip",
			new ImageIcon(ResourceManager.getInstance().getImage("arrow_left_green.png")));
		// Ctrl+Z triggers the action.
		putValue(ACCELERATOR_KEY,
			KeyStroke.getKeyStroke(KeyEvent.VK_Z, KeyEvent.CTRL_MASK));
	}

	@Override
	public void setEnabled(boolean enabled)
	{
		// Disabling is overridden on page 1 of forms HA, HB, HC and KA, because there the action
		// opens the personal data tab; these codes and pages must match actionPerformed.
		if (enabled == false)
		{
			PageView tp = Controller.getInstance().getCurrentPage();
			if (tp != null && 
				("HA".equals(tp.getForm().getElementNode().getCode()) ||
				 "HB".equals(tp.getForm().getElementNode().getCode()) ||
				 "HC".equals(tp.getForm().getElementNode().getCode()) ||
				 "KA".equals(tp.getForm().getElementNode().getCode())) && tp.getPageNumber() == 1)
			{
				// the first page of these forms keeps the action enabled
				super.setEnabled(true);
				return;
			}
		}
		super.setEnabled(enabled);
	}

	/**
	 * Called when the action occurs.
	 * On the first page of some forms the personal data tab is opened instead.
	 * @param e The action.
	 */
	@Override
	public void actionPerformed(java.awt.event.ActionEvent e)
	{
		PageView tp = Controller.getInstance().getCurrentPage();
		// Same form codes and page as in setEnabled; a change in one place needs the same change
		// in the other.
		if (tp != null && 
			("HA".equals(tp.getForm().getElementNode().getCode()) ||
			 "HB".equals(tp.getForm().getElementNode().getCode()) ||
			 "HC".equals(tp.getForm().getElementNode().getCode()) ||
			 "KA".equals(tp.getForm().getElementNode().getCode())) && tp.getPageNumber() == 1)
		{
			ActionRegistry.getAction(PersonalienTabAction.class)
				.actionPerformed(null);
		}
		else
			super.actionPerformed(e);
	}


}
