package ch.talterio.jastine.codes;

/** A code table's entries as code items (code and description), in their order (part 003). */
public class CodeList extends java.util.ArrayList<ch.talterio.jfw.model.CodeItem> {
	private static final long serialVersionUID = 1L;

	/**
	 * Same as size().
	 */
	public int getSize() {
		return size();
	}
}
