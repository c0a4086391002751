/*
 * Prints the current context while the main frame shows as busy. The print set holds, in order,
 * the pattern of the input component that has the cursor, the document name joined with the
 * current page number, and the document name.
 */
package ch.talterio.jastine.form.component;

import ch.talterio.jastine.AppContext;
import ch.talterio.jastine.ComponentFinder;
import ch.talterio.jastine.PrintSet;
import ch.talterio.jfw.Application;
import ch.talterio.jfw.tools.GuiTools;

import java.awt.Component;
import java.awt.KeyboardFocusManager;
import java.awt.event.ActionEvent;

import javax.swing.Icon;

class PrintSelectionAction extends FieldComponent.ComponentAction {
	final FieldComponent owner;
	PrintSelectionAction(FieldComponent owner, String key, String mnKeyRessource, Icon imgItem) {
		// ComponentAction is an inner class of FieldComponent, so the owner instance is given as
		// the enclosing instance of the super call.
		owner.super(key, mnKeyRessource, imgItem);
		this.owner = owner;
	}

	/**
	 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
	 */
	public void performAction(ActionEvent e) {
		GuiTools.setBusy(Application.instance.getMainFrame(), true);
		AppContext.getInstance().beginPrint();
		PrintSet printSet = new PrintSet(null);

		// A component stored on the action is used once and then cleared, so the next call falls
		// back to the permanent focus owner.
		Component oppositeOwner = getComponent();
		if (oppositeOwner == null) {
			oppositeOwner = KeyboardFocusManager.getCurrentKeyboardFocusManager().getPermanentFocusOwner();
		} else {
			setComponent(null);
		}

		InputComponent compOwner = null;
		Component cursorPositioned = ComponentFinder.findInputComponent(oppositeOwner);
		if (cursorPositioned instanceof InputComponent)
			compOwner = (InputComponent) cursorPositioned;

		if (compOwner != null && compOwner.getPattern() != null)
			printSet.add(compOwner.getPattern());

		String formName = null;
		if (AppContext.getInstance().getCurrentView() != null) {
			// Name and page number are joined with no separator; for example, a document named "A"
			// on page 3 gives "A3".
			String page = AppContext.getInstance().getCurrentView().getContext().getDocument().getName() + "" + AppContext.getInstance().getCurrentView().getPageNumber();
			if (page != null)
				printSet.add(page);

			formName = AppContext.getInstance().getCurrentView().getContext().getDocument().getName();
			if (formName != null)
				printSet.add(formName);
		}

		// The finally block pairs endPrint with beginPrint and clears the busy state even if
		// printing throws.
		try {
			AppContext.getInstance().print(printSet);
		} finally {
			AppContext.getInstance().endPrint();
			GuiTools.setBusy(Application.instance.getMainFrame(), false);
		}
	}

}
