package ch.talterio.jastine.mask;

import ch.talterio.jastine.form.item.ScaledFontComponent;
import ch.talterio.jastine.mask.description.JstIMaskElement;

import java.util.List;

/** One block of a mask page while {@link PageLayouter} lays it out: its components and extent. */
class LayoutEntry {

	JstIMaskElement element;
	List<ScaledFontComponent> components;
	int width;
	int height;
}
