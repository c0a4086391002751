package ch.talterio.jastine.mask.layout;

import ch.talterio.jastine.form.item.ScaledFontComponent;
import ch.talterio.jastine.mask.description.JstIMaskElement;

import java.util.List;

/**
 * Lays out one block of a mask page description as form components (areas relative to the
 * block's top left). A renderer implements one of the two component methods.
 */
public interface MaskRenderer<T extends JstIMaskElement> {

	T getDescription();

	default List<ScaledFontComponent> createComponents() {
		return getComponents();
	}

	default List<ScaledFontComponent> getComponents() {
		return createComponents();
	}
}
