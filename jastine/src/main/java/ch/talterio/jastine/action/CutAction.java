/*
 * Cuts the content of the text component that the triggering event resolves to, and registers an
 * icon, a tooltip, the Ctrl+X accelerator and a localized mnemonic. When that component's direct
 * parent is a FormField with a non-null info panel, cutting is handed to that panel's cut action.
 * Otherwise the whole text is selected and cut to the clipboard. Focus is requested back on the
 * text component in both paths.
 */
package ch.talterio.jastine.action;

import ch.talterio.jastine.form.item.FormField;
import ch.talterio.jfw.Localization;
import ch.talterio.jfw.ResourceLoader;
import ch.talterio.jfw.action.TextFieldAction;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.KeyStroke;
import javax.swing.text.JTextComponent;

/**
 * Der Ausschneiden-Befehl.
 * 
 * <ul>
 * 	<li><b>Shortcut:</b> STRG+X
 *  <li><b>Natural-Key:</b> _menuItemAusschneiden
 * </ul>
 * 
 */
public class CutAction extends TextFieldAction {
	
	/**
	 * Der Constructor.
	 */
	private CutAction() {
		super("_menuItemAusschneiden");
		
		Localization localizator = Localization.getInstance();		
		ResourceLoader loader = ResourceLoader.getInstance();
		
		this.putValue(
				Action.SMALL_ICON, 
				new ImageIcon(loader.getResource("cut.png")));		
		this.putValue(
				Action.SHORT_DESCRIPTION, 
				localizator.getString("_menuItemAusschneidenToolTip"));
		this.putValue(
				Action.ACCELERATOR_KEY, 
				KeyStroke.getKeyStroke(KeyEvent.VK_X, ActionEvent.CTRL_MASK));
		this.putValue(
				Action.MNEMONIC_KEY,
				new Integer(localizator.getMnemonic("_menuItemAusschneiden")));
	}


	/**
	 * Schneidet den Inhalt der fokussierten Textkomponente aus.
	 * Über das ActionEvent erhält man den SwingCopmonent, welcher
	 * beim aufruf fokussiert war.
	 * 
	 * @param e das Aktuelle ActionEvent
	 */
	public void actionPerformed(final ActionEvent e) {
		JTextComponent swingComponent = getTextComponent(e);
		
		// A null result means the event did not resolve to a text component, and nothing is
		// changed.
		if (swingComponent != null) {
			
			// Only the direct parent is tested; deeper nesting inside a FormField falls through to
			// the plain cut.
			if (swingComponent.getParent() instanceof FormField) {
				
				FormField formField = (FormField) swingComponent.getParent();
				if (formField.findInfoPanel() != null) {
					formField.findInfoPanel().getCutAction().actionPerformed(e);
					
					swingComponent.requestFocusInWindow();
					
					// Returning skips the local cut, so the field is not cleared a second time
					// after the delegated action.
					return;
				}
			}
			
			// Because everything is selected first, the cut empties the field completely rather
			// than removing only the user's selection.
			swingComponent.selectAll();
			swingComponent.cut();
			swingComponent.requestFocusInWindow();
		}
	}
}
