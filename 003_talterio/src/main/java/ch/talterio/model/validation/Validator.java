package ch.talterio.model.validation;

import ch.talterio.jastine.Core;
import ch.talterio.jastine.element.ContainerElement;
import ch.talterio.jastine.element.FieldElement;
import ch.talterio.jastine.message.MessageKey;
import ch.talterio.jfw.Messages;
import ch.talterio.jfw.ui.html.LinkElement;

import java.util.Iterator;

/**
 * Validation of the current form data: every field whose value is not valid gives an error
 * message that links to the field ({@code jump://<path>/}).
 */
public class Validator {

	private static final Validator INSTANCE = new Validator();

	private final ValidationMessageList errors = new ValidationMessageList();
	private final ValidationMessageList warnings = new ValidationMessageList();

	private Validator() {
	}

	public static Validator getInstance() {
		return INSTANCE;
	}

	/** Checks all fields of the current form data anew. */
	public void validateAll() {
		ValidationMessageList found = new ValidationMessageList();
		if (Core.getInstance().hasFormData()) {
			collect(Core.getInstance().getFormData(), "", found);
		}
		errors.clear();
		for (int i = 0; i < found.size(); i++) {
			errors.add(found.getMessage(i));
		}
		errors.refresh();
	}

	private void collect(ContainerElement element, String path, ValidationMessageList found) {
		if (element.getChildren() == null) {
			return;
		}
		for (Iterator i = element.getChildren().values().iterator(); i.hasNext();) {
			Object child = i.next();
			if (!(child instanceof ContainerElement)) {
				continue;
			}
			ContainerElement c = (ContainerElement) child;
			String childPath = path.length() == 0 ? c.getName() : path + "|" + c.getName();
			if (c instanceof FieldElement && !((FieldElement) c).isValid()) {
				FieldElement field = (FieldElement) c;
				MessageKey key = field.getErrorKey();
				String text = (key != null ? Messages.getInstance().getString(key.getKey()) : "") + " (" + field.getFieldName() + ")";
				LinkElement link = new LinkElement("a");
				link.setAttribute("href", "jump://" + childPath + "/");
				found.add(new ValidationMessageList.Message(text, new LinkElement[] { link }));
			}
			collect(c, childPath, found);
		}
	}

	/** Whether the last validation found errors (or, with includeWarnings, warnings). */
	public boolean hasErrors(boolean includeWarnings) {
		return errors.size() > 0 || (includeWarnings && warnings.size() > 0);
	}

	public ValidationMessageList getErrors() {
		return errors;
	}

	public ValidationMessageList getWarnings() {
		return warnings;
	}
}
