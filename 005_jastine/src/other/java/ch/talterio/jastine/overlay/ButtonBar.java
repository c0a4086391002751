package ch.talterio.jastine.overlay;

import ch.talterio.jastine.ui.field.BoundField;

import java.awt.Dimension;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JPanel;

/**
 * Holds a bunch of image buttons together in a hot little package.
 */
public class ButtonBar extends JPanel {
	/** tracks the visibility of the group. */
	private VisibilityModel model = null;

	/** all the buttons. */
	private final List children = new ArrayList();

	/** prepare the control to do its thing. */
	public ButtonBar() {
		// With a null layout, addChild alone places nothing; layoutChildren must run to give each
		// button bounds.
		this.setOpaque(false);
		this.setLayout(null);

		// don't allow focus for any of this stuff
		this.setFocusable(false);
		this.setRequestFocusEnabled(false);

		// with no extra padding
		this.setBorder(null);

		// and don't draw anything, by default
		this.setVisible(false);
	}

	/**
	 * We never want to be opaque.
	 * @return (innocent voice) what's opacity?
	 */
	public boolean isOpaque() {
		return false;
	}

	/**
	 * We never want to be opaque.
	 * @param crap (innocent voice) what's my point?
	 */
	public void setOpaque(boolean crap) {
		// Any argument is ignored so the bar stays transparent over the form, even if a
		// look-and-feel calls this.
		super.setOpaque(false);
	}

	/**
	 * Scale all of the children.
	 * @param scale what to scale with.
	 */
	private void scaleChildren(double scale) {
		for (int i = children.size() - 1; i >= 0; --i) {
			// scale each child
			((ImageButton) children.get(i)).setScale(scale);
		}
	}

	/** follows the visibility of the model. */
	private VisibilityModel.VisibilityListener visibilityListener = new VisibilityModel.VisibilityListener() {
		@Override
		public void onVisibleChanged(VisibilityModel m) {
			// Either flag shows the bar, so a forced-visible model keeps it on screen while
			// isVisible is false.
			setVisible(m.isVisible() || m.isForcedVisible());
		}

		@Override
		public void onModelChanged(VisibilityModel m) {
			setVisible(m.isVisible() || m.isForcedVisible());
		}
	};

	/**
	 * Swaps the shared visibility model. The old model is dropped before the new one is joined so
	 * the bar never listens to two at once; the same model again does nothing. Children follow, so
	 * each button's visibility keeps up with the bar's.
	 */
	public void setModel(VisibilityModel model) {
		if (this.model != model) {
			// unsubscribe from the old model
			if (null != this.model) {
				this.model.removeComponent(this);
				this.model.removeListener(visibilityListener);
			}

			this.model = model;

			if (null != this.model) {
				// subscribe to the new one
				this.model.addComponent(this);
				this.model.addListener(visibilityListener);
			}

			// update the children, too
			for (int i = children.size() - 1; i >= 0; --i) {
				((ImageButton) children.get(i)).setModel(this.model);
			}
		}
	}

	/**
	 * Null and duplicate buttons are ignored. The button takes the current model at once, which
	 * may be null before the first layout.
	 */
	public void addChild(ImageButton child) {
		if (null != child && !children.contains(child)) {
			// add the button
			children.add(child);

			// let the button know what's up
			child.setModel(this.model);
		}
	}

	/**
	 * Children are walked from last to first, so the last added button sits leftmost. Example:
	 * widths 16 and 20 give a bar 36 wide, with the later button at x 0 and the first at x 20. The
	 * shift by one halves the height gap so the bar is centred on the field.
	 */
	public void layoutChildren(BoundField bounds) {
		// track all the stuff
		int width, height;
		int x = 0;
		Dimension d;

		// use the field's visibility model
		this.setModel(bounds.getVisibilityModel());

		// compute the full extents of our children
		width = 0;
		height = 0;
		for (int i = children.size() - 1; i >= 0; --i) {
			// gather the preferred sizes for the image button
			d = ((ImageButton) children.get(i)).getPreferredSize();

			// sum up the widths, obviously
			width += d.width;

			// track the maximum height
			if (d.height > height)
				height = d.height;
		}

		// lay out the group immediately to the right of the widget, vertically centered
		this.setBounds(
				bounds.getX() + bounds.getWidth(),
				bounds.getY() + ((bounds.getHeight() - height) >> 1),
				width,
				height);

		// remove any existing children
		this.removeAll();

		// lay out the child buttons
		for (int i = children.size() - 1; i >= 0; --i) {
			// just plop this guy right down
			ImageButton button = ((ImageButton) children.get(i));
			// removeAll first keeps a repeat layout from adding a button twice.
			this.add(button);

			d = button.getPreferredSize();

			// use fixed positioning, vertically centered
			button.setBounds(
					x, (height - d.height) >> 1,
					d.width, d.height);

			x += d.width;
		}
	}

}
