package ch.talterio.jastine.core.navigation;

import ch.talterio.jastine.Core;
import ch.talterio.jastine.navigation.NavigationTarget;
import ch.talterio.jfw.ResourceManager;
import ch.talterio.model.TaxModel;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JPanel;

/**
 * The forms of the tax return on the left of the main window: one entry per form, which shows the
 * form's first page. The navigation sequence (by type of declaration) picks the main form.
 */
public class NavigationPanel extends JPanel {

	private static NavigationPanel instance;

	private String navigationSequence;

	private NavigationPanel() {
		setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
		setOpaque(false);
	}

	public static synchronized NavigationPanel getInstance() {
		if (instance == null) {
			instance = new NavigationPanel();
		}
		return instance;
	}

	public String getNavigationSequence() {
		return navigationSequence;
	}

	/** Sets the sequence and lists its forms anew. */
	public void setNavigationSequence(String sequence) {
		navigationSequence = sequence;
		// Old entries go first; revalidate and repaint below show the new list.
		removeAll();
		// the main form of the declaration type (HA, out of canton HB, abroad HC), then the others
		String main = sequence == null ? "HA" : sequence.endsWith("Ausserkantonal") ? "HB" : sequence.endsWith("Ausland") ? "HC" : "HA";
		for (int i = 0; i < TaxModel.FORMS.length; i++) {
			final String code = TaxModel.FORMS[i];
			// Only two-letter codes starting with H are main forms, and all but the chosen one are
			// skipped: a sequence ending in "Ausland" lists HC, but not HA or HB.
			if (code.startsWith("H") && code.length() == 2 && !code.equals(main)) {
				continue;
			}
			JButton entry = new JButton(new AbstractAction(ResourceManager.getInstance().getString("_form" + code)) {
				@Override
				public void actionPerformed(ActionEvent e) {
					// code is final per iteration, so each entry opens its own form.
					Core.getInstance().getNavigator().navigate(null, new NavigationTarget(1, code, 1));
				}
			});
			entry.setBorderPainted(false);
			entry.setContentAreaFilled(false);
			entry.setHorizontalAlignment(JButton.LEFT);
			add(entry);
		}
		revalidate();
		repaint();
	}
}
