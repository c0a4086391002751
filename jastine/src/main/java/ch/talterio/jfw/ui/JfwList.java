package ch.talterio.jfw.ui;

/** The list under the name some parts import (thin subclass of jfw.gui.JfwList). */
public class JfwList extends ch.talterio.jfw.gui.JfwList {
	private static final long serialVersionUID = 1L;
}
