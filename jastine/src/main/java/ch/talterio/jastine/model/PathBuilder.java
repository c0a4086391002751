package ch.talterio.jastine.model;

/**
 * Builds an element path ("A|B|#1") from a prefix and appended parts.
 */
public class PathBuilder {

	private final StringBuilder path;

	public PathBuilder(String prefix) {
		// A null prefix starts an empty path.
		this.path = new StringBuilder(prefix == null ? "" : prefix);
	}

	public PathBuilder append(String part) {
		// Parts are appended as given, so separators such as "|" must be part of the part.
		path.append(part);
		return this;
	}

	public String build() {
		return path.toString();
	}
}
