package ch.talterio.jfw.ui;

/**
 * A document file type: the file extension and the resource key of its description (for file
 * choosers).
 */
public class DocumentType {

	private final String extension;
	private final String descriptionKey;

	public DocumentType(String extension, String descriptionKey) {
		this.extension = extension;
		this.descriptionKey = descriptionKey;
	}

	public String getExtension() {
		return extension;
	}

	public String getDescriptionKey() {
		return descriptionKey;
	}

	/** Whether the file name has this type's extension (case ignored). */
	public boolean matches(String fileName) {
		// The dot is required: for "pdf", "report.pdf" and "A.PDF" match, but "pdf" alone does
		// not. Null never matches.
		return fileName != null && fileName.toLowerCase().endsWith("." + extension.toLowerCase());
	}
}
