package ch.talterio.jastine.pub.colors;

import ch.talterio.jastine.pub.color.ColorPanelBase;
import ch.talterio.jfw.gui.ContainerPanel;

import java.awt.BorderLayout;

/**
 * The colour tab of the options dialogs: shows one of the framework's colour settings panels.
 */
public class ColorPanel extends ContainerPanel {

	private final ColorPanelBase colors;

	public ColorPanel(ColorPanelBase colors) {
		super(new BorderLayout());
		this.colors = colors;
		// Not opaque, so the dialog's background shows through around the settings panel.
		setOpaque(false);
		add(colors, BorderLayout.CENTER);
	}

	/** Shows the current colour settings in the fields. */
	public void refreshColors() {
		colors.updateColors();
	}

	/**
	 * Refreshing this tab only means refreshing its colour fields.
	 */
	public void refresh() {
		refreshColors();
	}
}
