package ch.talterio.jfw.gui;

/** The password field under the name 001 and 002 import (thin subclass of {@link JfwPasswordField}). */
public class PasswordInput extends JfwPasswordField {
	/**
	 * Adds no members; it is a JfwPasswordField under another name.
	 */
	private static final long serialVersionUID = 1L;
}
