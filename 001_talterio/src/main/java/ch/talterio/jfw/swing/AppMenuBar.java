package ch.talterio.jfw.swing;

/** The menu bar under the name gr.nat's Start uses (see ch.talterio.jfw.ui.MenuBar). */
public class AppMenuBar extends ch.talterio.jfw.ui.MenuBar {
}
