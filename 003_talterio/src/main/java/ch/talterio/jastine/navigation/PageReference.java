package ch.talterio.jastine.navigation;

/**
 * A navigation target under the name the vs.nat actions use.
 */
public class PageReference extends NavigationTarget {

	/**
	 * Adds nothing to NavigationTarget; all three arguments pass through unchanged.
	 */
	public PageReference(int type, String form, int page) {
		super(type, form, page);
	}
}
