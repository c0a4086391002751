package ch.talterio.resources.data;

/**
 * Anchor of gr.nat's data files next to this class (zuwendung.csv: organisations for voluntary
 * donations with their deductible percentage).
 */
public final class ResourceAnchor {

	/**
	 * Not meant to be created; the data files are found relative to this class.
	 */
	private ResourceAnchor() {
	}
}
