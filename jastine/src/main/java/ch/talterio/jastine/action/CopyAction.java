/*
 * Copies the content of the text component that the triggering event resolves to, and registers an
 * icon, a tooltip, the Ctrl+C accelerator and a localized mnemonic. When that component's direct
 * parent is a FormField with a non-null info panel, copying is handed to that panel's copy action.
 * Otherwise the whole text is selected and put on the clipboard. Focus is requested back on the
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
 * Der Kopieren-Befehl.
 * 
 * <ul>
 * 	<li><b>Shortcut:</b> STRG+C
 *  <li><b>Natural-Key:</b> _menuItemKopieren
 * </ul>
 * 
 */
public class CopyAction extends TextFieldAction {

	/**
	 * Der Constructor.
	 */
	private CopyAction() {
		super("_menuItemKopieren");
		
		Localization localizator = Localization.getInstance();	
		ResourceLoader loader = ResourceLoader.getInstance();
		
		this.putValue(
				Action.SMALL_ICON, 
				new ImageIcon(loader.getResource("copy.png")));		
		this.putValue(
				Action.SHORT_DESCRIPTION, 
				localizator.getString("_menuItemKopierenToolTip"));
		this.putValue(
				Action.ACCELERATOR_KEY, 
				KeyStroke.getKeyStroke(KeyEvent.VK_C, ActionEvent.CTRL_MASK));
		this.putValue(
				Action.MNEMONIC_KEY,
				new Integer(localizator.getMnemonic("_menuItemKopieren")));		
	}

	/**
	 * Kopiert den Inhalt der fokussierten Textkomponente.
	 * Über das ActionEvent erhält man den SwingCopmonent, welcher
	 * beim aufruf fokussiert war.
	 * 
	 * @param e das Aktuelle ActionEvent
	 */
	public void actionPerformed(final ActionEvent e) {
		// A null result means the event did not resolve to a text component, and the action then
		// does nothing.
		JTextComponent swingComponent = this.getTextComponent(e);

		if (swingComponent != null) {
			
			// Only the direct parent is checked, so a field nested deeper inside a FormField takes
			// the plain copy path below.
			if (swingComponent.getParent() instanceof FormField) {
				
				FormField formField = (FormField) swingComponent.getParent();
				if (formField.findInfoPanel() != null) {
					formField.findInfoPanel().getCopyAction().actionPerformed(e);
					
					swingComponent.requestFocusInWindow();
					
					// Returning here skips the select-all copy, so the content is not copied a
					// second time.
					return;
				}
			}
			
			// Selecting everything first makes the copy take the whole text, not just the user's
			// selection, and the selection stays visible afterwards.
			swingComponent.selectAll();
			swingComponent.copy();
			swingComponent.requestFocusInWindow();
		}

	}
}
