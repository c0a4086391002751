package ch.talterio.jastine.action;

import ch.talterio.jastine.form.item.FormField;
import ch.talterio.jfw.Localization;
import ch.talterio.jfw.ResourceLoader;
import ch.talterio.jfw.action.TextFieldAction;

import com.standbysoft.component.date.swing.JDateEditComponent;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.KeyStroke;
import javax.swing.text.JTextComponent;

/**
 * Der Einfügen-Befehl.
 * 
 * <ul>
 * 	<li><b>Shortcut:</b> STRG+V
 *  <li><b>Natural-Key:</b> _menuItemEinfuegen
 * </ul>
 * 
 */
public class PasteAction extends TextFieldAction {

	/**
	 * Der Constructor.
	 */
	private PasteAction() {
		super("_menuItemEinfuegen");
		
		Localization localizator = Localization.getInstance();
		
		ResourceLoader loader = ResourceLoader.getInstance();
		
		this.putValue(
				Action.SMALL_ICON, 
				new ImageIcon(loader.getResource("paste.png")));		
		this.putValue(
				Action.SHORT_DESCRIPTION, 
				localizator.getString("_menuItemEinfuegenToolTip"));
		this.putValue(
				Action.ACCELERATOR_KEY, 
				KeyStroke.getKeyStroke(KeyEvent.VK_V, ActionEvent.CTRL_MASK));
		this.putValue(
				Action.MNEMONIC_KEY,
				new Integer(localizator.getMnemonic("_menuItemEinfuegen")));		
	}

	/**
	 * Fügt in die fokussierte Textkomponente ein.
	 * Über das ActionEvent erhält man den SwingCopmonent, welcher
	 * beim aufruf fokussiert war.
	 * 
	 * @param e das Aktuelle ActionEvent
	 */
	public void actionPerformed(final ActionEvent e) {
		JTextComponent swingComponent = this.getTextComponent(e);
		
		// Pasting is skipped entirely when the text field sits inside a date editor, which handles
		// pasting itself.
		if (swingComponent != null && this.findDateEditor(swingComponent) == null) {
			// Date component wird speziell gehandelt
			
			if (swingComponent.getParent() instanceof FormField) {
				
				FormField formField = (FormField) swingComponent.getParent();
				if (formField.findInfoPanel() != null) {
					// Inside a form field with an info panel, the panel's paste action runs
					// instead and the default paste is skipped.
					formField.findInfoPanel().getPasteAction().actionPerformed(e);
					
					swingComponent.requestFocusInWindow();
					
					return;
				}
			}
			
			// Unlike cut and copy, paste does not select everything first, so it inserts at the
			// caret or replaces the current selection.
			swingComponent.paste();
			swingComponent.requestFocusInWindow();
		}
	}

	/**
	 * Sucht den darüberliegenden DateEditComponent.
	 * 
	 * @param swingComponent die Start-Komponente
	 * @return der darübeliegende DateEditComponent, oder null
	 */
    private JDateEditComponent findDateEditor(final JTextComponent swingComponent) {
    	// Walks up the parent chain from the text field; the field itself is never tested, only
    	// its ancestors.
    	Component container = swingComponent;
    	
		while (container != null) {
		    container = container.getParent();
		    // The Object casts let the instanceof test compile whatever the type hierarchy of the
		    // date component is.
		    if ((Object) container instanceof JDateEditComponent) {
		    	return (JDateEditComponent) (Object) container;
		    }
		}    	

    	return null;    	
    }
}
