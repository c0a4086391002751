/*
 * Action that brings the attachment viewer window of the main window onto the screen.
 */
package ch.talterio.jastine.pub.gr.nat.attachments.panel;

import ch.talterio.jastine.pub.gr.nat.Start;
import ch.talterio.jastine.gui.viewer.AttachmentViewer;
import ch.talterio.jfw.ResourceManager;
import ch.talterio.jfw.action.BaseAction;

import java.awt.event.ActionEvent;

import javax.swing.ImageIcon;
import javax.swing.JFrame;

public class OpenAttachmentAction extends BaseAction
{
	
	private OpenAttachmentAction()
	{
		super(
				"attachments.panel.open",
				"attachments.panel.open.tooltip",
				new ImageIcon(ResourceManager.getInstance().getResource("paperclip_view.png")));
	}

	@Override
	protected void performAction(ActionEvent e)
	{
		AttachmentViewer av = Start.getInstance().getMainWindow().getWindowEntry();
		// Making the window visible does not undo a minimized state, so an iconified viewer is
		// also switched back to its normal state.
		av.setVisible(true);
		if(av.getState() == JFrame.ICONIFIED)
		{
			av.setState(JFrame.NORMAL);
		}
	}

}
