package ch.talterio.jfw.ui;

/** Another name of {@link ch.talterio.jfw.swing.FieldSizes}. */
public class FieldSizes extends ch.talterio.jfw.swing.FieldSizes {
}
