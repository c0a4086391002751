/*
 * Transparent overlay laid above the PDF preview that holds four navigation buttons and turns
 * mouse input into preview movement. The wheel zooms the preview when Ctrl is held and scrolls it
 * otherwise, while press, drag and release pan the page through scrollBy, with the press and
 * motion listeners sharing dragOrigin. Each button starts hidden, is shown when the mouse enters
 * the overlay or the button, and is hidden when the mouse leaves the overlay. On every repaint a
 * button asks its action, if that action is an EnablementCheck, whether it should be enabled. The
 * constructor needs the preview panel and all four actions, and it switches drag on as its last
 * step.
 */
package ch.talterio.jastine.attachments.preview;

import ch.talterio.jfw.Destructible;
import ch.talterio.jfw.gui.ContainerPanel;
import ch.talterio.jfw.swing.EditorHolder;
import ch.talterio.jfw.gui.JfwButton;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionAdapter;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;

import javax.swing.Action;
import javax.swing.BorderFactory;

@SuppressWarnings("serial")
public class PreviewNavigationPanel extends ContainerPanel implements Destructible {

	//
	// Attributes --------------------------------------------------------------------------------------------------
	//


	private PdfPreviewPanel previewPanel;
	/**
	 * Built lazily by the matching getters from the action with the same prefix, and never
	 * replaced afterwards.
	 */
	private JfwButton prevPageButton;
	private JfwButton nextPageButton;
	private JfwButton prevAttachmentButton;
	private JfwButton nextAttachmentButton;
	private EditorHolder prevPageAction;
	private EditorHolder nextPageAction;
	private EditorHolder prevAttachmentAction;
	private EditorHolder nextAttachmentAction;
	/**
	 * Created once and cached, so the removal calls in setDragEnabled and destruct get the very
	 * instance that was added.
	 */
	private MouseListener pressListener = null;
	private MouseMotionListener motionListener = null;
	/**
	 * Starts false so that the constructor's setDragEnabled(true) sees a change and registers the
	 * listeners.
	 */
	private boolean dragEnabled = false;
	/**
	 * Null when no drag is in progress; set on press, moved forward on each drag event and cleared
	 * on release.
	 */
	private Point dragOrigin = null;

	
	
	public PreviewNavigationPanel(PdfPreviewPanel previewPanel, EditorHolder prevPageAction, EditorHolder nextPageAction, EditorHolder prevAttachmentAction, EditorHolder nextAttachmentAction) {
		// Every action is needed because each one backs a navigation button.
		if (prevPageAction == null || nextPageAction == null || prevAttachmentAction == null || nextAttachmentAction == null) {
			throw new IllegalArgumentException("All actions must not be null");
		}
		if (previewPanel == null) {
			throw new IllegalArgumentException("Preview panel must not be null");
		}
		this.previewPanel = previewPanel;
		this.prevPageAction = prevPageAction;
		this.nextPageAction = nextPageAction;
		this.prevAttachmentAction = prevAttachmentAction;
		this.nextAttachmentAction = nextAttachmentAction;
		// Attachment buttons span the top and bottom rows of the grid; page buttons span rows 2 to
		// 8 at the left and right edges.
		setLayout(new GridBagLayout());
		setOpaque(false);
		// GridBagLayout keeps its own copy of the constraints on each add, so one object is
		// reused; fields not reset, such as weightx = 1, carry over to every later button.
		GridBagConstraints c = new GridBagConstraints();
		c.weightx = 1;
		c.weighty = 0.5;
		c.gridx = 1;
		c.gridy = 1;
		c.gridheight = 1;
		c.gridwidth = 9;
		c.anchor = GridBagConstraints.NORTH;
		c.fill = GridBagConstraints.HORIZONTAL;
		add(getPrevAttachmentButton(), c);
		c.gridx = 1;
		c.gridy = 9;
		c.gridheight = 1;
		c.gridwidth = 9;
		c.anchor = GridBagConstraints.SOUTH;
		c.fill = GridBagConstraints.HORIZONTAL;
		add(getNextAttachmentButton(), c);
		
		// The page buttons' rows weigh 1 against 0.5 for the attachment rows, so extra height goes
		// mainly to the side buttons.
		c.weighty = 1;
		c.gridx = 1;
		c.gridy = 2;
		c.gridheight = 7;
		c.gridwidth = 1;
		c.anchor = GridBagConstraints.WEST;
		c.fill = GridBagConstraints.VERTICAL;
		add(getPrevPageButton(), c);
		c.gridx = 9;
		c.gridy = 2;
		c.gridheight = 7;
		c.gridwidth = 1;
		c.anchor = GridBagConstraints.EAST;
		c.fill = GridBagConstraints.VERTICAL;
		add(getNextPageButton(), c);

		addMouseWheelListener(new MouseWheelListener() {
			public void mouseWheelMoved(MouseWheelEvent e) { 
				// Null or already consumed events are ignored, so another handler that consumed
				// the event wins.
				if (e == null || e.isConsumed()) return;
				// A wheel turn with Ctrl held zooms; a plain wheel turn scrolls vertically.
				if (e.isControlDown()) {
					// The precise rotation keeps fractional steps from smooth-scrolling devices;
					// for example, a half notch passes 0.5 instead of being rounded.
					PreviewNavigationPanel.this.previewPanel.zoom(e.getPreciseWheelRotation());
				} else {
					PreviewNavigationPanel.this.previewPanel.scrollVertically(e.getPreciseWheelRotation());
				}
			}
		});

		// Must stay last so the drag listeners are added only once the buttons are in place.
		setDragEnabled(true);
	}
	
	
	//
	// Accessors ---------------------------------------------------------------------------------------------------
	//

