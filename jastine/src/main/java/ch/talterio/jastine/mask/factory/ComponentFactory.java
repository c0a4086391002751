package ch.talterio.jastine.mask.factory;

import ch.talterio.jastine.mask.description.JstIMaskElement;
import ch.talterio.jastine.mask.layout.MaskRenderer;
import ch.talterio.jastine.mask.renderer.MaskRendererFactory;
import ch.talterio.jastine.model.FormInstance;

/** Picks the layout for a block of a mask page description (through {@link MaskRendererFactory}). */
public final class ComponentFactory {

	private ComponentFactory() {
	}

	/** The renderer of the block for the form instance; unknown blocks are an error. */
	public static MaskRenderer<?> create(JstIMaskElement element, FormInstance session) {
		// The cast throws ClassCastException when the renderer factory returns an object that is
		// not a MaskRenderer.
		MaskRenderer<?> renderer = (MaskRenderer<?>) MaskRendererFactory.create(element, session);
		// A null result means the block has no layout; failing here keeps callers from ever
		// receiving null.
		if (renderer == null) {
			throw new IllegalArgumentException("no mask layout for " + element);
		}
		return renderer;
	}
}
