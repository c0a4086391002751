package ch.talterio.jfw.ui;

import javax.swing.JMenuBar;

/**
 * The main window's menu bar.
 */
public class MenuBar extends JMenuBar {
}
