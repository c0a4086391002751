package ch.talterio.jastine;

import ch.talterio.jfw.ResourceManager;
import ch.talterio.jfw.codes.CodeTable;

import java.util.HashMap;
import java.util.Map;

/** The program's texts and locale ({@link ResourceManager}) with its code tables. */
public class ResourceContext extends ResourceManager {

	private final Map<String, CodeTable> tables = new HashMap<String, CodeTable>();

	/** The code table of the name (read once), or null when there is none. */
	public synchronized CodeTable getCodeTable(String name) {
		// containsKey rather than get, so a name with no table caches null too and load runs once
		// per name until clearCodeTables.
		if (!tables.containsKey(name)) {
			tables.put(name, CodeTable.load(name));
		}
		return tables.get(name);
	}

	/** The language the program runs in (setting "Locale", chosen on the start panel). */
	@Override
	public java.util.Locale getLocale() {
		// Read on every call, so a changed setting applies at once.
		return ch.talterio.jfw.Settings.getInstance().getLocale();
	}

	/** Forgets the tables read so far (they are read anew on their next use). */
	public synchronized void clearCodeTables() {
		tables.clear();
	}
}
