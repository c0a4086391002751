package ch.talterio.actions;

import ch.talterio.jastine.AppContext;
import ch.talterio.jastine.Controller;
import ch.talterio.jastine.ComponentUtil;
import ch.talterio.jastine.DocumentBundle;
import ch.talterio.jastine.ui.form.field.HelpCodeComponent;
import ch.talterio.jfw.ResourceManager;
import ch.talterio.jfw.util.PathUtil;
import ch.talterio.jastine.pub.gr.nat.Start;

import java.awt.Component;
import java.awt.KeyboardFocusManager;
import java.awt.event.KeyEvent;

import javax.swing.ImageIcon;
import javax.swing.KeyStroke;

/**
 * Opens the guidance documents for the focused element and the current page.
 */
public class LawsAction extends ch.talterio.jfw.action.MenuAction
{	
	private Component focusedComponent = null;
	/**
	 * Standard constructor that inits the action.
	 */
	public LawsAction()
	{
		super("_menuItemWegleitung",
			"_menuItemWegleitungToolTipGR",
			new ImageIcon(ResourceManager.getInstance().getImage("codes_of_law.png")));
		// F1 triggers the action.
		putValue(ACCELERATOR_KEY,
			KeyStroke.getKeyStroke(KeyEvent.VK_F1, 0));
	}

	/**
	 * Called when the action occurs.
	 * @param e The action.
	 */
	protected void performAction(java.awt.event.ActionEvent e)
	{
		PathUtil.setWaitCursor(Start.getInstance().getMainFrame(),true);
		AppContext.getInstance().disableActions();
		DocumentBundle db = new DocumentBundle(null);

		// First thing to do is to look what has hilited (focused) currently.
		Component focused = getFocusedComponent();
		if (focused == null) {
			focused = KeyboardFocusManager.getCurrentKeyboardFocusManager().getPermanentFocusOwner();
		} else {
			setFocusedComponent(null);
		}
		{
			// the panel of the focused element may supply its own document
			Component member = ComponentUtil.findHelpComponent(focused); 
			HelpCodeComponent pnlRel = null; 
			if (member instanceof HelpCodeComponent ){
				pnlRel = (HelpCodeComponent)member;
			}
			if ((pnlRel != null) && (pnlRel.getHelpCode() != null) ){
				db.add(pnlRel.getHelpCode());
			}
		}
		// Next add the current page and the code of its form
		String s = null;
		if ( Controller.getInstance().getCurrentPage() != null ){
			// Adds the form code joined with the page number, for example "HA" and page 2 give
			// "HA2"; then the code alone. The concatenated string is never null.
			s = Controller.getInstance().getCurrentPage().getForm().getElementNode().getCode() + "" + Controller.getInstance().getCurrentPage().getPageNumber();
			if ( s != null ){
				db.add(s);
			}
			s = null;
			s = Controller.getInstance().getCurrentPage().getForm().getElementNode().getCode();
			if ( s != null ){
				db.add(s);
			}
		}

		// open the documents
		try
		{
			Start.getInstance().showGuide(Controller.getInstance().getFormStructure().getHelpUrl(), db);
		}
		finally 
		{
			AppContext.getInstance().enableActions();
			PathUtil.setWaitCursor(Start.getInstance().getMainFrame(),false);
		}
	}

	/**
	 * @param focusedComponent the focusedComponent to set
	 */
	public void setFocusedComponent(Component focusedComponent) {
		this.focusedComponent = focusedComponent;
	}

	/**
	 * @return the focusedComponent
	 */
	public Component getFocusedComponent() {
		return focusedComponent;
	}
}
