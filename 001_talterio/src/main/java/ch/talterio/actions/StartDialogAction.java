/*
 * Returns to the start screen on Ctrl+T. Once any pending changes are confirmed and saved, it
 * resets the app context, hides the check panel and clears the current form. It then refreshes the
 * main frame and its menu bar.
 */
package ch.talterio.actions;

import ch.talterio.jastine.AppContext;
import ch.talterio.jastine.persistence.files.TaxReturn;
import ch.talterio.jastine.pub.gr.nat.Start;
import ch.talterio.jastine.pub.gr.nat.Workflow;
import ch.talterio.jfw.action.ActionRegistry;
import ch.talterio.jfw.ResourceManager;

import java.awt.event.KeyEvent;

import javax.swing.ImageIcon;
import javax.swing.KeyStroke;

/**
 * 'Start dialog' menu action
 */
public class StartDialogAction extends ch.talterio.jfw.action.MenuAction
{
	/**
	 * Standard constructor that inits the action.
	 */
	public StartDialogAction()
	{
		super("_menuItemStartDialog",
			"_menuItemStartDialogToolTip",
			new ImageIcon(ResourceManager.getInstance().getImage("startdialog.png")));
		putValue(ACCELERATOR_KEY,
			KeyStroke.getKeyStroke(KeyEvent.VK_T, KeyEvent.CTRL_MASK));
	}

	/**
	 * Called when the action occurs.
	 * @param e The action.
	 */
	protected void performAction(java.awt.event.ActionEvent e)
	{
		// A disabled SaveAction means there is nothing to save, so the prompts are skipped. If the
		// user declines or the save fails, nothing is reset.
		if (!ActionRegistry.getAction(SaveAction.class).isEnabled() ||
			Workflow.getInstance().confirmSave())
		{
			if (!ActionRegistry.getAction(SaveAction.class).isEnabled() ||
				Workflow.getInstance().resolvePendingSave())
			{
				AppContext.getInstance().reset();
				Start.getInstance().showCheckPanel(false);
				Start.getInstance().setCurrentForm((TaxReturn)null);
				// The frame and menu bar are revalidated and repainted so the cleared form shows
				// on screen.
				Start.getInstance().getMainFrame().revalidate();
				Start.getInstance().getMainFrame().repaint();
				Start.getInstance().getMainFrame().getJMenuBar().revalidate();
			}
		}
	}

}
