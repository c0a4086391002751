/*
 * Action that asks for confirmation, then removes the attachments selected in the main frame's
 * form panel from the current document and refreshes the attachment viewer.
 */
package ch.talterio.jastine.pub.gr.jur.attachments.actions;

import ch.talterio.jastine.pub.gr.jur.Start;
import ch.talterio.jfw.JfwApplication;
import ch.talterio.jfw.MessageBox;
import ch.talterio.jfw.ResourceLoader;

import java.awt.event.ActionEvent;

import javax.swing.ImageIcon;
import javax.swing.JOptionPane;

//Remove Attachment
public class RemoveAttachmentAction extends ch.talterio.jfw.action.JfwAction
{
   private RemoveAttachmentAction()
   {
      super("attachments.panel.remove", "attachments.panel.remove.tooltip",
            new ImageIcon(ResourceLoader.getInstance().getResource("paperclip_delete.png")));
   }

   @Override
   protected void performAction(final ActionEvent e)
   {
      // Any result other than YES_OPTION leaves the document and the viewer unchanged.
      if (MessageBox.showOptions(
            JfwApplication.thisApp.getMainWindow(),
            JfwApplication.thisApp.getTitle(),
            "attachments.addeditdialog.remove",
            null,
            JOptionPane.QUESTION_MESSAGE,
            JOptionPane.YES_NO_OPTION,
            null,
            Integer.valueOf(1),
            null,
            null,
            null,
            null) == JOptionPane.YES_OPTION)
      {
         Start.getInstance().getMainFrame().getFormPanel()
               .removeSelectedAttachments(Start.getInstance().getCurrentDocument());
         // The refresh runs after the removal so the viewer no longer lists the removed
         // attachments.
         Start.getInstance().getMainFrame().getAttachmentViewer().refresh();
      }
   }
}
