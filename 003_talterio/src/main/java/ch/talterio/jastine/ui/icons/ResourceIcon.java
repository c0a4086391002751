package ch.talterio.jastine.ui.icons;

import java.net.URL;

import javax.swing.ImageIcon;

/** An icon of the program's resources (an image URL, e.g. from ResourceLoader.getResource(name)). */
public class ResourceIcon extends ImageIcon {

	private static final long serialVersionUID = 1L;

	public ResourceIcon(URL image) {
		super(image);
	}
}
