/*
 * Action that opens the add/edit attachment dialog in edit mode for the row selected in the main
 * frame's form panel, which is also handed to the dialog as its listener.
 */
package ch.talterio.jastine.pub.gr.jur.attachments.actions;

import ch.talterio.jastine.elements.TableRow;
import ch.talterio.jastine.pub.gr.jur.attachments.AddEditAttachmentDialog;
import ch.talterio.jastine.pub.gr.jur.attachments.AttachmentListener;
import ch.talterio.jastine.pub.gr.jur.Start;
import ch.talterio.jfw.ResourceLoader;

import java.awt.event.ActionEvent;

import javax.swing.ImageIcon;

//Edit Attachment
public class EditAttachmentAction extends ch.talterio.jfw.action.JfwAction
{
   private EditAttachmentAction()
   {
      super("attachments.panel.edit", "attachments.panel.edit.tooltip",
            new ImageIcon(ResourceLoader.getInstance().getResource("paperclip_edit.png")));
   }

   @Override
   protected void performAction(final ActionEvent e)
   {
      final AttachmentListener listener = Start.getInstance().getMainFrame().getFormPanel();
      // Only the first selected row is edited; any further selected rows are ignored.
      final TableRow[] attachmentRefs = listener.getSelectedAttachments();
      // The same form panel that supplied the selection is passed in as the listener, so the
      // dialog works against the panel the row came from.
      final AddEditAttachmentDialog dlg = new AddEditAttachmentDialog(Start.getInstance().getMainFrame(),
            Start.getInstance().getCurrentDocument(), listener);
      dlg.showForEdit(attachmentRefs[0]);
   }
}
