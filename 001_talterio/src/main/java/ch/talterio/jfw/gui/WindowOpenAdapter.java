package ch.talterio.jfw.gui;

/** A window listener for the opening of a window (override windowOpened). */
public class WindowOpenAdapter extends java.awt.event.WindowAdapter {
}
