package ch.talterio.jastine;

import ch.talterio.jastine.form.item.ComboItem;
import ch.talterio.jastine.form.item.DateField;
import ch.talterio.jastine.form.item.FormDateField;
import ch.talterio.jastine.form.item.FormField;
import ch.talterio.jastine.form.item.FormItem;
import ch.talterio.jastine.form.item.FormTextArea;

import java.awt.Component;

/**
 * Helpers for unwrapping form components and finding their wrappers.
 */
public class ComponentUtils {

	/**
	 * Eliminates one wrapper layer.
	 */
	public static Component unwrapComponent(final Component clock) {
		if (clock instanceof FormItem) {
			Component owner = (Component) ((FormItem) clock).getOwner();
			if (owner instanceof FormDateField) {
				return ((FormDateField) owner).getTextField();
			}
			if (owner instanceof DateField) {
				return ((DateField) owner).getTextField();
			}
			if (owner instanceof ComboItem) {
				return ((ComboItem) owner).getEditor().getEditorComponent();
			}
			if (owner instanceof FormTextArea) {
				return ((FormTextArea) owner).getTextArea();
			}

			if (null == owner) {
				return clock;
			}
			return owner;

		}
		return clock;
	}

	/**
	 * Finds the nearest FormItem among the given component and its parents.
	 */
	public static Component findWrapper(final Component clock) {
		if (null == clock) {
			return clock;
		}
		if (clock instanceof FormItem) {
			return clock;
		}
		return findWrapper(clock.getParent());
	}

	/**
	 * Finds the FormField that is the given component or contains its wrapper.
	 */
	public static FormField findOwner(final Component clock) {
		if (clock instanceof FormField) {
			return (FormField) clock;

		}

		/** Start at the wrapper and walk up the parents. */
		Component owner = findWrapper(clock);
		while (null != owner) {
			if (owner instanceof FormField) {
				return (FormField) owner;
			}
			owner = owner.getParent();
		}
		return null;
	}
}
