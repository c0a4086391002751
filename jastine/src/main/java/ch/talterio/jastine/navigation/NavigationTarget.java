package ch.talterio.jastine.navigation;

import ch.talterio.jastine.jump.JumpSource;

/**
 * Where a navigation starts or goes to: a page of a form (type 1) or the first page of a form
 * (type 3), see {@link JumpSource}.
 */
public class NavigationTarget implements JumpSource {

	private final int type;
	private final String form;
	private final int page;

	/**
	 * @param type 1 a page of the form, 3 its first page
	 * @param form code of the form (HA, VV ...)
	 * @param page page number, from 1
	 */
	public NavigationTarget(int type, String form, int page) {
		this.type = type;
		this.form = form;
		this.page = page;
	}

	public int getType() {
		return type;
	}

	public String getFileName() {
		return form;
	}

	public int getPage() {
		return page;
	}

	@Override
	public String toString() {
		return form + ":" + page;
	}
}
