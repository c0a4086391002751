package ch.talterio.jastine.pub;

/**
 * Opens documents and web pages with the desktop's programs: {@link ch.talterio.jfw.gui.Browser}
 * under the name the vs.nat program uses.
 */
public class BrowserLauncher extends ch.talterio.jfw.gui.Browser {
}
