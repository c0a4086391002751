package ch.talterio.jastine.validation;

import ch.talterio.jastine.TaxManager;
import ch.talterio.jastine.element.FieldElement;
import ch.talterio.jastine.form.item.FormItem;
import ch.talterio.jastine.gui.ChangeNotifier;
import ch.talterio.jastine.message.MessageKey;
import ch.talterio.jastine.model.DataElement;
import ch.talterio.jastine.model.FormModel;
import ch.talterio.jastine.model.ModelNode;
import ch.talterio.jastine.model.FormInstance;
import ch.talterio.jastine.model.Status;
import ch.talterio.jastine.model.StatusCheck;
import ch.talterio.jfw.Messages;
import ch.talterio.jfw.ui.html.HtmlElement;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * Validation of the current tax model: every field whose value is not valid gives an error, and
 * every form that the model's status evaluator does not find complete (green) gives a warning per
 * required field of its pages that is empty. Each message links to its field
 * ({@code jump://<path>/}); {@link ValidationNavigator} follows the link.
 */
public class ModelValidator {

	/**
	 * These run in field initializers, so an override of newList runs before the subclass's own
	 * fields are set.
	 */
	private final ValidationMessages errors = newList();
	private final ValidationMessages warnings = newList();

	/** A new list of messages (the programs' own list classes). */
	protected ValidationMessages newList() {
		return new ValidationMessages();
	}

	/** A new message with its link (the programs' own message classes). */
	protected ValidationMessages.Entry newEntry(String text, String path) {
		HtmlElement link = new HtmlElement("a");
		link.setAttribute("href", "jump://" + path + "/");
		return new ValidationMessages.Entry(text, new HtmlElement[] { link });
	}

	/** Checks the current model anew. */
	public void validateAll() {
		// Results gather in fresh lists. The shown lists change only in take, and with no model
		// both end up empty.
		ValidationMessages foundErrors = newList();
		ValidationMessages foundWarnings = newList();
		if (TaxManager.getInstance().hasTaxModel()) {
			collect(TaxManager.getInstance().getTaxModel(), foundErrors);
			collectRequired(TaxManager.getInstance().getTaxModelData(), foundWarnings);
		}
		take(foundErrors, errors);
		take(foundWarnings, warnings);
	}

	private void take(ValidationMessages found, ValidationMessages into) {
		// clear keeps the previous messages for restore and notifies listeners once. refresh
		// notifies them again after filling.
		into.clear();
		for (int i = 0; i < found.size(); i++) {
			into.add(found.get(i));
		}
		into.refresh();
	}

	/** The fields whose value is not valid. */
	private void collect(ModelNode element, ValidationMessages found) {
		// An element without a children map ends the descent.
		if (element.getChildren() == null) {
			return;
		}
		for (Iterator i = element.getChildren().values().iterator(); i.hasNext();) {
			Object child = i.next();
			if (child instanceof FieldElement && !((FieldElement) child).isValid()) {
				FieldElement field = (FieldElement) child;
				MessageKey key = field.getErrorKey();
				// Without an error key the text is only " (" + field name + ")".
				String text = (key != null ? Messages.getInstance().getString(key.getKey()) : "") + " (" + field.getFieldName() + ")";
				// Assumes every FieldElement is a ModelNode, otherwise this cast throws.
				found.add(newEntry(text, ((ModelNode) child).getPath()));
			}
			// A field that is also a ModelNode is still searched for invalid children.
			if (child instanceof ModelNode) {
				collect((ModelNode) child, found);
			}
		}
	}

	/** The empty required fields of the forms the status evaluators find incomplete. */
	private void collectRequired(FormModel data, ValidationMessages found) {
		// A field shown on several pages or forms gives only one warning. Membership uses equals
		// and hashCode.
		Set<ModelNode> seen = new HashSet<ModelNode>();
		for (Iterator i = data.elementIterator(); i.hasNext();) {
			FormInstance form = (FormInstance) i.next();
			StatusCheck check = data.getStatusCheck(form.getForm().getId());
			// Forms without a status check are skipped, like complete (green) ones.
			if (check == null || check.getStatus(form) == Status.STATUS_GREEN) {
				continue;
			}
			// Pages are numbered from 1 up to and including the page count.
			for (int page = 1; page <= form.getForm().getPageCount(); page++) {
				ChangeNotifier view = TaxManager.getInstance().createFormPage(form, page);
				if (view == null) {
					continue;
				}
				for (Iterator items = view.iterator(); items.hasNext();) {
					DataElement field = ((FormItem) items.next()).getPageSettings();
					// seen.add comes last, so only fields that qualify are recorded.
					if (field != null && field.isMandatoryFlag() && !field.isNullable() && seen.add(field)) {
						found.add(newEntry(form.getTitle() + ": " + field.getName() + " - "
								+ Messages.getInstance().getString("_PflichtfeldLeer"), field.getPath()));
					}
				}
				// Each page view built above is released before the next page's view is built.
				view.destruct();
			}
		}
	}

	/** Whether the last validation found errors (or, with includeWarnings, warnings). */
	public boolean hasErrors(boolean includeWarnings) {
		// Reflects the last validateAll. Before any call both lists are empty, so this gives
		// false.
		return errors.size() > 0 || (includeWarnings && warnings.size() > 0);
	}

	public ValidationMessages getErrors() {
		return errors;
	}

	public ValidationMessages getWarnings() {
		return warnings;
	}
}
