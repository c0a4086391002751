package ch.talterio.jastine.gui;

import java.util.Iterator;

/**
 * An entry of a PDF outline (bookmark tree): title, target page and the target's vertical position
 * on that page.
 */
public interface OutlineNode {

	/**
	 * The raw Iterator from children() needs each element cast to OutlineNode.
	 */
	String getTitle();

	/** @return the target page (0-based) */
	int getPage();

	/** @return the target's distance from the bottom of the page (PDF units), 0 for the page top */
	int getOffset();

	boolean hasChildren();

	/** @return the child entries (OutlineNode) in outline order */
	Iterator children();
}
