package ch.talterio.taxmodel.validation;

import ch.talterio.jfw.ui.html.HtmlElement;

/**
 * The messages of one kind (errors or warnings) of the last validation (the framework's
 * {@link ch.talterio.jastine.validation.ValidationMessages} under gr.jur's name).
 */
public class ValidationMessages extends ch.talterio.jastine.validation.ValidationMessages {

	/** One message: its text and its links ({@code <a href="jump://path/">}). */
	public static class Entry extends ch.talterio.jastine.validation.ValidationMessages.Entry {
		public Entry(String text, HtmlElement[] links) {
			super(text, links);
		}
	}

	@Override
	public Entry get(int index) {
		// The cast holds only if entries were added as this Entry; others throw
		// ClassCastException.
		return (Entry) super.get(index);
	}
}
