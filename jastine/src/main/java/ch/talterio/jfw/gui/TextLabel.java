package ch.talterio.jfw.gui;

import ch.talterio.jfw.Messages;

import java.text.MessageFormat;

import javax.swing.Icon;
import javax.swing.JLabel;

/**
 * Label whose text is a resource key ({@link #setText(String)} translates it);
 * {@link #setPlainText(String)} shows text as it is.
 */
public class TextLabel extends JLabel {
	private static final long serialVersionUID = 1L;

	private String textKey;
	private Object[] arguments;

	public TextLabel() {
		super();
	}

	public TextLabel(String key) {
		super();
		setText(key);
	}

	public TextLabel(String key, int horizontalAlignment) {
		this(key);
		setHorizontalAlignment(horizontalAlignment);
	}

	public TextLabel(Icon icon) {
		super(icon);
	}

	public TextLabel(String key, Icon icon, int horizontalAlignment) {
		this(key, horizontalAlignment);
		setIcon(icon);
	}

	/** Shows the text of the resource key (the key itself when it is none). */
	@Override
	public void setText(String key) {
		// JLabel's own constructors call setText with an empty text, so this runs before any key
		// is given. An empty key is shown without a lookup.
		textKey = key;
		// Cleared here because updateText returns early on a null key and would leave the old text
		// shown.
		if (key == null) super.setText(null);
		updateText();
	}

	public void setTextKey(String key) {
		setText(key);
	}

	public void setResourceKey(String key) {
		setText(key);
	}

	public void setLocalizedText(String key) {
		setText(key);
	}

	public void setCaption(String key) {
		setText(key);
	}

	/** Same as TextLabel's {@link #setText(String)}, also for subclasses whose setText calls this one. */
	public void setLabelText(String key) {
		// Repeats setText's body instead of calling it, so a subclass whose setText calls this
		// method does not loop.
		textKey = key;
		if (key == null) super.setText(null);
		updateText();
	}

	/** Shows the text as given, untranslated. */
	public void setPlainText(String text) {
		// Dropping the key stops updateText and setArguments from replacing the plain text.
		textKey = null;
		super.setText(text);
	}

	public void setRawText(String text) {
		setPlainText(text);
	}

	public void setValue(Object value) {
		// Null is shown as empty text.
		setPlainText(value == null ? "" : value.toString());
	}

	/** Arguments filled into the {0}, {1} ... of the translated text. */
	public void setArguments(Object... arguments) {
		// The arguments stay set and are applied to every later key until replaced.
		this.arguments = arguments;
		updateText();
	}

	public void setArgument(Object argument) {
		setArguments(argument);
	}

	public void setParameter(Object parameter) {
		setArguments(parameter);
	}

	public String getTextKey() {
		return textKey;
	}

	/** Translates the key again (after a change of language). */
	public void updateText() {
		if (textKey == null) return;
		String text = textKey.isEmpty() ? textKey : Messages.getInstance().getString(textKey);
		// MessageFormat reads quotes and braces in the text as syntax. For example, "Page {0} of
		// {1}" with 3 and 7 gives "Page 3 of 7".
		if (arguments != null && text != null) text = MessageFormat.format(text, arguments);
		super.setText(text);
	}
}
