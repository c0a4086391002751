package ch.talterio.jfw.ui.html;

/** {@link HtmlElement} under the name part 003 uses for the links of a message. */
public class LinkElement extends HtmlElement {

	/**
	 * Adds nothing; name is the element's tag name, such as a.
	 */
	public LinkElement(String name) {
		super(name);
	}
}
