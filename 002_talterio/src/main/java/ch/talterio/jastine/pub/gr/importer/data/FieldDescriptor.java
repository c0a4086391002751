package ch.talterio.jastine.pub.gr.importer.data;

/**
 * A field taken over by the import: the DataElement ID read in the client file and the field of
 * the new return it is written to (the same name unless given otherwise).
 */
public class FieldDescriptor {

	private final String sourceName;
	private final String targetName;

	/**
	 * One name for both sides: the value goes to the field with the same ID in the new return.
	 */
	public FieldDescriptor(String name) {
		this(name, name);
	}

	public FieldDescriptor(String sourceName, String targetName) {
		this.sourceName = sourceName;
		this.targetName = targetName;
	}

	public String getSourceName() {
		return sourceName;
	}

	public String getTargetName() {
		return targetName;
	}
}
