package ch.talterio.jastine.pub.gr.nat;

import java.awt.FlowLayout;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.BevelBorder;

/**
 * Statusleiste des Hauptfensters: Datei, Lizenznehmer, Lizenztext, Arbeitsplätze und der
 * Abschluss der Steuererklärung. Leere Angaben werden ausgeblendet.
 */
public class StatusBar extends JPanel {

	private static final long serialVersionUID = 1L;

	private final JLabel fileLabel = new JLabel();
	private final JLabel licenseeLabel = new JLabel();
	private final JLabel licenseLabel = new JLabel();
	private final JLabel clientsLabel = new JLabel();
	private final JLabel completedLabel = new JLabel();

	public StatusBar() {
		// The labels run from the leading edge, 12 pixels apart, with 2 pixels above and below.
		super(new FlowLayout(FlowLayout.LEADING, 12, 2));
		setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED));
		add(fileLabel);
		add(licenseeLabel);
		add(licenseLabel);
		add(clientsLabel);
		add(completedLabel);
		// Starts with every label hidden, so an empty bar shows no gaps.
		clear();
	}

	/** Entfernt alle Angaben. */
	public void clear() {
		setInfo(null, null, null, null);
		setCompletedInfo(null);
	}

	/** Datei, Lizenznehmer, Lizenztext und Arbeitsplätze (null oder leer: keine Angabe). */
	public void setInfo(String file, String licensee, String license, String clients) {
		show(fileLabel, file);
		show(licenseeLabel, licensee);
		show(licenseLabel, license);
		show(clientsLabel, clients);
	}

	/** Text zum Abschluss der Steuererklärung, oder null. */
	public void setCompletedInfo(String text) {
		show(completedLabel, text);
	}

	private static void show(JLabel label, String text) {
		// Null becomes empty text. A hidden label takes no room in the flow layout, so missing
		// entries leave no gap.
		label.setText(text == null ? "" : text);
		label.setVisible(text != null && text.length() > 0);
	}
}
