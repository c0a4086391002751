package ch.talterio.jfw.swing;


/** EditorWrapper of the framework under the name some parts import. */
public class EditorWrapper extends ch.talterio.jfw.gui.EditorWrapper {
	private static final long serialVersionUID = 1L;

	public EditorWrapper() {
		super();
	}

	public EditorWrapper(Object format) {
		super(format);
	}
}
