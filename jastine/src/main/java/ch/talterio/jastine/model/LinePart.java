package ch.talterio.jastine.model;

/**
 * One part of a header or footer line: its content (a text, an element whose text is printed, or
 * an Integer placeholder: 1 date, 2 line, 3 element, 4 total pages, 5 application, 6 page of
 * form, 7 pages of form), its alignment (0 left, 1 centre, 2 right), width and date pattern.
 */
public class LinePart {

	private final Object content;
	private final int alignment;
	private final int width;
	private final String pattern;

	public LinePart(Object content, int alignment, int width, String pattern) {
		// All fields are final, so a part never changes once built. Content may be text, an
		// element or an Integer placeholder.
		this.content = content;
		this.alignment = alignment;
		this.width = width;
		this.pattern = pattern;
	}

	public Object getContent() {
		return content;
	}

	public int getAlignment() {
		return alignment;
	}

	public int getWidth() {
		return width;
	}

	public String getPattern() {
		return pattern;
	}
}
