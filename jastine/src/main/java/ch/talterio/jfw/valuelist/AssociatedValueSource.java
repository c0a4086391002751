package ch.talterio.jfw.valuelist;

/**
 * Code lists whose entries belong to another list's entries (sort mode 4):
 * {@code valuelists/<code>.assoc_<language>.txt}, else {@code valuelists/<code>.assoc.txt}, same
 * line format as {@link ValueSource}.
 */
public class AssociatedValueSource extends ValueSource {

	/**
	 * This has its own instance field, so getInstance here and in ValueSource return different
	 * sources.
	 */
	private static AssociatedValueSource instance;

	protected AssociatedValueSource() {
	}

	public static synchronized AssociatedValueSource getInstance() {
		if (instance == null) {
			instance = new AssociatedValueSource();
		}
		return instance;
	}

	@Override
	protected String path(String code, String language) {
		// Only the path differs; the search order and line parsing come from ValueSource.load. For
		// example, code 7 in German gives valuelists/7.assoc_de.txt.
		return "valuelists/" + code + ".assoc" + (language == null ? "" : "_" + language) + ".txt";
	}
}
