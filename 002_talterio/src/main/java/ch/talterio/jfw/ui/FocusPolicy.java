package ch.talterio.jfw.ui;

import java.awt.Component;

import javax.swing.LayoutFocusTraversalPolicy;

/**
 * Focus order of a dialog in layout order; subclasses choose the components that take part
 * ({@link #accept(Component)}) and the first one.
 */
public class FocusPolicy extends LayoutFocusTraversalPolicy {
	private static final long serialVersionUID = 1L;

	@Override
	protected boolean accept(Component component) {
		// Same as the layout policy; override it to leave components out of the focus order.
		return super.accept(component);
	}
}
