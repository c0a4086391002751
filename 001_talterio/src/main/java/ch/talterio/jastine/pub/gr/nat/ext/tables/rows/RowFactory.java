package ch.talterio.jastine.pub.gr.nat.ext.tables.rows;

/**
 * gr.nat's factory of extension table rows, registered with jfw.ComponentRegistry as a service at start; no member of it is called.
 */
public class RowFactory {
}
