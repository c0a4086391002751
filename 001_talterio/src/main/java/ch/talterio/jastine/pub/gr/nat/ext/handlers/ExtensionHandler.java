package ch.talterio.jastine.pub.gr.nat.ext.handlers;

/**
 * gr.nat's extension handler, registered with jfw.ComponentRegistry as a plugin class at start; no member of it is called.
 */
public class ExtensionHandler {
}
