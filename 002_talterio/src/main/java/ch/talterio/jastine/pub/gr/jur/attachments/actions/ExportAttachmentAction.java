/*
 * Action that opens the dialog for exporting the current document's attachments to a folder.
 */
package ch.talterio.jastine.pub.gr.jur.attachments.actions;

import ch.talterio.jastine.pub.gr.jur.Start;
import ch.talterio.jastine.pub.gr.jur.attachments.export.ExportAttachmentsDialog;
import ch.talterio.jfw.ResourceLoader;

import java.awt.event.ActionEvent;

import javax.swing.ImageIcon;

public class ExportAttachmentAction extends ch.talterio.jfw.action.JfwAction
{
   private ExportAttachmentAction()
   {
      super("attachments.action.export", "attachments.action.export.tooltip",
            new ImageIcon(ResourceLoader.getInstance().getResource("export.png")));
   }

   @Override
   protected void performAction(final ActionEvent e)
   {
      // The dialog reads the document's attachments when it is constructed, so building a fresh
      // one on each call shows the current list.
      ExportAttachmentsDialog d = new ExportAttachmentsDialog(Start.getInstance().getMainFrame(),
            Start.getInstance().getCurrentDocument());
      d.showDialog();
   }
}
