/*
 * Shows the printed PDF of the record through Start.showPrintedPdf with no help context, while
 * both the busy cursor and the busy semaphore are set.
 */
package ch.talterio.actions;

import ch.talterio.jastine.Application;
import ch.talterio.jastine.HelpContext;
import ch.talterio.jastine.pub.startpanel.Start;
import ch.talterio.jfw.ResourceLoader;
import ch.talterio.jfw.action.BaseAction;
import ch.talterio.jfw.tools.UiTools;

import java.awt.event.ActionEvent;

import javax.swing.ImageIcon;

public class PdfPrintAction extends BaseAction {
	/** Noargument constructor. */
	private PdfPrintAction() {
		super("_menuItemPdfDruckAnzeigen", new ImageIcon(ResourceLoader.getInstance().getImageResource("document.png")));
	}
	
	@Override
	protected void performAction(ActionEvent e) {
		UiTools.setBusyCursor(Start.getInstance().getMainFrame(), true); //'i am busy' cursor		
		Application.getInstance().setBusy(); //set busy semaphore
		
		// The finally block clears the semaphore and restores the cursor even if showPrintedPdf
		// throws, so the application is not left marked busy.
		try {
			// The cast picks the HelpContext overload for the null argument.
			Start.getInstance().showPrintedPdf((HelpContext) null);
			
		} finally {		
			Application.getInstance().clearBusy(); //clear busy semaphore
			UiTools.setBusyCursor(Start.getInstance().getMainFrame(), false); //default cursor
		}		
	}
}
