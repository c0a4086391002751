package ch.talterio.jastine.navigation;

import ch.talterio.jastine.jump.JumpSource;
import ch.talterio.jastine.model.ComponentBuilder;

/**
 * Target (and page spec) of a page link button (form item PageLinkButton), filled field by field
 * from the form description. Type 0 a text, 1 a form page and 3 the first page of a form (value =
 * form key, as a {@link JumpSource}), 2 a form instance (value = instance key), 4 a full page
 * reference ("key:page:anchor") as value.
 */
public class PageTarget implements JumpSource {

	/**
	 * Every field starts at 0 or null and is filled through setters, so readers must handle fields
	 * that were never set.
	 */
	private int type;
	private String value;
	private int page;
	private ComponentBuilder component;
	private String text;
	private int index;
	private String title;
	private int depth;
	private int count;
	private String caption;
	private int mode;
	private int column;
	private int size;

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	/** The form key the target names (its value). */
	public String getFileName() {
		// This reads the same field as getValue; it is a form key only for types 1 and 3.
		return value;
	}

	public int getPage() {
		return page;
	}

	public void setPage(int page) {
		this.page = page;
	}

	public ComponentBuilder getComponent() {
		return component;
	}

	public void setComponent(ComponentBuilder component) {
		this.component = component;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getDepth() {
		return depth;
	}

	public void setDepth(int depth) {
		this.depth = depth;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public String getCaption() {
		return caption;
	}

	public void setCaption(String caption) {
		this.caption = caption;
	}

	public int getMode() {
		return mode;
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	public int getColumn() {
		return column;
	}

	public void setColumn(int column) {
		this.column = column;
	}

	public int getSize() {
		return size;
	}

	public void setSize(int size) {
		this.size = size;
	}
}
