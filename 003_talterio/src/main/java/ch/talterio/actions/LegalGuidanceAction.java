package ch.talterio.actions;

import ch.talterio.jastine.Application;
import ch.talterio.jastine.Components;
import ch.talterio.jastine.HelpContext;
import ch.talterio.jastine.pub.startpanel.Start;
import ch.talterio.jastine.ui.form.content.ContentFrame;
import ch.talterio.jfw.ResourceLoader;
import ch.talterio.jfw.action.BaseAction;
import ch.talterio.jfw.tools.UiTools;

import java.awt.Component;
import java.awt.KeyboardFocusManager;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.ImageIcon;
import javax.swing.KeyStroke;

/**
 * F1 shows guidance for the current position, built from the most specific key to the most general
 * one.
 */
public class LegalGuidanceAction extends BaseAction {

	private Component focusedComponent = null;

	/** Noargument constructor. */
	private LegalGuidanceAction() {
		super("_menuItemWegleitung", "_menuItemWegleitungToolTip",
				new ImageIcon(ResourceLoader.getInstance().getImageResource("codes_of_law.png")));
		putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_F1, 0));
	}

	/**
	 * Zeigt die Wegleitung zur aktuellen Stelle an.
	 */
	protected void performAction(ActionEvent e) {
		UiTools.setBusyCursor(Start.getInstance().getMainFrame(), true); //'i am busy' cursor
		Application.getInstance().setBusy(); //set busy semaphore

		HelpContext helpContext = new HelpContext(null);

		//this sets an objID or ArtID of the record object to the link attribute
		ContentFrame contentFrame = null;

		// A component set beforehand takes priority and is used once; otherwise the permanent
		// focus owner is used.
		Component focusOwner = this.getFocusedComponent();
		if (focusOwner == null) {
			KeyboardFocusManager fm = KeyboardFocusManager.getCurrentKeyboardFocusManager();
			focusOwner = fm.getPermanentFocusOwner();
		} else {
			this.setFocusedComponent(null);
		}
		Component c = Components.findContainingFrame(focusOwner);

		if (c instanceof ContentFrame) {
			contentFrame = (ContentFrame)c;
		}

		//if there is a click in the ContentFrame
		if (null != contentFrame) {
			//set a link to a specific field
			if (contentFrame.getLinkInfo() != null) {
				//if there is a link info (first field in kap.) in the ContentFrame
				//set a link to a specific field
				helpContext.add(contentFrame.getLinkInfo());
			}
		}

		String objId = null;
		//set link to obj y
		if (Application.getInstance().getCurrentPage() != null) {
			// Form name plus page number is added first, then the form name alone, so the more
			// specific key comes first.
			objId = Application.getInstance().getCurrentPage().getForm().getDefinition().getName() + "" + Application.getInstance().getCurrentPage().getPageNumber();
			// This check can never fail, because concatenation never gives null.
			if (objId != null) {
				helpContext.add(objId);
			}

			objId = Application.getInstance().getCurrentPage().getForm().getDefinition().getName();
			if (objId != null) {
				helpContext.add(objId);
			}
		}
		try {
			Start.getInstance().showGuidance(helpContext);
		} finally {
			// Cleared in finally so that an error in showGuidance does not leave the app busy.
			Application.getInstance().clearBusy(); //clear busy semaphore
			UiTools.setBusyCursor(Start.getInstance().getMainFrame(), false); //default cursor

		}
	}

	/**
	 * Set this before triggering the action so the guidance targets that component; it is cleared
	 * after one use.
	 */
	public void setFocusedComponent(Component focusedComponent) {
		this.focusedComponent = focusedComponent;
	}

	public Component getFocusedComponent() {
		return focusedComponent;
	}
}
