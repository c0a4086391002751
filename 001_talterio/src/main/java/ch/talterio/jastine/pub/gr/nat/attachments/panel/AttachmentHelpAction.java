/*
 * Action that opens the manual bundle named beilagenVB through Start.showManual, showing a wait
 * cursor and marking the application busy while it runs.
 */
package ch.talterio.jastine.pub.gr.nat.attachments.panel;

import ch.talterio.jastine.AppContext;
import ch.talterio.jastine.DocumentBundle;
import ch.talterio.jastine.pub.gr.nat.Start;
import ch.talterio.jfw.ResourceManager;
import ch.talterio.jfw.action.BaseAction;
import ch.talterio.jfw.util.PathUtil;

import java.awt.event.ActionEvent;

import javax.swing.ImageIcon;

public class AttachmentHelpAction extends BaseAction
{
	
	private AttachmentHelpAction()
	{
		super(
				"attachments.panel.anleitung",
				"attachments.panel.anleitung.tooltip",
				new ImageIcon(ResourceManager.getInstance().getResource("help.png")));
	}

	@Override
	protected void performAction(ActionEvent e)
	{
		// The busy state and wait cursor are set before the bundle is built, and the finally block
		// undoes them in reverse order even if showManual throws.
		PathUtil.setWaitCursor(Start.getInstance().getMainWindow(), true);
		AppContext.getInstance().beginBusy();
		// The bundle holds a single entry with the same name as the bundle itself.
		DocumentBundle bundle = new DocumentBundle("beilagenVB");
		bundle.add("beilagenVB");
		try
		{
			Start.getInstance().showManual(bundle);
		}
		finally
		{
			AppContext.getInstance().endBusy();

			PathUtil.setWaitCursor(Start.getInstance().getMainWindow(), false);
		}
	}

}
