package ch.talterio.jastine.jump;

/**
 * Target of a page link as the form description gives it: type 1 a form page (file and page), type
 * 3 the first page of a form file.
 */
public interface JumpSource {

	/**
	 * 1 for a form page (file and page), 3 for the first page of a form file.
	 */
	int getType();

	String getFileName();

	/**
	 * The page within the file; a type-3 target is the file's first page.
	 */
	int getPage();
}
