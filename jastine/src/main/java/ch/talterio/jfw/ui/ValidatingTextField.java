package ch.talterio.jfw.ui;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.Document;

/**
 * Text field that validates its input with its container: typing marks it dirty (and its
 * container with {@link #propagateDirty()}), leaving it validates the chain
 * ({@link #validateChain()}); a value set by the program ({@link #setFieldValue(Object)}) is clean.
 */
public class ValidatingTextField extends InputField implements ValidatingContainer, ch.talterio.jfw.widgets.FormattedInput {
	private static final long serialVersionUID = 1L;

	private boolean loading;

	public ValidatingTextField() {
		super();
		init();
	}

	public ValidatingTextField(Document document) {
		super(document);
		init();
	}

	public ValidatingTextField(int columns) {
		super(columns);
		init();
	}

	private void init() {
		addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				// Only input changed by the user is validated when focus leaves.
				if (isDirty()) validateChain();
			}
		});
	}

	@Override
	public void setDocument(Document doc) {
		super.setDocument(doc);
		if (doc != null) doc.addDocumentListener(new DocumentListener() {
			public void insertUpdate(DocumentEvent e) { edited(); }
			public void removeUpdate(DocumentEvent e) { edited(); }
			public void changedUpdate(DocumentEvent e) { }
		});
	}

	private void edited() {
		// setText from setFieldValue fires remove and insert events; the flag keeps them from
		// making the field dirty.
		if (loading) return;
		setDirty(true);
		propagateDirty();
	}

	/**
	 * Used only to show values in setFieldValue; getFieldValue returns the raw text, not parsed.
	 */
	private java.text.Format format;

	/** Format of the values shown (numbers, dates); null shows them as text. */
	public void setFormat(java.text.Format format) {
		this.format = format;
	}

	public java.text.Format getFormat() {
		return format;
	}

	/** Shows the value as set by the program: the field stays clean. */
	public void setFieldValue(Object value) {
		// While this is set, the document listener ignores the changes setText makes.
		loading = true;
		try {
			// A String is shown as it is even with a format, null gives an empty field, and other
			// values go through the format when there is one.
			setText(value == null ? "" : format != null && !(value instanceof String) ? format.format(value) : value.toString());
		} finally {
			// finally clears the flag even if setText throws, so later typing still counts.
			loading = false;
		}
		// Cleared after the text is set, so any earlier user edit is dropped.
		setDirty(false);
	}

	/** Shows a value loaded by the program (a table cell's editor fills it so) in the field's format. */
	@Override
	public void setValue(Object value) {
		setFieldValue(value);
	}

	/** Shows the value of the field's data element (the form field fills its editor so). */
	public void setObjectValue(Object value) {
		setFieldValue(value);
	}

	/** The text field the user types in (this field itself). */
	public javax.swing.JTextField getEditorField() {
		return this;
	}

	public javax.swing.JTextField getTextField() {
		return this;
	}

	public Object getFieldValue() {
		// The typed text as it is, not parsed with the format.
		return getText();
	}

	public boolean validateChain() {
		// Accepts any input; it only clears the dirty mark.
		setDirty(false);
		return true;
	}

	public void propagateDirty() {
	}

	public void propagateClean() {
	}
}
