package ch.talterio.jfw.ui;

import javax.swing.text.Document;

/** An input field for an e-mail address (a {@link JfwTextField}). */
public class EmailTextField extends JfwTextField {

	private static final long serialVersionUID = 1L;

	/**
	 * The document decides which input is taken; this class adds nothing.
	 */
	public EmailTextField(Document document) {
		super(document);
	}
}
