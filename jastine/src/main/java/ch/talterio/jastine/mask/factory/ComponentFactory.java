package ch.talterio.jastine.mask.factory;

import ch.talterio.jastine.mask.description.JstIMaskElement;
import ch.talterio.jastine.mask.description.JstMaskHeaderDescription;
import ch.talterio.jastine.mask.description.JstMaskPageButtonListDescription;
import ch.talterio.jastine.mask.description.JstMaskPageElementListDescription;
import ch.talterio.jastine.mask.description.JstMaskTableDescription;
import ch.talterio.jastine.mask.layout.ButtonListLayout;
import ch.talterio.jastine.mask.layout.HeaderLayout;
import ch.talterio.jastine.mask.layout.MaskRenderer;
import ch.talterio.jastine.mask.layout.MaskTableRenderer;
import ch.talterio.jastine.mask.layout.PageElementListLayout;
import ch.talterio.jastine.model.FormInstance;

/** Picks the layout for a block of a mask page description. */
public final class ComponentFactory {

	private ComponentFactory() {
	}

	/** The renderer of the block for the form instance; unknown blocks are an error. */
	public static MaskRenderer<?> create(JstIMaskElement element, FormInstance session) {
		if (element instanceof JstMaskHeaderDescription) {
			return new HeaderLayout((JstMaskHeaderDescription) element, session);
		} else if (element instanceof JstMaskTableDescription) {
			return new MaskTableRenderer((JstMaskTableDescription) element, session);
		} else if (element instanceof JstMaskPageButtonListDescription) {
			return new ButtonListLayout((JstMaskPageButtonListDescription) element, session);
		} else if (element instanceof JstMaskPageElementListDescription) {
			return new PageElementListLayout((JstMaskPageElementListDescription) element, session);
		}
		throw new IllegalArgumentException("no mask layout for " + element);
	}
}
