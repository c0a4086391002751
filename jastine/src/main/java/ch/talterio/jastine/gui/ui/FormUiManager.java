/*
 * Lazily created singleton that extends UIManager, whose methods work on the global Swing defaults
 * through UIManager's static calls. adjustFontSizes changes defaults only when the cross-platform
 * look and feel is installed. It must run after the look and feel is set and before components
 * read these defaults. registerUIs maps two UI class IDs to delegate class names. destruct drops
 * the shared instance, so the next getInstance builds a new one.
 */
package ch.talterio.jastine.gui.ui;

import ch.talterio.jfw.Destructible;

import java.awt.Font;

import javax.swing.LookAndFeel;
import javax.swing.UIManager;

/**
 * @see javax.swing.UIManager
 * 
 * Singleton der UIManager ausweitet um Schriftgrössen auf allen Plattformen anzugleichen
 * 
 */
public class FormUiManager extends UIManager implements Destructible {

	/**
	 * Null until the first getInstance call and again after destruct.
	 */
	private static FormUiManager instance = null;

	private FormUiManager() {

	}

	/**
	 * @return Instanz
	 */
	public static FormUiManager getInstance() {
		// Creates the instance on the first request; later calls return the same object.
		if (instance == null) {
			instance = new FormUiManager();
		}

		return instance;

	}

	@Override
	public void destruct() {
		// Only the reference is cleared; font and UI entries already put into UIManager stay in
		// place.
		instance = null;

	}

	/**
	 * Setzt beim plattformunabhängigen Look and Feel die Standardschriftgrössen auf 11 Punkt.
	 */
	public void adjustFontSizes() {

		LookAndFeel currentLaf = UIManager.getLookAndFeel();

		String plaf = UIManager.getCrossPlatformLookAndFeelClassName();

		// Compares exact class names, so a subclass of the cross-platform look and feel does not
		// match and nothing is changed.
		if (currentLaf.getClass().getName().equals(plaf)) {
			float size = 11.0f;

			// deriveFont keeps the family, sets the style to plain and the size to 11; for example
			// a bold 12-point button font becomes plain 11. Each cast needs the key to hold a
			// Font, and a missing key throws a NullPointerException.
			UIManager.put("Button.font", ((Font) UIManager.get("Button.font")).deriveFont(Font.PLAIN, size));
			UIManager.put("CheckBox.font", ((Font) UIManager.get("CheckBox.font")).deriveFont(Font.PLAIN, size));
			UIManager.put("CheckBoxMenuItem.font", ((Font) UIManager.get("CheckBoxMenuItem.font")).deriveFont(Font.PLAIN, size));
			UIManager.put("ColorChooser.font", ((Font) UIManager.get("ColorChooser.font")).deriveFont(Font.PLAIN, size));
			UIManager.put("ComboBox.font", ((Font) UIManager.get("ComboBox.font")).deriveFont(Font.PLAIN, size));
			UIManager.put("Label.font", ((Font) UIManager.get("Label.font")).deriveFont(Font.PLAIN, size));
			UIManager.put("List.font", ((Font) UIManager.get("List.font")).deriveFont(Font.PLAIN, size));
			UIManager.put("Menu.font", ((Font) UIManager.get("Menu.font")).deriveFont(Font.PLAIN, size));
			UIManager.put("Menu.font", ((Font) UIManager.get("MenuBar.font")).deriveFont(Font.PLAIN, size));
			UIManager.put("MenuItem.font", ((Font) UIManager.get("MenuItem.font")).deriveFont(Font.PLAIN, size));

			UIManager.put("PasswordField.font", ((Font) UIManager.get("PasswordField.font")).deriveFont(Font.PLAIN, size));
			UIManager.put("ProgressBar.font", ((Font) UIManager.get("ProgressBar.font")).deriveFont(Font.PLAIN, size));
			UIManager.put("RadioButton.font", ((Font) UIManager.get("RadioButton.font")).deriveFont(Font.PLAIN, size));
			UIManager.put("RadioButtonMenuItem.font", ((Font) UIManager.get("RadioButtonMenuItem.font")).deriveFont(Font.PLAIN, size));

			UIManager.put("TabbedPane.font", ((Font) UIManager.get("TabbedPane.font")).deriveFont(Font.PLAIN, size));
			UIManager.put("Table.font", ((Font) UIManager.get("Table.font")).deriveFont(Font.PLAIN, size));
			UIManager.put("TableHeader.font", ((Font) UIManager.get("TableHeader.font")).deriveFont(Font.PLAIN, size));

			UIManager.put("TextField.font", ((Font) UIManager.get("TextField.font")).deriveFont(Font.PLAIN, size));

			UIManager.put("TitledBorder.font", ((Font) UIManager.get("TitledBorder.font")).deriveFont(Font.PLAIN, size));

			UIManager.put("Tree.font", ((Font) UIManager.get("Tree.font")).deriveFont(Font.PLAIN, size));
		}
	}

	/**
	 * Registriert die Jastine-FormComp-UIs für Textfeld und Combobox.
	 */
	public static synchronized void registerUIs() {
		// Swing looks these keys up by a component's UI class ID and creates the delegate from the
		// named class.
		UIManager.put("JstFormCompTextFieldUI", "ch.talterio.jastine.K.E.C");
		UIManager.put("JstFormCompComboBoxUI", "ch.talterio.jastine.K.E.A");
	}
}