	public void setDragEnabled(boolean dragEnabled) {
		// Listeners are added or removed only when the state changes, so repeated calls never
		// register them twice.
		if (this.dragEnabled != dragEnabled) {
			if (dragEnabled) {
			 	addMouseListener(getPressListener());
				addMouseMotionListener(getMotionListener());
			} else {
				// The getters hand back the cached instances, so exactly the listeners added
				// earlier are removed.
				if (getMouseListeners() != null && getMouseListeners().length > 0) {
					removeMouseListener(getPressListener()); 
				}
				if (getMouseMotionListeners() != null && getMouseMotionListeners().length > 0) {
					removeMouseMotionListener(getMotionListener());
				}
			}
		}
		// Stored in every case; the listeners also read this flag, so events are ignored while
		// drag is off.
		this.dragEnabled = dragEnabled;
	}
	
	
	
	protected MouseListener getPressListener() {
		if (pressListener == null) {
			pressListener = new MouseAdapter() {
				// Kept per listener instance; release falls back to the default cursor when
				// nothing was saved.
				Cursor savedCursor = null;
				@Override
				public void mousePressed(MouseEvent e) {
					// Dragging starts only when the preview shows an image; the previous cursor is
					// kept so it can be restored on release.
					if (PreviewNavigationPanel.this.dragEnabled && PreviewNavigationPanel.this.previewPanel.hasImage()) {
						PreviewNavigationPanel.this.dragOrigin = e.getPoint();
						savedCursor = getCursor();
						setCursor(Cursor.getPredefinedCursor(Cursor.MOVE_CURSOR));
					}
				}
				@Override
				public void mouseReleased(MouseEvent e) {
					if (PreviewNavigationPanel.this.dragEnabled && PreviewNavigationPanel.this.previewPanel.hasImage()) {
						setCursor(savedCursor != null ? savedCursor : Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
						savedCursor = null;
						PreviewNavigationPanel.this.dragOrigin = null;
					}
				}
			};
		}
		return pressListener;
	}
	
	
	protected MouseMotionListener getMotionListener() {
		if (motionListener == null) {
			motionListener = new MouseMotionAdapter() {
				@Override
				public void mouseDragged(MouseEvent e) {
					if (PreviewNavigationPanel.this.dragEnabled && PreviewNavigationPanel.this.previewPanel.hasImage() && PreviewNavigationPanel.this.dragOrigin != null) {
						// The deltas are origin minus current position, so dragging down scrolls
						// up, as if pulling the page; the origin then moves forward so each event
						// applies only the new movement.
						int deltaY = dragOrigin.y - e.getPoint().y;
						int deltaX = dragOrigin.x - e.getPoint().x;
						// Example: origin (100, 200) and pointer (110, 230) give deltaX -10 and
						// deltaY -30; the next event measures from (110, 230).
						PreviewNavigationPanel.this.dragOrigin = e.getPoint();
						// The vertical delta is passed first and the horizontal delta second.
						PreviewNavigationPanel.this.previewPanel.scrollBy(deltaY, deltaX);
					}
				}
			};
		}
		return motionListener;
	}
	
	
	//
	// Destructor --------------------------------------------------------------------------------------------------
	//
	
	@Override
	protected void finalize() throws Throwable {
		// Listeners are detached before the superclass finalizer runs.
		destruct();
		super.finalize();
	}

	/**
	 * Detaches the drag listeners; the lazy getters create them again if they do not exist yet.
	 */
	@Override
	public void destruct() {
		removeMouseListener(getPressListener());
		removeMouseMotionListener(getMotionListener());
	}
	
	
	//
	// Navigation Buttons ------------------------------------------------------------------------------------------
	//
	
	public JfwButton getPrevPageButton() {
		if (prevPageButton == null) {
			// Called from the constructor, so all four buttons exist once construction finishes.
			prevPageButton = new NavigationButton(prevPageAction); 
		}
		return prevPageButton;
	}

	public JfwButton getNextPageButton() {
		if (nextPageButton == null) {
			nextPageButton = new NavigationButton(nextPageAction); 
		}
		return nextPageButton;
	}

	public JfwButton getPrevAttachmentButton() {
		if (prevAttachmentButton == null) {
			prevAttachmentButton = new NavigationButton(prevAttachmentAction); 
		}
		return prevAttachmentButton;
	}

	public JfwButton getNextAttachmentButton() {
		if (nextAttachmentButton == null) {
			nextAttachmentButton = new NavigationButton(nextAttachmentAction); 
		}
		return nextAttachmentButton;
	}

	
	@SuppressWarnings("serial")
	class NavigationButton extends JfwButton {

		private MouseAdapter hoverListener;

		public NavigationButton(Action action) {
			super(action);

			hoverListener = new MouseAdapter() {
				@Override
				public void mouseEntered(MouseEvent e) {
					// Repainting first runs the enablement check in repaint, so the button shows
					// its current enabled state as it appears.
					NavigationButton.this.repaint();
					PreviewNavigationPanel.this.repaint();
					NavigationButton.this.setVisible(true);
				}
				@Override
				public void mouseExited(MouseEvent e) {
					// Leaving the button itself keeps it visible; only leaving the overlay hides
					// it.
					if(e.getSource().equals(NavigationButton.this)) 
						return;
					NavigationButton.this.setVisible(false); 
					PreviewNavigationPanel.this.repaint();
				}
			};
			setBorder(BorderFactory.createEmptyBorder());
			// A translucent white background that is not filled as a content area.
			setBackground(new Color(1f, 1f, 1f, 0.65f));
			setContentAreaFilled(false);
			// With the action text hidden and the text cleared, the button shows only its action's
			// icon.
			setHideActionText(true);
			setLocalizedText("");
			// Hidden until the hover listener shows it.
			setVisible(false);
			// One listener instance is registered on both the overlay and the button; mouseExited
			// tells the two apart by the event source.
			PreviewNavigationPanel.this.addMouseListener(hoverListener);
			this.addMouseListener(hoverListener);
		}

		@Override
		protected void finalize() throws Throwable {
			// Removes the listener from both components it was added to in the constructor.
			PreviewNavigationPanel.this.removeMouseListener(hoverListener);
			this.removeMouseListener(hoverListener);
			super.finalize();
		}



		@Override
		public void repaint() {
			// Actions that are not EnablementCheck keep whatever enabled state they already have.
			if (getAction() != null && getAction() instanceof JstAttachmentsFrame.EnablementCheck) {
				boolean enabled = ((JstAttachmentsFrame.EnablementCheck) getAction()).shouldBeEnabled();
				getAction().setEnabled(enabled);
			}
			super.repaint();
		}

	}

}
