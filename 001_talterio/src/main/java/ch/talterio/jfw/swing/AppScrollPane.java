package ch.talterio.jfw.swing;

/** The scroll pane under the name gr.nat's Start uses (see ch.talterio.jfw.gui.ScrollPane). */
public class AppScrollPane extends ch.talterio.jfw.gui.ScrollPane {
}
