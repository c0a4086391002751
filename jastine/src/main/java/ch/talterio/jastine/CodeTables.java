package ch.talterio.jastine;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * The code tables of a program (e.g. Land, Kanton): resource files codetables/&lt;name&gt;.txt, one
 * entry a line "code;text" (UTF-8). An entry shows as its code.
 */
public class CodeTables {

	private static final Logger LOG = Logger.getLogger(CodeTables.class);

	private final Map<String, CodeTable> tables = new HashMap<String, CodeTable>();

	/** The table with the name (loaded once); empty when the program has no such table. */
	public synchronized CodeTable getTable(String name) {
		// Empty tables for missing resources are cached too, so a missing table is looked up and
		// warned about only once.
		CodeTable table = tables.get(name);
		if (table == null) {
			table = load(name);
			tables.put(name, table);
		}
		return table;
	}

	/** The table with the name as a code list (its entries by numeric code). */
	/** The entries of the code table (other name of getTable). */
	public CodeTable getEntries(String name) {
		return getTable(name);
	}

	public ch.talterio.jastine.model.AttachmentTypes getCodeList(String name) {
		ch.talterio.jastine.model.AttachmentTypes list = new ch.talterio.jastine.model.AttachmentTypes();
		// A new list on each call, built from the cached entries.
		for (Entry entry : getTable(name)) {
			list.add(new ch.talterio.jfw.model.AttachmentType(entry.getCode(), entry.getText()));
		}
		return list;
	}

	public ch.talterio.jastine.model.AttachmentTypes getAttachmentTypes(String name) {
		return getCodeList(name);
	}

	private static CodeTable load(String name) {
		CodeTable table = new CodeTable();
		// The name goes straight into the resource path below "codetables/" on the class path.
		InputStream in = CodeTables.class.getClassLoader().getResourceAsStream("codetables/" + name + ".txt");
		if (in == null) {
			LOG.warn("no code table " + name);
			return table;
		}
		try (BufferedReader r = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
			String line;
			while ((line = r.readLine()) != null) {
				// Blank lines are skipped only after the first entry; a blank first line becomes
				// an entry with empty code and text, which sort() keeps first.
				if (line.trim().length() == 0 && table.isEmpty() == false) {
					continue;
				}
				// The line is split at the first ';' only: "a;b;c" gives code "a" and text "b;c";
				// a line without ';' gives the trimmed line as code and "" as text.
				int sep = line.indexOf(';');
				table.add(new Entry(sep < 0 ? line.trim() : line.substring(0, sep).trim(),
						sep < 0 ? "" : line.substring(sep + 1).trim()));
			}
		} catch (IOException e) {
			// The entries read before the failure are kept and cached.
			LOG.error("code table " + name + " not readable", e);
		}
		return table;
	}

	/** An entry of a code table. */
	public static class Entry {
		private final String code;
		private final String text;

		public Entry(String code, String text) {
			this.code = code;
			this.text = text;
		}

		public String getCode() {
			return code;
		}

		public String getText() {
			return text;
		}

		@Override
		public String toString() {
			// Lists and combo boxes therefore show the code, not the text.
			return code;
		}
	}

	/** The entries of one table in their order. */
	public static class CodeTable extends ArrayList<Entry> {
		private static final long serialVersionUID = 1L;

		/** The number of entries (part 003's name of size()). */
		public int getSize() {
			return size();
		}

		/** Sorts the entries by column 1 (code) or 2 (text); an empty first entry stays first. */
		public void sort(final int column) {
			// The index is 1 only when the first code is empty.
			int from = !isEmpty() && get(0).getCode().length() == 0 ? 1 : 0;
			// Sorting the sublist sorts the table in place; compareTo is case-sensitive.
			Collections.sort(subList(from, size()), (a, b) -> column == 2 ? a.getText().compareTo(b.getText())
					: a.getCode().compareTo(b.getCode()));
		}
	}

	/** Part 003: the table as a code list of code items (code, text). */
	public ch.talterio.jastine.codes.CodeList getList(String name) {
		ch.talterio.jastine.codes.CodeList list = new ch.talterio.jastine.codes.CodeList();
		for (Entry entry : getTable(name)) {
			list.add(new ch.talterio.jfw.model.CodeItem(entry.getCode(), entry.getText()));
		}
		return list;
	}
}
