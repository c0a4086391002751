/*
 * Creates a new tax return on Ctrl+N. It checks the license and lets the user save pending
 * changes, then resets the app context and asks for the person category. On OK it makes the new
 * form current and opens the master data page; cancelling the category dialog returns to the start
 * dialog.
 */
package ch.talterio.actions;

import ch.talterio.jastine.AppContext;
import ch.talterio.jastine.persistence.files.TaxReturn;
import ch.talterio.jastine.core.error.LicenseErrorHandler;
import ch.talterio.jastine.pub.gr.nat.LicenseMonitor;
import ch.talterio.jastine.pub.gr.nat.Start;
import ch.talterio.jastine.pub.gr.nat.Workflow;
import ch.talterio.jastine.pub.gr.nat.dialogs.PersonCategoryDialog;
import ch.talterio.jastine.pub.gr.nat.serialize.SaveFileNamer;
import ch.talterio.jfw.action.ActionRegistry;
import ch.talterio.jfw.ResourceManager;
import ch.talterio.jfw.gui.BaseDialog;

import java.awt.event.KeyEvent;

import javax.swing.ImageIcon;
import javax.swing.KeyStroke;

/**
 * 'New' menu action
 */
public class NewFormAction extends ch.talterio.jfw.action.MenuAction
{
	/**
	 * Action command that, when the license check fails, also sends the user back to the start
	 * screen.
	 */
	public static final String returnToStartCommand = "returnToStartPanel";

	/**
	 * Standard constructor that inits the action.
	 */
	public NewFormAction()
	{
		super("_menuItemNeu",
			"_menuItemNeuToolTip",
			new ImageIcon(ResourceManager.getInstance().getImage("document_new.png")));
		putValue(ACCELERATOR_KEY,
			KeyStroke.getKeyStroke(KeyEvent.VK_N, KeyEvent.CTRL_MASK));
	}

	/**
	 * Called when the action occurs.
	 * @param e The action.
	 */
	public void performAction(java.awt.event.ActionEvent e)
	{
		if (!new LicenseErrorHandler(
		          new SaveFileNamer(),
		          LicenseMonitor.getInstance()
		         ).checkLicense())
		{
			if ((e != null) && returnToStartCommand.equals(e.getActionCommand()))
			{
				// without a valid license, go back to the start screen if requested
				ActionRegistry.getAction(StartDialogAction.class)
					.actionPerformed(null);
			}
			return;
		}
		// A disabled SaveAction means nothing is pending, so the confirm and save steps are both
		// skipped. Otherwise, declining the confirmation or a failed save ends the action without
		// a new form.
		if (!ActionRegistry.getAction(SaveAction.class).isEnabled() ||
			Workflow.getInstance().confirmSave())
		{
			if (!ActionRegistry.getAction(SaveAction.class).isEnabled() ||
				Workflow.getInstance().resolvePendingSave())
			{
				AppContext.getInstance().reset();
				// The form is created before the dialog so the dialog can work on its person
				// category; the form only becomes current on OK.
				TaxReturn form = Start.getInstance().createForm();
				PersonCategoryDialog dialog =
					new PersonCategoryDialog(Start.getInstance().getMainFrame(),
						form.getPersonCategory()
					);
				int result = dialog.showDialog();
				if (result == BaseDialog.OK)
				{
					dialog.close();
					Start.getInstance().setCurrentForm(form);

					Workflow.getInstance().handleCurrentPage(
						AppContext.getInstance().getNavigator().createRequest(Workflow.MASTER_DATA_CODE));
				}
				else
				{
					dialog.close();
					ActionRegistry.getAction(StartDialogAction.class)
						.actionPerformed(null);
				}
			}
		}
	}
}
