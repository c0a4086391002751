package ch.talterio.actions;

import ch.talterio.jastine.AppContext;
import ch.talterio.jastine.pub.nav.ForwardNavigationAction;
import ch.talterio.jastine.ui.PagePosition;
import ch.talterio.jfw.ResourceLoader;
import ch.talterio.jfw.action.ActionRegistry;

import java.awt.Event;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.KeyStroke;

/**
 * Springt zum naechsten Verzeichniseintrag, wobei bestimmte Seiten
 * eine Sonderbehandlung erhalten.
 *
 */
public class ForwardAction extends ForwardNavigationAction {

	/**
	 * Default-Konstruktor
	 */
	private ForwardAction() {
		super("_menuItemWeiter","_menuItemWeiterToolTip",new ImageIcon(ResourceLoader.getInstance().getResource("arrow_right_green.png")));
		this.putValue(Action.ACCELERATOR_KEY,KeyStroke.getKeyStroke(KeyEvent.VK_W,Event.CTRL_MASK));
	}
	
	/**
	 * The action stays enabled on the special last pages so it can start printing there.
	 */
	public void setEnabled(boolean pEnabled) {
		if (!pEnabled) {
			final PagePosition lMove = AppContext.getInstance().getCurrentPosition();
			if (lMove != null && this.canGoForward(lMove)) super.setEnabled(true);
			else super.setEnabled(pEnabled);
		} else {
			super.setEnabled(pEnabled);
		}
	}
	
	/**
	 * Loest an den Sonderseiten die Druckaktion aus, sonst die normale Navigation.
	 */
	public void actionPerformed(ActionEvent pEv) {
		final PagePosition lMove = AppContext.getInstance().getCurrentPosition();
		// On those special pages, Forward starts the print action instead of navigating.
		if (lMove != null && this.canGoForward(lMove)) {
			ActionRegistry.get(PrintAction.class).actionPerformed(null);
		} else super.actionPerformed(pEv);
	}
	
	/**
	 * Gibt an, ob an der gegebenen Position die Sonderbehandlung greift.
	 * @param pMove Der aktuelle Navigationsstatus.
	 * @return <code>true</code> wenn die Sonderbehandlung greift,
	 * 				<code>false</code> sonst.
	 */
	private boolean canGoForward(final PagePosition pMove) {
		// Each form has its own final page: HA 4, HB 2, HC 4, HD 2, HE 5.
		if (pMove == null) return false;
		
		// A null form code would throw here, because equals is called on the code itself.
		if (pMove.getContext().getForm().getCode().equals("HA") 
				&& pMove.getPage() == 4)
			return true;
		
		if ((pMove.getContext().getForm().getCode().equals("HB") 
				&& pMove.getPage() == 2))
			return true;
			
				
		if ((pMove.getContext().getForm().getCode().equals("HC") 
				&& pMove.getPage() == 4))
			return true;
			
		
		if ((pMove.getContext().getForm().getCode().equals("HD") 
				&& pMove.getPage() == 2))
			return true;
			
		
		if ((pMove.getContext().getForm().getCode().equals("HE") 
				&& pMove.getPage() == 5))
			return true;
		
		return false;
	}
}
