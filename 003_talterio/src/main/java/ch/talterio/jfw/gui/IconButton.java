package ch.talterio.jfw.gui;

/** A button that shows only an icon (e.g. the help buttons of part 003's personal data). */
public class IconButton extends javax.swing.JButton {
	private static final long serialVersionUID = 1L;
}
