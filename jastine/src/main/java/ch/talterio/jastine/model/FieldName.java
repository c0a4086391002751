package ch.talterio.jastine.model;

/**
 * The name of a field or element, compared by its text. A name may be a path ("A|B|C"): the root
 * key is its first part, the base name its last part without a trailing index ("_2", "[2]").
 */
public class FieldName {

	private final String name;

	public FieldName(String name) {
		// Null becomes "", so name is never null and equals, hashCode and the path methods need no
		// null checks.
		this.name = name == null ? "" : name;
	}

	/** The name of the element. */
	public FieldName(ModelNode element) {
		this(element == null ? null : element.getName());
	}

	public String getName() {
		return name;
	}

	/** The name as a path ("A|B|C"). */
	public String getPath() {
		return name;
	}

	public String getRootKey() {
		int i = name.indexOf('|');
		// A name without '|' is its own root key: "A" gives "A", "A|B" gives "A".
		return i < 0 ? name : name.substring(0, i);
	}

	public String getBaseName() {
		String last = name.substring(name.lastIndexOf('|') + 1);
		// Strips one trailing index: "A|B|C_2" gives "C", "X[3]" gives "X", "C_2_3" gives "C_2".
		return last.replaceFirst("(_\\d+|\\[\\d+\\])$", "");
	}

	/** The same path with its last part replaced by the given one ("A|B" and "C" give "A|C"). */
	public FieldRef getFieldRef(String lastPart) {
		int i = name.lastIndexOf('|');
		// Without '|' only the new part is left: "A" and "C" give "C".
		return new FieldRef(i < 0 ? lastPart : name.substring(0, i + 1) + lastPart);
	}

	@Override
	public boolean equals(Object o) {
		// A FieldRef is a FieldName, so it equals any FieldName with the same text.
		return o instanceof FieldName && name.equals(((FieldName) o).name);
	}

	@Override
	public int hashCode() {
		return name.hashCode();
	}

	@Override
	public String toString() {
		return name;
	}
}
