package ch.talterio.jastine.request;

import ch.talterio.jastine.navigation.Target;

/** gr.nat's name of a workflow target (mode 1: page {@code index} of form {@code code}). */
public class PageRequest extends Target {

	public PageRequest(int mode, String code, int index) {
		super(mode, code, index);
	}
}
