package ch.talterio.jfw.gui;

import java.util.regex.Pattern;

import javax.swing.text.Document;

/** Input of an e-mail address: valid when empty or of the form name@domain.tld (program 002). */
public class EmailInputField extends InputField implements Validatable {
	private static final long serialVersionUID = 1L;

	private static final Pattern ADDRESS = Pattern.compile("[^@\\s]+@[^@\\s]+\\.[^@\\s.]+");

	public EmailInputField(Document document) {
		super(document);
	}

	public void setFieldText(String text) {
		setText(text);
	}

	public boolean isInputValid() {
		String text = getText().trim();
		return text.length() == 0 || ADDRESS.matcher(text).matches();
	}
}
