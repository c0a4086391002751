package ch.talterio.jfw.model;

/** An entry of a code list: its code and the description a combo box shows. */
public class CodeItem {

	/**
	 * No equals() is defined, so two items with the same code are different entries to a model.
	 */
	private final String code;
	private final String description;

	public CodeItem(String code, String description) {
		this.code = code;
		this.description = description;
	}

	public String getCode() {
		return code;
	}

	public String getDescription() {
		return description;
	}

	@Override
	public String toString() {
		// Null description shows as an empty row.
		return description;
	}
}
