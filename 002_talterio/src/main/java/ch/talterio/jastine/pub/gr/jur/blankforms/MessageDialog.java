/*
 * Shows a translated information message, with a single translated return button, over the
 * application's main window and waits until the modal dialog closes.
 */
package ch.talterio.jastine.pub.gr.jur.blankforms;

import ch.talterio.jfw.JfwApplication;
import ch.talterio.jfw.Translator;
import ch.talterio.jfw.util.GuiUtil;

import javax.swing.JDialog;
import javax.swing.JOptionPane;

public class MessageDialog
{
	public MessageDialog()
	{

	}

	
 public static final int showMessage(String title, String message, Object[] options)
 {
  int rc = 0;
 		String	closeText			= Translator.getInstance().translate("_buttonReturn");
 		Object[] oid	= {closeText};
   
  // The message key is formatted with the options array as its arguments.
  String messageText = Translator.getInstance().formatMessage(message, options); 
  String titleText = Translator.getInstance().translate(title);

  JOptionPane pane = new JOptionPane(messageText, JOptionPane.INFORMATION_MESSAGE);
  pane.setOptions(oid);
  JDialog dialog = pane.createDialog(JfwApplication.thisApp.getMainWindow(), titleText);

  GuiUtil.prepareDialog (dialog);

  dialog.pack();
  dialog.setVisible(true);

        		// rc ends as 16 whether the button or the window close ended the dialog, so
        		// callers always receive 16.
        		if(pane.getValue() == null)
        		{

        			rc =  16;
        		}

        rc =  16;

         return rc;
	}	
}
