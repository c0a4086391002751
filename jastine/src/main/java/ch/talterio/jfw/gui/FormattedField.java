package ch.talterio.jfw.gui;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.Format;
import java.text.ParseException;
import java.util.Locale;

import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Text field for a value shown in a format (by default a number with two decimals,
 * Swiss style 1'234.50): {@link #getValue()} reads the text through the format (null when
 * empty or unreadable), {@link #setValue(Object)} shows a value. A value set with
 * {@link #initValue(Object)} leaves the field clean; typing makes it dirty.
 */
public class FormattedField extends JTextField implements DirtyComponent {
	private static final long serialVersionUID = 1L;

	private Format format;
	private boolean dirty;
	private boolean loading;

	public FormattedField() {
		super();
		// Swiss symbols with ' and . set explicitly: 1234.5 shows as 1'234.50.
		DecimalFormatSymbols symbols = new DecimalFormatSymbols(new Locale("de", "CH"));
		symbols.setGroupingSeparator('\'');
		symbols.setDecimalSeparator('.');
		format = new DecimalFormat("#,##0.00", symbols);
		getDocument().addDocumentListener(new DocumentListener() {
			public void insertUpdate(DocumentEvent e) { edited(); }
			public void removeUpdate(DocumentEvent e) { edited(); }
			// Attribute changes are not edits of the value.
			public void changedUpdate(DocumentEvent e) { }
		});
	}

	private void edited() {
		if (!loading) dirty = true;
	}

	public void setFormat(Format format) {
		// The value is read with the old format before the switch, then shown in the new one
		// without making the field dirty.
		Object value = getValue();
		this.format = format;
		initValue(value);
	}

	public Format getFormat() {
		return format;
	}

	/** The value of the text (a Number for number formats), null when empty or unreadable. */
	public Object getValue() {
		String text = getText().trim();
		if (text.isEmpty()) return null;
		try {
			Object v = format.parseObject(text);
			// Numbers always come back as Double. For example, "1'234.50" reads as 1234.5, and
			// "12x" reads as 12.0, since the format stops at the first unreadable character.
			return v instanceof Number ? Double.valueOf(((Number) v).doubleValue()) : v;
		} catch (ParseException e) {
			return null;
		}
	}

	/** Shows the value (null: empty); the field becomes dirty. */
	public void setValue(Object value) {
		// Strings are shown as given, without the format.
		setText(value == null ? "" : value instanceof String ? (String) value : format.format(value));
	}

	public void setNumber(Object value) {
		setValue(value);
	}

	public void setObjectValue(Object value) {
		setValue(value);
	}

	/** Shows the value loaded from the model; the field stays clean. */
	public void initValue(Object value) {
		// loading is reset in finally, so a value the format rejects cannot leave later edits
		// uncounted.
		loading = true;
		try {
			setValue(value);
		} finally {
			loading = false;
		}
		dirty = false;
	}

	public void setDirty(boolean dirty) {
		this.dirty = dirty;
	}

	public boolean isDirty() {
		return dirty;
	}
}
