package ch.talterio.jfw.ui;

/** Another name of {@link ch.talterio.jfw.swing.AhvDocument}. */
public class AhvDocument extends ch.talterio.jfw.swing.AhvDocument {
	private static final long serialVersionUID = 1L;
}
