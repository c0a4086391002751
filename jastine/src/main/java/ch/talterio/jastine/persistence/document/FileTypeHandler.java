package ch.talterio.jastine.persistence.document;

import java.io.File;

/**
 * The file type of a program's tax returns: extension, description, save directory and the file
 * name and description of a return (written by the program).
 */
public abstract class FileTypeHandler {

	/** The file a return is saved to by default (in the save directory). */
	public abstract File exportFile(AttachmentContext context);

	/** The extension of the return files (without dot). */
	public abstract String fileExtension();

	/** The description of the file type (for file choosers). */
	public abstract String fileTypeDescription();

	/** The directory the returns are saved in. */
	public abstract File saveDirectory();

	/** Who the return is for (company, seat, kind), as text. */
	public abstract String formatTaxpayerInfo(AttachmentContext context);

	/** Same as {@link #formatTaxpayerInfo(AttachmentContext)}, empty when a part is missing. */
	public abstract String describeTaxpayer(AttachmentContext context);
}
