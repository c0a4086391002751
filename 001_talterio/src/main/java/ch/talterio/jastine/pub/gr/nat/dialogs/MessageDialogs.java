package ch.talterio.jastine.pub.gr.nat.dialogs;

import ch.talterio.jfw.JfwApplication;
import ch.talterio.jfw.util.PathUtil;

import javax.swing.JDialog;
import javax.swing.JOptionPane;

public class MessageDialogs {
	
	/**
	  * Zeigt einen Dialog (modal) mit einem Meldungstext und Button an.
	  * Der Titel des Dialogs, der Meldungstext und der B_utton_text beziehen sich auf 
	  * die Ressourcen.
	  * @param titlekey Schlüssel der Resource, wo Dialogtitel liegt
	  * @param messagekey Schlüssel der Resource, wo Meldungstext liegt
	  * @param parameters häng dynamische Parameter an, falls nötig
	  * @return immer 16
	  */
	 public static final int showMessageDialog(String titlekey, String messagekey, Object[] parameters){
	     Object[] options  = {ch.talterio.jfw.TextResources.getInstance().getText("_buttonReturn")};
	     String message = ch.talterio.jfw.TextResources.getInstance().format(messagekey, parameters);
	     String title = ch.talterio.jfw.TextResources.getInstance().getText(titlekey);
	     JOptionPane pane = new JOptionPane(message, JOptionPane.INFORMATION_MESSAGE);
	     pane.setOptions(options);
	     JDialog dialog = pane.createDialog(JfwApplication.thisApp.getMainFrame(), title);

	     PathUtil.center(dialog);

	     dialog.pack();
	     dialog.show();

	     // Both branches return 16, so callers cannot tell whether the dialog was closed or the
	     // button pressed.
	     if (pane.getValue() == null) {
	         return 16;
	     }
	     return 16;        
	    }
	

}
