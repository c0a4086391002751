package ch.talterio.jfw.panel;

import java.awt.LayoutManager;

import ch.talterio.jfw.gui.BasePanel;

/**
 * A panel a component provider hands to the view that shows it (only part 003 uses this name).
 */
public class ViewPanel extends BasePanel {

	/**
	 * The only constructor, so every view panel is made with a layout argument.
	 */
	public ViewPanel(LayoutManager layout) {
		super(layout);
	}
}
