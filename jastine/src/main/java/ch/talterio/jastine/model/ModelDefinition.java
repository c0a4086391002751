package ch.talterio.jastine.model;

import java.util.HashMap;
import java.util.Map;

/**
 * What the form items read from the tax model's definition: the table dialogs by alias and the
 * view index (0: every field is shown; otherwise fields with that validation index are hidden).
 */
public class ModelDefinition {

	private final Map dialogs = new HashMap();
	/**
	 * 0 is the default, so every field is shown until a view index is set.
	 */
	private int viewIndex = 0;

	public DialogDefinition getDialog(String alias) {
		// An alias without a dialog gives null.
		return (DialogDefinition) dialogs.get(alias);
	}

	public void addDialog(String alias, DialogDefinition dialog) {
		// Adding a second dialog under the same alias replaces the first.
		dialogs.put(alias, dialog);
	}

	public int getViewIndex() {
		return viewIndex;
	}

	public void setViewIndex(int viewIndex) {
		this.viewIndex = viewIndex;
	}
}
