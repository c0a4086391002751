package ch.talterio.jfw.ui;

/** Text field sizing under the name program 002's blank forms dialog imports (= jfw.gui.TextFieldUtil). */
public class ComponentSizer extends ch.talterio.jfw.gui.TextFieldUtil {
}
