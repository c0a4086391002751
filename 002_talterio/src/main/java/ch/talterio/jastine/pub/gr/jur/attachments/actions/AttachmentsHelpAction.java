/*
 * Action that opens the manual at the attachments context while the main frame is blocked and an
 * application operation is open.
 */
package ch.talterio.jastine.pub.gr.jur.attachments.actions;

import ch.talterio.jastine.AppContext;
import ch.talterio.jastine.CodeList;
import ch.talterio.jastine.pub.gr.jur.Start;
import ch.talterio.jfw.ResourceLoader;
import ch.talterio.jfw.util.FrameBlocker;

import java.awt.event.ActionEvent;

import javax.swing.ImageIcon;

public class AttachmentsHelpAction extends ch.talterio.jfw.action.JfwAction
{
   private AttachmentsHelpAction()
   {
      super("attachments.panel.anleitung", "attachments.panel.anleitung.tooltip",
            new ImageIcon(ResourceLoader.getInstance().getResource("help.png")));
   }

   @Override
   protected void performAction(final ActionEvent e)
   {
      FrameBlocker.setBlocked(Start.getInstance().getMainFrame(), true);
      AppContext.getInstance().beginOperation();
      // try to open the manual according to the given context
      final CodeList context = new CodeList(null);
      // The context holds this single key, which showManual receives as its lookup context.
      context.add("beilagenVB");
      try
      {
         Start.getInstance().showManual(context);
      } finally
      {
         AppContext.getInstance().endOperation();
         FrameBlocker.setBlocked(Start.getInstance().getMainFrame(), false);
      }
   }
}
