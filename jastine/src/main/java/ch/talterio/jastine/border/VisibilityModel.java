package ch.talterio.jastine.border;

import java.awt.Component;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

/**
 * Focus and hover state of one form field, shared by its editor and its marker buttons: the
 * field is active while one of its components has the focus, and shown while it is active,
 * hovered or locked. Listeners hear every change.
 */
public class VisibilityModel {

	/** Hears the changes of a model; implement what is needed. */
	public interface VisibilityListener {
		default void activationChanged(VisibilityModel model) {
		}

		default void appearanceChanged(VisibilityModel model) {
		}

		default void focusChanged(VisibilityModel model) {
		}

		default void hoverChanged(VisibilityModel model) {
		}

		default void onShow(VisibilityModel model) {
		}

		default void onHide(VisibilityModel model) {
		}
	}

	private final List<VisibilityListener> listeners = new ArrayList<VisibilityListener>();
	private final List<Component> components = new ArrayList<Component>();
	private boolean active;
	private boolean hovered;
	private boolean locked;
	/**
	 * Updated on every focus event, even when activation does not change.
	 */
	private FocusEvent focusEvent;

	private final FocusListener focusListener = new FocusListener() {
		public void focusGained(FocusEvent e) {
			setActive(true, e);
		}

		public void focusLost(FocusEvent e) {
			// Focus moving between two components of the same field keeps it active.
			if (e.getOppositeComponent() == null || !components.contains(e.getOppositeComponent()))
				setActive(false, e);
		}
	};

	private final MouseAdapter mouseListener = new MouseAdapter() {
		@Override
		public void mouseEntered(MouseEvent e) {
			setHovered(true);
		}

		@Override
		public void mouseExited(MouseEvent e) {
			setHovered(false);
		}
	};

	public void addComponent(Component c) {
		// Null and already added components are ignored, so the listeners are attached only once
		// per component.
		if (c == null || components.contains(c)) return;
		components.add(c);
		c.addFocusListener(focusListener);
		c.addMouseListener(mouseListener);
	}

	public void removeComponent(Component c) {
		// Listeners are detached only from components this model had added.
		if (c == null || !components.remove(c)) return;
		c.removeFocusListener(focusListener);
		c.removeMouseListener(mouseListener);
	}

	/**
	 * The bind and unbind overloads, like add/removeVisibilityListener, are aliases of the add and
	 * remove methods.
	 */
	public void bind(Component c) {
		addComponent(c);
	}

	public void unbind(Component c) {
		removeComponent(c);
	}

	public void addListener(VisibilityListener l) {
		// Null and duplicate listeners are ignored, so each listener hears a change only once.
		if (l != null && !listeners.contains(l)) listeners.add(l);
	}

	public void removeListener(VisibilityListener l) {
		listeners.remove(l);
	}

	public void bind(VisibilityListener l) {
		addListener(l);
	}

	public void unbind(VisibilityListener l) {
		removeListener(l);
	}

	public void addVisibilityListener(VisibilityListener l) {
		addListener(l);
	}

	public void removeVisibilityListener(VisibilityListener l) {
		removeListener(l);
	}

	private void setActive(boolean active, FocusEvent e) {
		// The event is stored before the equality check, so getFocusEvent returns the latest focus
		// event even if activation stayed the same.
		focusEvent = e;
		if (this.active == active) return;
		// Taken before the change so that fireShown can tell whether the shown state flipped.
		boolean wasShown = isShown();
		this.active = active;
		// Iterates over a copy so a listener may add or remove listeners while being notified.
		for (VisibilityListener l : new ArrayList<VisibilityListener>(listeners)) {
			l.activationChanged(this);
			l.focusChanged(this);
		}
		fireShown(wasShown);
	}

	private void setHovered(boolean hovered) {
		if (this.hovered == hovered) return;
		boolean wasShown = isShown();
		this.hovered = hovered;
		for (VisibilityListener l : new ArrayList<VisibilityListener>(listeners)) {
			l.hoverChanged(this);
			l.appearanceChanged(this);
		}
		fireShown(wasShown);
	}

	/** A locked field keeps its buttons shown without focus or mouse. */
	public void setLocked(boolean locked) {
		// There is no early return here. fireShown still fires only on a real flip: locking an
		// active field keeps it shown and fires nothing.
		boolean wasShown = isShown();
		this.locked = locked;
		fireShown(wasShown);
	}

	private void fireShown(boolean wasShown) {
		boolean shown = isShown();
		// onShow and onHide fire only on a transition, never twice in a row for the same state.
		if (shown == wasShown) return;
		for (VisibilityListener l : new ArrayList<VisibilityListener>(listeners)) {
			if (shown) l.onShow(this);
			else l.onHide(this);
		}
	}

	public boolean isActive() {
		return active;
	}

	/**
	 * Same as isActive: the field has the focus when one of its components has it.
	 */
	public boolean hasFocus() {
		return active;
	}

	public boolean isHovered() {
		return hovered;
	}

	public boolean isShown() {
		return active || hovered || locked;
	}

	public boolean isLocked() {
		return locked;
	}

	/** The focus event of the last activation change. */
	public FocusEvent getFocusEvent() {
		return focusEvent;
	}
}
