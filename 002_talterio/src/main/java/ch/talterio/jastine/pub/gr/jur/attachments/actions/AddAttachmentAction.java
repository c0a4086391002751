/*
 * Action that opens the add/edit attachment dialog in its new-file mode for the current document,
 * with the main frame as owner and the main frame's form panel as the dialog's third argument.
 */
package ch.talterio.jastine.pub.gr.jur.attachments.actions;

import ch.talterio.jastine.pub.gr.jur.attachments.AddEditAttachmentDialog;
import ch.talterio.jastine.pub.gr.jur.Start;
import ch.talterio.jfw.ResourceLoader;

import java.awt.event.ActionEvent;

import javax.swing.ImageIcon;

public class AddAttachmentAction extends ch.talterio.jfw.action.JfwAction
{
   private AddAttachmentAction()
   {
      super("attachments.panel.add", "attachments.panel.add.tooltip",
            new ImageIcon(ResourceLoader.getInstance().getResource("paperclip_add.png")));
   }

   @Override
   protected void performAction(final ActionEvent e)
   {
      // A new dialog is built on each call, so no dialog state carries over between additions.
      final AddEditAttachmentDialog dlg = new AddEditAttachmentDialog(Start.getInstance().getMainFrame(),
            Start.getInstance().getCurrentDocument(), Start.getInstance().getMainFrame().getFormPanel());
      dlg.showForNewFile(null);
   }
}
