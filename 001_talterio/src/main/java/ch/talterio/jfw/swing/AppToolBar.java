package ch.talterio.jfw.swing;

/** The tool bar under the name gr.nat's Start uses (see ch.talterio.jfw.ui.ToolBar). */
public class AppToolBar extends ch.talterio.jfw.ui.ToolBar {
}
