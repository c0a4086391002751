package ch.talterio.jfw.swing;

/** The empty menu listener under the name gr.nat's Start uses (see ch.talterio.jfw.ui.MenuListenerAdapter). */
public class MenuAdapter extends ch.talterio.jfw.ui.MenuListenerAdapter {
}
