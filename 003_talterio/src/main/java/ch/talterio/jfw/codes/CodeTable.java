package ch.talterio.jfw.codes;

/**
 * A code table of the program (occupations, categories, attachment types ...) as a list of
 * entries, in the order of the program's code tables (jastine.CodeTables).
 */
public class CodeTable extends CodeEntryList {

	private final String name;

	public CodeTable(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	/**
	 * The table of the name from the program's code tables (jastine.CodeTables: resource
	 * codetables/<name>.txt), or null when the program has no such table.
	 */
	public static CodeTable load(String name) {
		CodeTable table = new CodeTable(name);
		for (ch.talterio.jastine.CodeTables.Entry e : ch.talterio.jastine.AppContext.getInstance().getCodeTables().getTable(name)) {
			table.add(new CodeEntry(e.getCode(), e.getText()));
		}
		// A table without entries is reported as null, just like an unknown name.
		return table.isEmpty() ? null : table;
	}

	/** The entry with the code, or null. */
	public CodeEntry getFromKey(String key) {
		for (int i = 0; i < size(); i++) {
			CodeEntry e = (CodeEntry) get(i);
			// Exact, case-sensitive match on the code; when codes repeat, the first entry wins.
			if (e.getCode().equals(key)) {
				return e;
			}
		}
		return null;
	}

	public CodeEntry getFromKey(int key) {
		// Int keys compare as decimal text: 7 finds "7" but not "07".
		return getFromKey(String.valueOf(key));
	}
}
