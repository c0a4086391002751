package ch.talterio.jastine;

import ch.talterio.jastine.form.FormPage;
import ch.talterio.jastine.jump.JumpSource;

/**
 * Reference to a page (form key, page, anchor) as the history and the page link buttons keep it:
 * a {@link JumpAddress} under the name these callers use.
 */
public class PageReference extends JumpAddress {

	public PageReference(String key, int page, String anchor) {
		super(key, page, anchor);
	}

	/** @param longString "key:page:anchor" as written by {@link #toFullString()} */
	public PageReference(String longString) {
		// Parses the "key:page:anchor" string that toFullString() writes.
		super(longString);
	}

	public PageReference(JumpSource target) {
		super(target);
	}

	public PageReference(FormPage page) {
		// A reference made from a page has no anchor.
		super(page.getFormKey(), page.getPageNumber(), null);
	}

	/**
	 * The reference to the same page for a member of the form (a table row): the form key and the
	 * anchor end in the member's name ({@link #withMember(String)}).
	 */
	public PageReference resolve(String member) {
		// The result of withMember is rewrapped, so callers keep a PageReference.
		JumpAddress address = withMember(member);
		return new PageReference(address.getKey(), address.getPage(), address.getAnchor());
	}

	/** @return form or instance name and page, for tool tips */
	public String getDescription() {
		// The text for tool tips: form or instance name and page.
		return describe();
	}
}
