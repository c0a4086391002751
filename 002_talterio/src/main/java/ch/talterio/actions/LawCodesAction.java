package ch.talterio.actions;

import ch.talterio.jastine.AppContext;
import ch.talterio.jastine.CodeList;
import ch.talterio.jastine.ComponentUtil;
import ch.talterio.jastine.pub.gr.jur.Start;
import ch.talterio.jastine.ui.form.field.HelpCodeComponent;
import ch.talterio.jfw.ResourceLoader;
import ch.talterio.jfw.util.GuiUtil;

import java.awt.Component;
import java.awt.KeyboardFocusManager;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.KeyStroke;

/**
 * Diese Klasse stellt einen Menueeintrag fuer die 
 * Wegleitung dar. Sie kann verwendet werden, um die
 * im Formular aktuelle Wegleitung anzuzeigen, welche
 * durch F1 aufgerufen werden kann. 
 */
public class LawCodesAction extends ch.talterio.jfw.action.BaseAction {
		
	/**
	 * Konstruktor
	 */
	private LawCodesAction() {
		super("_menuItemWegleitung","_menuItemWegleitungToolTipGR"
				,new ImageIcon(ResourceLoader.getInstance().getResource("codes_of_law.png")));
		this.putValue(Action.ACCELERATOR_KEY,KeyStroke.getKeyStroke(KeyEvent.VK_F1,0));
	}
	
	/**
	 * Zeigt die Wegleitung zum aktuellen Formular an.
	 */
	protected void execute(ActionEvent pEv) {
		//Sanduhr anzeigen
		GuiUtil.setWaitCursor(Start.getInstance().getMainFrame(),true);
		AppContext.getInstance().beginOperation();
		// Codes are added from most specific to most general: field help code, form plus page,
		// then form alone.
		final CodeList lCodes = new CodeList(null);
		//Gespeicherten Fokus verwenden, sonst den aktuellen
		Component lFocus = this.getSavedFocus();
		if (lFocus == null) lFocus = KeyboardFocusManager.
			getCurrentKeyboardFocusManager().getPermanentFocusOwner();
		else this.setSavedFocus(null);
		HelpCodeComponent lPanel = null;
		final Component lComponent = ComponentUtil.findHelpComponent(lFocus);
		// Only a HelpCodeComponent provides a field-specific help code.
		if (lComponent instanceof HelpCodeComponent) lPanel = (HelpCodeComponent)lComponent;
		if (lPanel != null && lPanel.getHelpCode() != null)
			lCodes.add(lPanel.getHelpCode());
		//aktuelles Formular auch noch mitgeben
		if (AppContext.getInstance().getCurrentPosition() != null) {
			// Form code and page are joined without a separator: form "HA" on page 2 gives "HA2".
			String lCode = AppContext.getInstance().getCurrentPosition().getContext().getForm().getCode()
			+ "" + AppContext.getInstance().getCurrentPosition().getPage();
			final String lBasic = AppContext.getInstance().getCurrentPosition().getContext().getForm().getCode();
			//Code hinzufuegen
			if (lCode != null) lCodes.add(lCode);
			//Basis Code Hilfe
			if (lBasic != null)	lCodes.add(lBasic);
		}
		// The try begins only here, so an exception while the codes are being collected leaves the
		// operation open and the wait cursor shown.
		try {
			AppContext.getInstance().showHelp(lCodes);
		} finally {
			AppContext.getInstance().endOperation();
			GuiUtil.setWaitCursor(Start.getInstance().getMainFrame(),false);
		}
	}
	
	/**
	 * Stores a component to use as the help context on the next execution instead of the current
	 * focus owner.
	 */
	public void setSavedFocus(Component pComponent) {
		this.savedFocus = pComponent;
	}
	
	public Component getSavedFocus() {
		return this.savedFocus;
	}
	
	private Component savedFocus = null;
}
