/*
 * Action that moves the pager's selection one step forward and leaves it unchanged on the last
 * entry.
 */
package ch.talterio.jastine.pub.gr.jur.attachments.navigation;

import ch.talterio.jastine.pub.gr.jur.attachments.splitter.model.AttachmentPager;
import ch.talterio.jfw.ResourceLoader;
import ch.talterio.jfw.action.JfwAction;

import java.awt.event.ActionEvent;

import javax.swing.ImageIcon;

public class NextAttachmentAction extends JfwAction
{
   private AttachmentPager pager;

   public NextAttachmentAction()
   {
      super("attachments.splitter.next", "attachments.splitter.next.tooltip",
            new ImageIcon(ResourceLoader.getInstance().getResource("navRight_16p.png")));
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
      // Example: with 5 entries, index 4 fails the test and nothing changes, while index 2 moves
      // to 3.
      if (indx < pager.getSize() - 1)
      {
         pager.setSelectedIndex(indx + 1);
      }
   }
}
