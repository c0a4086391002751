package ch.talterio.jastine.pub.gr.jur;

import java.awt.FlowLayout;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.BevelBorder;

/**
 * Statuszeile des Hauptfensters: Mandant, Lizenznehmer, Lizenz, Arbeitsplätze und das
 * Abschlussdatum der Steuererklärung. Leere Angaben werden nicht angezeigt.
 */
public class StatusBar extends JPanel {

	private final JLabel clientLabel = new JLabel();
	private final JLabel licenseeLabel = new JLabel();
	private final JLabel licenseLabel = new JLabel();
	private final JLabel usersLabel = new JLabel();
	private final JLabel completionLabel = new JLabel();

	public StatusBar() {
		super(new FlowLayout(FlowLayout.LEADING, 12, 2));
		setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED));
		add(clientLabel);
		add(licenseeLabel);
		add(licenseLabel);
		add(usersLabel);
		add(completionLabel);
		// Starts with every label hidden.
		reset();
	}

	/** Löscht alle Angaben. */
	public void reset() {
		setInfo(null, null, null, null);
		setCompletionInfo(null);
	}

	/** Setzt Mandant, Lizenznehmer, Lizenztext und Arbeitsplätze (null = keine Angabe). */
	public void setInfo(String client, String licensee, String license, String users) {
		show(clientLabel, client);
		show(licenseeLabel, licensee);
		show(licenseLabel, license);
		show(usersLabel, users);
	}

	/** Setzt den Text zum Abschluss der Steuererklärung (null = keiner). */
	public void setCompletionInfo(String text) {
		show(completionLabel, text);
	}

	private void show(JLabel label, String text) {
		// null shows as no text.
		label.setText(text == null ? "" : text);
		// FlowLayout skips invisible components, so an empty entry leaves no 12-pixel gap in the
		// bar.
		label.setVisible(text != null && text.length() > 0);
	}
}
