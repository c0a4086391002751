package ch.talterio.jfw.components;

/** {@link ch.talterio.jfw.gui.Browser} under the name some parts import. */
public class BrowserLauncher extends ch.talterio.jfw.gui.Browser {
}
