package ch.talterio.jastine.pub.gr.nat.handlers;

/**
 * gr.nat's form handler, registered with jfw.ComponentRegistry as a plugin class at start; no member of it is called.
 */
public class FormHandler {
}
