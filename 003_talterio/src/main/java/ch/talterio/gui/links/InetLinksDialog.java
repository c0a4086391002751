package ch.talterio.gui.links;

import ch.talterio.jfw.Messages;
import ch.talterio.jfw.gui.BaseDialog;
import ch.talterio.jfw.gui.Browser;

import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JPanel;

/**
 * The internet links: one button per link of the texts (_menuItemInetLinks1, 2 ... with the
 * addresses _menuItemInetLinksWWW1, 2 ...), each opens its address in the browser.
 */
public class InetLinksDialog extends BaseDialog {

	public InetLinksDialog(Frame owner) {
		super(owner, Messages.getInstance().getString("_menuItemInetLinks"), true);
		// One column, as many rows as links, 4 pixels between them.
		JPanel links = new JPanel(new GridLayout(0, 1, 0, 4));
		// Counting stops at the first number without an address: with 1, 2 and 4 only two buttons
		// appear.
		for (int i = 1; hasText("_menuItemInetLinksWWW" + i); i++) {
			final String url = Messages.getInstance().getString("_menuItemInetLinksWWW" + i);
			links.add(new JButton(new AbstractAction(Messages.getInstance().getString("_menuItemInetLinks" + i)) {
				@Override
				public void actionPerformed(ActionEvent e) {
					Browser.open(url);
				}
			}));
		}
		getContentPanel().add(links);
		setButtons(OK);
		pack();
		setLocationRelativeTo(owner);
	}

	/** Whether the program has a text for the key (a missing text gives the key). */
	private static boolean hasText(String key) {
		// Relies on getString returning the key itself for a missing text.
		return !key.equals(Messages.getInstance().getString(key));
	}
}
