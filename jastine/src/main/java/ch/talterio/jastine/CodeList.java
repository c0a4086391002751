package ch.talterio.jastine;

import java.util.ArrayList;

/**
 * Help codes from the most specific to the most general (field help code, form and page, form);
 * the help looks them up in this order.
 */
public class CodeList extends ArrayList<String> {

	/** @param code the first code, or null for an empty list */
	public CodeList(String code) {
		// A null code adds nothing, so the list never holds null.
		if (code != null) {
			add(code);
		}
	}
}
