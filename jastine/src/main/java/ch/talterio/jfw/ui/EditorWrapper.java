package ch.talterio.jfw.ui;

import java.awt.BorderLayout;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Panel around a date input field: the wrapper is placed in forms and tables, the inner
 * field ({@link #getEditor()}) takes the input.
 */
public class EditorWrapper extends JPanel implements ch.talterio.jfw.gui.DirtyComponent {
	private static final long serialVersionUID = 1L;

	/**
	 * One field for the wrapper's whole life; every getter returns this same instance.
	 */
	private final ValidatingDateField editor = new ValidatingDateField();

	public EditorWrapper() {
		super(new BorderLayout());
		// Transparent so the background of the form or table shows around the field.
		setOpaque(false);
		add(editor, BorderLayout.CENTER);
	}

	/** @param format the date format: a pattern (e.g. dd.MM.yyyy) or a {@link SimpleDateFormat} */
	public EditorWrapper(Object format) {
		this();
		// Any other format type, null included, keeps the field's default format.
		if (format instanceof SimpleDateFormat) editor.setDateFormat(((SimpleDateFormat) format).toPattern());
		else if (format instanceof String) editor.setDateFormat((String) format);
	}

	/** The date format pattern of the field (e.g. dd.MM.yyyy). */
	public void setCustomDateFormat(String pattern) {
		editor.setDateFormat(pattern);
	}

	public String getDatePattern() {
		return editor.getDatePattern();
	}

	public ValidatingDateField getEditor() {
		return editor;
	}

	public JTextField getEditorComponent() {
		return editor;
	}

	public JTextField getEditorField() {
		return editor;
	}

	public JTextField getTextField() {
		return editor;
	}

	public void commitEdit() {
		editor.commitEdit();
	}

	public Date getSelectedDate() {
		return editor.getSelectedDate();
	}

	public void setSelectedDate(Date date) {
		editor.setSelectedDate(date);
	}

	public void setDate(Date date) {
		editor.setSelectedDate(date);
	}

	/** The value of the wrapper as a form component (see {@link #getItemValue()}). */
	public Object getFormValue() {
		return getItemValue();
	}

	/** The date as written into the model. */
	public Object getItemValue() {
		// Commits the typed text first so that an unconfirmed edit is not lost.
		commitEdit();
		return getSelectedDate();
	}

	public void setEditable(boolean editable) {
		editor.setEditable(editable);
	}

	public void setFieldEditable(boolean editable) {
		setEditable(editable);
	}

	public boolean isEditable() {
		return editor.isEditable();
	}

	public void setDirty(boolean dirty) {
		editor.setDirty(dirty);
	}

	public boolean isDirty() {
		return editor.isDirty();
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		// The inner field also has to be disabled, because it takes the input; disabling the panel
		// alone would not stop typing.
		editor.setEnabled(enabled);
	}
}
