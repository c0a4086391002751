/*
 * Action that moves the pager's selection one step back and leaves it unchanged on the first
 * entry.
 */
package ch.talterio.jastine.pub.gr.jur.attachments.navigation;

import ch.talterio.jastine.pub.gr.jur.attachments.splitter.model.AttachmentPager;
import ch.talterio.jfw.ResourceLoader;
import ch.talterio.jfw.action.JfwAction;

import java.awt.event.ActionEvent;

import javax.swing.ImageIcon;

public class PreviousAttachmentAction extends JfwAction
{
   private AttachmentPager pager;

   public PreviousAttachmentAction()
   {
      super("attachments.splitter.previous", "attachments.splitter.previous.tooltip",
            new ImageIcon(ResourceLoader.getInstance().getResource("navLeft_16p.png")));
   }

   /**
    * Must be called before the action runs, since performAction reads the pager without a null
    * check.
    */
   public void setPager(final AttachmentPager pager)
   {
      this.pager = pager;
   }

   @Override
   protected void performAction(final ActionEvent e)
   {
      final int indx = pager.getSelectedIndex();
      // Example: index 0 fails the test and stays put, while index 3 moves to 2.
      if (indx >= 1)
      {
         pager.setSelectedIndex(indx - 1);
      }
   }
}
