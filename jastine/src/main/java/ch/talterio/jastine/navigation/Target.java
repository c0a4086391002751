package ch.talterio.jastine.navigation;

import ch.talterio.jastine.elements.ElementList;

/**
 * A target of the program's workflow (program 002): mode 0 a dialog class (code = class name),
 * 1 a page (code = form code, index = page), 2 a form document, 3 a table row (index = row).
 * A table dialog target also carries its table and display parameters.
 */
public class Target {

	/**
	 * Mode, code and index are fixed. The table dialog fields are set only by the five-argument
	 * constructor.
	 */
	private final int mode;
	private final String code;
	private final int index;
	private ElementList table;
	private String dialogType;
	private String typeAbbreviation;
	/**
	 * These four fields are private and have no setters, so they always stay 0.
	 */
	private int sizeModifier;
	private int resultCount;
	private int tableIndex;
	private int flags;

	public Target(int mode, String code) {
		this(mode, code, 0);
	}

	public Target(int mode, String code, int index) {
		this.mode = mode;
		this.code = code;
		this.index = index;
	}

	/** A dialog target for a table, with the dialog type and the type abbreviation. */
	public Target(int mode, String code, ElementList table, String dialogType, String typeAbbreviation) {
		this(mode, code, 0);
		this.table = table;
		this.dialogType = dialogType;
		this.typeAbbreviation = typeAbbreviation;
	}

	public int getMode() {
		return mode;
	}

	public String getCode() {
		return code;
	}

	public int getIndex() {
		return index;
	}

	public ElementList getTable() {
		return table;
	}

	public String getDialogType() {
		return dialogType;
	}

	public String getTypeAbbreviation() {
		return typeAbbreviation;
	}

	public int getSizeModifier() {
		return sizeModifier;
	}

	public int getResultCount() {
		return resultCount;
	}

	public int getTableIndex() {
		return tableIndex;
	}

	public int getFlags() {
		return flags;
	}

	// ------------------------------------------------------------ form (program 002's table dialogs)

	private ch.talterio.jastine.K.Form form;

	/** The form the table dialog of this target belongs to; null until the workflow sets the current one. */
	public ch.talterio.jastine.K.Form getForm() {
		return form;
	}

	public void setForm(ch.talterio.jastine.K.Form form) {
		this.form = form;
	}

	/** The type code the request carries (the table's type, shown as the table dialog's title). */
	public String getContext() {
		// This returns the type abbreviation, not a context object.
		return typeAbbreviation;
	}

	@Override
	public String toString() {
		// For mode 1, code "HA" and index 2 the text is "1:HA:2".
		return mode + ":" + code + ":" + index;
	}
}
