package ch.talterio.jastine.model;

/**
 * How a table of the tax model is laid out for entry: its table page definition (ColumnFormat).
 */
public class TableInfo {

	private final ColumnFormat format;

	public TableInfo(ColumnFormat format) {
		this.format = format;
	}

	public ColumnFormat getFormat() {
		return format;
	}

	/** The name of the table's layout (its page definition). */
	public String getLayout() {
		// The layout name is the format's own name, not the table's name.
		return format.getName();
	}
}
