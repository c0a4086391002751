package ch.talterio.jfw.io;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;
import java.util.HashMap;
import java.util.Map;

/**
 * Reads a CSV text whose first line names the columns; fields are separated by semicolons and may
 * be quoted with double quotes ("" inside quotes stands for one quote).
 */
public class CsvReader {

	private final BufferedReader in;
	private final Map<String, Integer> columns = new HashMap<String, Integer>();
	private String[] current;

	public CsvReader(Reader reader) throws IOException {
		in = new BufferedReader(reader);
		String header = in.readLine();
		if (header != null) {
			// A leading byte order mark would otherwise become part of the first column name.
			if (header.length() > 0 && header.charAt(0) == '\uFEFF') {
				header = header.substring(1);
			}
			String[] names = split(header);
			for (int i = 0; i < names.length; i++) {
				// Names are trimmed; when a name repeats, its later column wins.
				columns.put(names[i].trim(), Integer.valueOf(i));
			}
		}
	}

	/** Reads the next data line (empty lines are skipped); null at the end. */
	public String[] readLine() throws IOException {
		String line;
		do {
			line = in.readLine();
		} while (line != null && line.trim().length() == 0);
		current = line == null ? null : split(line);
		return current;
	}

	/** The field of the current line in the named column, null if the column or field is missing. */
	public String getValue(String column) {
		Integer i = columns.get(column);
		// A short line gives null for its missing trailing columns.
		if (current == null || i == null || i.intValue() >= current.length) {
			return null;
		}
		return current[i.intValue()];
	}

	public void close() throws IOException {
		in.close();
	}

	private static String[] split(String line) {
		java.util.List<String> fields = new java.util.ArrayList<String>();
		StringBuilder field = new StringBuilder();
		boolean quoted = false;
		for (int i = 0; i < line.length(); i++) {
			char c = line.charAt(i);
			if (quoted) {
				// Inside quotes, "" gives one quote, e.g. "a""b" reads as a"b.
				if (c == '"' && i + 1 < line.length() && line.charAt(i + 1) == '"') {
					field.append('"');
					i++;
				} else if (c == '"') {
					quoted = false;
				} else {
					field.append(c);
				}
			} else if (c == '"') {
				// A quote starts quoting anywhere in a field, not only at its start; semicolons
				// inside quotes stay in the field.
				quoted = true;
			} else if (c == ';') {
				fields.add(field.toString());
				field.setLength(0);
			} else {
				field.append(c);
			}
		}
		// The last field is always added, so "a;" gives two fields, the second empty.
		fields.add(field.toString());
		return fields.toArray(new String[fields.size()]);
	}
}
