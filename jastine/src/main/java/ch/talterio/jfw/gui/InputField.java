package ch.talterio.jfw.gui;

import ch.talterio.jfw.Destructible;

import java.awt.Color;

import javax.swing.JButton;
import javax.swing.JTextField;
import javax.swing.UIManager;
import javax.swing.text.Document;

/** Text input field of the framework dialogs; a required field shows its empty state in colour. */
public class InputField extends JTextField implements Destructible, DirtyComponent {
	private static final long serialVersionUID = 1L;

	private static final Color REQUIRED = new Color(255, 255, 204);

	private boolean required;
	private boolean dirty;
	private JButton enterButton;

	public InputField() {
		super();
		init();
	}

	public InputField(String text) {
		super(text);
		init();
	}

	public InputField(int columns) {
		super(columns);
		init();
	}

	public InputField(String text, int columns) {
		super(text, columns);
		init();
	}

	public InputField(Document document) {
		super(document, null, 0);
		init();
	}

	public InputField(Document document, String text, int columns) {
		super(document, text, columns);
		init();
	}

	private void init() {
		// Enter clicks the enter button only while it is enabled; without one, Enter has no effect
		// here.
		addActionListener(e -> {
			if (enterButton != null && enterButton.isEnabled()) enterButton.doClick();
		});
		// a field that checks its input does so when it is left, before focus listeners run
		if (this instanceof Validatable) {
			setInputVerifier(new javax.swing.InputVerifier() {
				@Override
				public boolean verify(javax.swing.JComponent field) {
					// The verifier is set only on Validatable fields, so the cast holds; returning
					// false keeps the focus in the field.
					return ((Validatable) field).validateInput();
				}
			});
		}
	}

	private void changed() {
		dirty = true;
		showRequired();
	}

	@Override
	public void setDocument(Document doc) {
		// JTextField's constructors call setDocument too, so every document gets this listener;
		// text given to a constructor marks the field dirty.
		super.setDocument(doc);
		if (doc != null) doc.addDocumentListener(new javax.swing.event.DocumentListener() {
			public void insertUpdate(javax.swing.event.DocumentEvent e) { changed(); }
			public void removeUpdate(javax.swing.event.DocumentEvent e) { changed(); }
			public void changedUpdate(javax.swing.event.DocumentEvent e) { changed(); }
		});
	}

	/** A required field is tinted while it is empty. */
	public void setRequired(boolean required) {
		this.required = required;
		showRequired();
	}

	public void setMandatory(boolean mandatory) {
		setRequired(mandatory);
	}

	/** An optional field is not required (gr.nat: setOptional). */
	public void setOptional(boolean optional) {
		setRequired(!optional);
	}

	public boolean isRequired() {
		return required;
	}

	private void showRequired() {
		// OPTIONAL_BEHAVIOR wins over required: there is no tint while it is set.
		if (behavior == OPTIONAL_BEHAVIOR) return;
		// A read-only field is not tinted; a field that is not required keeps its background
		// untouched.
		if (required && isEditable() && getText().trim().isEmpty()) super.setBackground(REQUIRED);
		else if (required) super.setBackground(UIManager.getColor("TextField.background"));
	}

	/** Behaviour: a required field is tinted while empty; OPTIONAL switches that off until reset. */
	public static final int REQUIRED_BEHAVIOR = 1;
	public static final int OPTIONAL_BEHAVIOR = 2;
	private int behavior;

	public void setBehavior(int behavior) {
		this.behavior = behavior;
		// Any value but OPTIONAL_BEHAVIOR, including 0 from resetBehavior, brings the required
		// tint back.
		if (behavior == OPTIONAL_BEHAVIOR) super.setBackground(UIManager.getColor("TextField.background"));
		else showRequired();
	}

	public void resetBehavior() {
		setBehavior(0);
	}

	/** Shows the hint as tooltip of the field. */
	public void setHint(String hint) {
		setToolTipText(hint);
	}

	public void setFieldValue(String value) {
		setValue(value);
	}

	public void setTextValue(String value) {
		setValue(value);
	}

	/** Shows a value (not dirty afterwards; other name of initText). */
	public void setDisplayText(String text) {
		loadValue(text);
	}

	/** Shows a stored value (the field is not dirty afterwards). */
	public void initText(String text) {
		loadValue(text);
	}

	public void loadValue(Object value) {
		setValue(value);
		// Cleared after setValue, since the text change itself marks the field dirty.
		dirty = false;
		// a loaded value is checked as an entered one
		if (this instanceof Validatable) {
			((Validatable) this).validateInput();
		}
	}

	public void setValue(Object value) {
		setText(value == null ? "" : value.toString());
	}

	public String getValue() {
		return getText();
	}

	public boolean isDirty() {
		return dirty;
	}

	public void setDirty(boolean dirty) {
		this.dirty = dirty;
	}

	/** The button pressed when Enter is hit in this field. */
	public void setEnterButton(JButton button) {
		this.enterButton = button;
	}

	public void destruct() {
		// Drops the reference to the button; Enter then clicks nothing.
		enterButton = null;
	}
}
