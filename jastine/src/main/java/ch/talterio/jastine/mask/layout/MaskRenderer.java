package ch.talterio.jastine.mask.layout;

import ch.talterio.jastine.form.item.ScaledFontComponent;
import ch.talterio.jastine.mask.description.JstIMaskElement;
import ch.talterio.jastine.mask.renderer.RowProvider;

import java.util.List;

/**
 * The 006 layouts' name of {@link RowProvider}: lays out one block of a mask page description as
 * form components (areas relative to the block's top left). A renderer implements one of the two
 * component methods.
 */
public interface MaskRenderer<T extends JstIMaskElement> extends RowProvider<T> {

	T getDescription();

	/**
	 * A renderer must override one of these two; if it overrides neither, they call each other
	 * until the stack overflows.
	 */
	default List<ScaledFontComponent> createComponents() {
		return getComponents();
	}

	default List<ScaledFontComponent> getComponents() {
		return createComponents();
	}

	/**
	 * RowProvider callers get the same components and model through these two names.
	 */
	@Override
	default List<ScaledFontComponent> buildRows() {
		return createComponents();
	}

	@Override
	default T getModel() {
		return getDescription();
	}
}
