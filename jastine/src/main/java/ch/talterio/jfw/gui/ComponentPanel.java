package ch.talterio.jfw.gui;

/** A panel that holds the editor components of a table cell (see ch.talterio.jastine.gui.ComponentHolder). */
public interface ComponentPanel {
}
