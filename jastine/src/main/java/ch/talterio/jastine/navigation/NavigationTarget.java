package ch.talterio.jastine.navigation;

import ch.talterio.jastine.jump.JumpSource;

/**
 * Where a navigation starts or goes to (programs 002, 003, 007): a {@link Target} of a page of a
 * form (type 1) or the first page of a form (type 3), also usable as a {@link JumpSource}.
 */
public class NavigationTarget extends Target implements JumpSource {

	/**
	 * @param type 1 a page of the form, 3 its first page
	 * @param form code of the form (HA, VV ...)
	 * @param page page number, from 1
	 */
	public NavigationTarget(int type, String form, int page) {
		// The page is stored as Target's index, and getPage reads it back.
		super(type, form, page);
	}

	public int getType() {
		return getMode();
	}

	/**
	 * The form code doubles as the file name.
	 */
	public String getFileName() {
		return getCode();
	}

	public int getPage() {
		return getIndex();
	}
}
