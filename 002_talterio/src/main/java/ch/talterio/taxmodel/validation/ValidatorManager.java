package ch.talterio.taxmodel.validation;

import ch.talterio.jastine.AppContext;
import ch.talterio.jastine.element.ContainerElement;
import ch.talterio.jastine.element.FieldElement;
import ch.talterio.jastine.message.MessageKey;
import ch.talterio.jfw.Messages;
import ch.talterio.jfw.ui.html.HtmlElement;

import java.util.Iterator;

/**
 * Validation of the current tax model: every field whose value is not valid gives an error message
 * that links to the field ({@code jump://<path>/}).
 */
public class ValidatorManager {

	private static final ValidatorManager INSTANCE = new ValidatorManager();

	private final ValidationMessages errors = new ValidationMessages();
	private final ValidationMessages warnings = new ValidationMessages();

	private ValidatorManager() {
	}

	public static ValidatorManager getInstance() {
		return INSTANCE;
	}

	/** Validates the current model; true when no field is in error. */
	public boolean validate() {
		ValidationMessages found = new ValidationMessages();
		if (AppContext.getInstance().hasModel()) {
			collect(AppContext.getInstance().getModel(), "", found);
		}
		errors.clear();
		for (int i = 0; i < found.size(); i++) {
			errors.add(found.get(i));
		}
		errors.refresh();
		return errors.size() == 0;
	}

	private void collect(ContainerElement element, String path, ValidationMessages found) {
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
				HtmlElement link = new HtmlElement("a");
				link.setAttribute("href", "jump://" + childPath + "/");
				found.add(new ValidationMessages.Entry(text, new HtmlElement[] { link }));
			}
			collect(c, childPath, found);
		}
	}

	public boolean hasErrors() {
		return errors.size() > 0;
	}

	public ValidationMessages getErrors() {
		return errors;
	}

	public ValidationMessages getWarnings() {
		return warnings;
	}
}
