package ch.talterio.jastine.gui;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Outline entry read from a PDF by the PDF components (JstPdfComponent, PdfComponent).
 */
public class Bookmark implements OutlineNode {

	private String title = null;
	/**
	 * Page 0 and offset 0 until set.
	 */
	private int page = 0;
	private int offset = 0;
	private final List<OutlineNode> children = new ArrayList<OutlineNode>();

	public Bookmark() {
	}

	public Bookmark(String title) {
		this.title = title;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getPage() {
		return page;
	}

	public void setPage(int page) {
		this.page = page;
	}

	public void setPageNumber(int pageNumber) {
		setPage(pageNumber);
	}

	public int getOffset() {
		return offset;
	}

	/** @param offset the target's distance from the bottom of the page */
	public void setDestination(int offset) {
		// Stored as given, unlike setTop, which clamps at 0.
		this.offset = offset;
	}

	/** @param top the target's top (PDF y, from the bottom of the page); -1 when not given */
	public void setTop(int top) {
		// An unset top of -1, or any negative value, becomes 0, the bottom of the page.
		this.offset = Math.max(0, top);
	}

	/** @param left the target's left edge; the help panel always scrolls to the left edge */
	public void setLeft(int left) {
	}

	public void addChild(Bookmark child) {
		children.add(child);
	}

	public boolean hasChildren() {
		return !children.isEmpty();
	}

	public Iterator children() {
		return children.iterator();
	}

	@Override
	public String toString() {
		// null for a bookmark made without a title.
		return title;
	}
}
