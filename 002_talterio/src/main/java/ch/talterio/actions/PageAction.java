package ch.talterio.actions;

import ch.talterio.jastine.AppContext;
import ch.talterio.jastine.navigation.Target;
import ch.talterio.jastine.pub.gr.jur.Start;
import ch.talterio.jastine.pub.gr.jur.Workflow;
import ch.talterio.jfw.ResourceLoader;
import ch.talterio.jfw.util.GuiUtil;

import java.awt.Event;
import java.awt.event.ActionEvent;

import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.KeyStroke;

/**
 * Diese Klasse stellt einen Eintrag fuer die Seitennavigation
 * dar. Sie kann verwendet werden, um eine Seite
 * direkt anzuspringen.
 */
public class PageAction extends ch.talterio.jfw.action.BaseAction {
	
	/**
	 * Die Seite, welche von dieser Action angesprungen wird.
	 */
	private int pageNumber;
	
	/**
	 * Konstruktor.
	 */
	private PageAction(String pPageNumber) {
		// The page number string forms the menu key, tooltip key and icon name; "3" gives
		// "_menuItemSeite3" and "page3.png".
		super("_menuItemSeite"+pPageNumber
				,"_menuItemSeite"+pPageNumber+"ToolTip",
				new ImageIcon(ResourceLoader.getInstance().getResource("page"+pPageNumber+".png")));
		// The argument must be a valid integer, or parseInt throws while the action is being
		// built.
		this.pageNumber = Integer.parseInt(pPageNumber);
		// The accelerator is Ctrl plus the digit for the page, so pages beyond 9 depend on what
		// getDigitKeyCode returns.
		this.putValue(Action.ACCELERATOR_KEY,KeyStroke.getKeyStroke(
				GuiUtil.getDigitKeyCode(this.pageNumber),Event.CTRL_MASK));
	}
	
	/**
	 * Jumps to the given page of the current form; this requires a current position.
	 */
	protected void execute(ActionEvent pEv) {
		//Sanduhr anzeigen
		GuiUtil.setWaitCursor(Start.getInstance().getMainFrame(),true);
		//Navigieren
		Target target = new Target(1,AppContext.getInstance().getCurrentPosition().getContext().getForm().getCode(),
				this.pageNumber);
		// Navigation goes through the workflow, which can block the jump; the cursor is not reset
		// if this throws.
		Workflow.getInstance().navigate(target);
		//Sanduhr wieder ausschalten
		GuiUtil.setWaitCursor(Start.getInstance().getMainFrame(),false);
	}
}
