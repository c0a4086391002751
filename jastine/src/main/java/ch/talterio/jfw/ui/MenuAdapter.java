package ch.talterio.jfw.ui;

/** Another name of the menu listener adapter (program 002). */
public class MenuAdapter extends MenuListenerAdapter {
}
