package ch.talterio.jfw.components;

/** The scroll pane under the name gr.nat's main window uses (see ch.talterio.jfw.gui.ScrollPane). */
public class JfwScrollPane extends ch.talterio.jfw.gui.ScrollPane {
}
