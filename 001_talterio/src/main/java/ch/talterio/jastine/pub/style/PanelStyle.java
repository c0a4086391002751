package ch.talterio.jastine.pub.style;

import java.awt.Color;

/** The colours of the program's information panels (title bar, text, background, frame). */
public final class PanelStyle {

	/**
	 * RGB components: the title bar is dark, which is why its text is white.
	 */
	public static final Color HEADER_COLOR = new Color(0x1F, 0x4E, 0x79);
	public static final Color TEXT_COLOR = Color.WHITE;
	public static final Color BACKGROUND_COLOR = Color.WHITE;
	public static final Color BORDER_COLOR = new Color(0x99, 0x99, 0x99);

	private PanelStyle() {
	}
}
