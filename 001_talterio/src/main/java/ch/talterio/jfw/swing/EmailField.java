package ch.talterio.jfw.swing;

import javax.swing.text.Document;

/** Another name of {@link ch.talterio.jfw.components.EmailField}. */
public class EmailField extends ch.talterio.jfw.components.EmailField {

	private static final long serialVersionUID = 1L;

	public EmailField() {
		super();
	}

	public EmailField(Document document) {
		super(document);
	}
}
