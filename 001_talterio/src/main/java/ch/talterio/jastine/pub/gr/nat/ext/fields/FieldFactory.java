package ch.talterio.jastine.pub.gr.nat.ext.fields;

/**
 * gr.nat's factory of extension fields, registered with jfw.ComponentRegistry as a service at start (Start's constructor); no member of it is called.
 */
public class FieldFactory {
}
