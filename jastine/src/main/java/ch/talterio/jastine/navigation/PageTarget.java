package ch.talterio.jastine.navigation;

import ch.talterio.jastine.jump.JumpSource;

/**
 * Target of a page link button (form item PageLinkButton): a jump source that, for type 4, carries
 * a full page reference as its value.
 */
public interface PageTarget extends JumpSource {

	/** @return the link value; for type 4 a "key:page:anchor" page reference */
	String getValue();
}
