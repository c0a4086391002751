/*
 * Action that shows the attachment viewer owned by the main frame and restores it when it is
 * minimized.
 */
package ch.talterio.jastine.pub.gr.jur.attachments.actions;

import ch.talterio.jastine.pub.gr.jur.Start;
import ch.talterio.jastine.view.attachments.AttachmentViewer;
import ch.talterio.jfw.ResourceLoader;

import java.awt.event.ActionEvent;

import javax.swing.ImageIcon;
import javax.swing.JFrame;

public class OpenAttachmentsAction extends ch.talterio.jfw.action.JfwAction
{
   private OpenAttachmentsAction()
   {
      super("attachments.panel.open", "attachments.panel.open.tooltip",
            new ImageIcon(ResourceLoader.getInstance().getResource("paperclip_view.png")));
   }

   @Override
   protected void performAction(final ActionEvent e)
   {
      // The viewer is fetched from the main frame rather than created, so repeated calls reuse the
      // same window.
      final AttachmentViewer viewer = Start.getInstance().getMainFrame().getAttachmentViewer();
      viewer.setVisible(true);
      // setVisible alone leaves an iconified frame minimized, so the state is set back to NORMAL
      // to restore the window.
      if (viewer.getState() == JFrame.ICONIFIED)
      {
         viewer.setState(JFrame.NORMAL);
      }
   }
}
