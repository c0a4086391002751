package ch.talterio.jfw.swing;

import ch.talterio.jfw.ui.ValidatingTextField;

import java.awt.BorderLayout;

import javax.swing.JPanel;

/** Panel holding one text input field; its value is the field's text and it is dirty when the field is. */
public class TextFieldPanel extends JPanel {
	private static final long serialVersionUID = 1L;

	private final ValidatingTextField textField = new ValidatingTextField();

	public TextFieldPanel() {
		super(new BorderLayout());
		// Not opaque, so the parent's background shows around the field.
		setOpaque(false);
		add(textField, BorderLayout.CENTER);
	}

	public ValidatingTextField getTextField() {
		return textField;
	}

	public Object getValue() {
		// Always a String, the field's current text.
		return textField.getText();
	}

	/** The value of the panel as a form component (see {@link #getValue()}). */
	public Object getFormValue() {
		return getValue();
	}

	public void setValue(Object value) {
		// Goes through the field's own conversion, not setText().
		textField.setFieldValue(value);
	}

	public void setDirty(boolean dirty) {
		// Dirty state lives only in the field; the panel keeps none.
		textField.setDirty(dirty);
	}

	public boolean isDirty() {
		return textField.isDirty();
	}

	public void setEditable(boolean editable) {
		textField.setEditable(editable);
	}

	@Override
	public void setEnabled(boolean enabled) {
		// Disabling a panel does not disable its children, so the field is switched as well.
		super.setEnabled(enabled);
		textField.setEnabled(enabled);
	}
}
