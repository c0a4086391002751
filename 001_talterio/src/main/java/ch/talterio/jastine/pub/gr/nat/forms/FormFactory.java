package ch.talterio.jastine.pub.gr.nat.forms;

/**
 * gr.nat's form factory, registered with jfw.ComponentRegistry as a service at start; no member of it is called.
 */
public class FormFactory {
}
