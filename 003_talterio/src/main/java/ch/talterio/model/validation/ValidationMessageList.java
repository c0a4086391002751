package ch.talterio.model.validation;

import ch.talterio.jfw.ui.html.LinkElement;

/**
 * The messages of one kind (errors or warnings) of the last validation (the framework's
 * {@link ch.talterio.jastine.validation.ValidationMessages} under vs.nat's name).
 */
public class ValidationMessageList extends ch.talterio.jastine.validation.ValidationMessages {

	/** One message: its text and its links ({@code <a href="jump://path/">}). */
	public static class Message extends ch.talterio.jastine.validation.ValidationMessages.Entry {
		public Message(String text, LinkElement[] links) {
			super(text, links);
		}

		@Override
		public LinkElement[] getLinks() {
			// The cast holds for entries made through this constructor, whose links are a
			// LinkElement array.
			return (LinkElement[]) super.getLinks();
		}
	}

	public Message getMessage(int index) {
		// The cast holds only for lists filled with Message entries, as Validator.newEntry makes
		// them.
		return (Message) get(index);
	}
}
