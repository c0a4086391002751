/*
 * Abstract Swing page that hosts form items, keeps them in index order, and sizes them by a zoom
 * factor that can follow an enclosing scroll pane. The constructor sets the binding, a focus
 * policy and traversal keys, and installs a hierarchy listener. While the zoom mode is nonzero, a
 * resize listener on the ancestor scroll pane computes a fitting factor for applyZoom, which
 * derives the font and relayouts Placeable children. focusDefault activates the page and
 * deactivate commits item changes and clears the shared states. initGroups registers the page as a
 * key dispatcher, and destruct removes it.
 */
package ch.talterio.jastine.gui;

import ch.talterio.jastine.TaxManager;
import ch.talterio.jastine.border.RowFocusHelper;
import ch.talterio.jastine.border.TableSelectionActions;
import ch.talterio.jastine.form.item.Captioned;
import ch.talterio.jastine.form.item.FormField;
import ch.talterio.jastine.form.item.FormItem;
import ch.talterio.jastine.form.item.FormTextField;
import ch.talterio.jastine.form.item.Placeable;
import ch.talterio.jastine.form.item.LinkedScrollBar;
import ch.talterio.jastine.gui.form.item.OverlayItem;
import ch.talterio.jastine.state.ClipboardState;
import ch.talterio.jastine.state.CursorState;
import ch.talterio.jastine.state.FocusState;
import ch.talterio.jastine.state.SelectionState;
import ch.talterio.jastine.state.UndoState;
import ch.talterio.jastine.mask.MaskPanel;
import ch.talterio.jastine.model.ColumnFormat;
import ch.talterio.jastine.model.CellValue;
import ch.talterio.jastine.model.ComponentBuilder;
import ch.talterio.jastine.model.ItemModel;
import ch.talterio.jastine.model.ModelElement;
import ch.talterio.jastine.model.FormInstance;
import ch.talterio.jastine.model.Row;
import ch.talterio.jfw.Configuration;
import ch.talterio.jfw.Destructible;
import ch.talterio.jfw.service.ServiceLocator;
import ch.talterio.jfw.style.Style;

import java.awt.AWTKeyStroke;
import java.awt.Component;
import java.awt.FocusTraversalPolicy;
import java.awt.Font;
import java.awt.KeyEventDispatcher;
import java.awt.KeyboardFocusManager;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.HierarchyEvent;
import java.awt.event.HierarchyListener;
import java.awt.event.KeyEvent;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.ButtonGroup;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.apache.log4j.Logger;

/**
 * Acts as a global KeyEventDispatcher once initGroups has run, so it sees key events from the
 * whole window and not only from its own children.
 */
public abstract class VisualFormPage extends DocumentPane implements ChangeNotifier, KeyEventDispatcher
{
	// Log4j-Logger.
	static final Logger log = Logger.getLogger("jastine.gui.JstAbstractVisualFormPage");

	/**
	 * Set by applyZoom from the tax model font scaled by the zoom factor, and returned by the
	 * getFont override below; it stays null until a zoom is applied or setFont is called.
	 */
	private Font font;

	// The current zoom mode: 0 fixed, 1 fit to width, 2 fit to height, 3 fit to page
	private int zoomMode = 0;
	// The zoom factor, also used to scale the font.
	private double zoomFactor = Configuration.getInstance().getDouble("factor.zoom.formular");

	// The model element of this page.
	private ModelElement pageModel;
	// Used to access to global form context.
	private FormInstance form;
	// The binding of the form instance.
	private ColumnFormat binding = null;
	// the id of this form in the formInstance
	private int formId = 1;
	// The focus policy of this page.
	protected JstFocusTraversalPolicy focusPolicy;

	// Is the page active?
	private boolean active = false;
	// Shows if the form is enabled/disabled
	private boolean enabled = true;
	// is the form editable?
	private boolean editable = false;
	// is the form locked?
	private boolean locked = false;
	// The scroll pane this page is shown in, used to fit the zoom.
	private JScrollPane scrollPane;
	private boolean layoutPending = false;
	private double dpiScale = 0d;
	private double ratio = 0d;
	private int tabIndex = -1;
	private String title;
	/**
	 * Attaches the page to its enclosing scroll pane when the hierarchy changes.
	 */
	private final HierarchyListener hierarchyListener = new HierarchyListener()
	{
		// Runs on every hierarchy change, so moving the page into another scroll pane moves the
		// resize listener with it; in fixed mode 0 the page is detached from any pane.
		public void hierarchyChanged(HierarchyEvent e)
		{
			if (0 != zoomMode)
				setScrollPane((JScrollPane)SwingUtilities.getAncestorOfClass(javax.swing.JScrollPane.class, VisualFormPage.this));
			else
				setScrollPane((JScrollPane)null);
		}
	};

	/**
	 * registered to scroll pane to provide setting of zoom when size changes.
	 */
	private final ComponentListener scrollListener = new ComponentAdapter()
	{
		/** The scroll bar width that is used if not set. */
		private static final int DEFAULT_SCROLLBAR_SIZE = 16;

		/** A small margin between the viewport and the zoomed view. */
		private static final int MARGIN = 16;

		// Also called directly with a null event by setScrollPane, so the event is never read;
		// mode 0 does nothing. Mode 3 takes the smaller of the two factors so the whole page fits:
		// with fitWidth 1.96 and fitHeight 1.2 the zoom becomes 1.2.
		@Override
		public void componentResized(ComponentEvent e)
		{
			if ( 1 == zoomMode )
				applyZoom(this.fitWidth());
			else if ( 2 == zoomMode )
				applyZoom(this.fitHeight());
			else if ( 3 == zoomMode ) {
				double width = this.fitWidth();
				double height = this.fitHeight();

				applyZoom((width > height) ? height : width);
			}
		}

		// Gives the scale at which the page width fills the viewport, after a margin and, where
		// the vertical bar shows, its width. Example: pane 816x616 and page 400x500 give view
		// 800x600; as needed, 800/400*500 = 1000 > 600, so a bar is expected, the width drops to
		// 784 and the factor is 1.96.
		private double fitWidth()
		{
			// Falls back to a fixed width when the pane has no vertical scroll bar object.
			int scrollBarPixel =
					null == scrollPane.getVerticalScrollBar()
							? DEFAULT_SCROLLBAR_SIZE
							: scrollPane.getVerticalScrollBar().getPreferredSize().width;
			double pageWidth = getPageWidth();
			double pageHeight = getPageHeight();
			double viewWidth = scrollPane.getWidth() - MARGIN;
			double viewHeight = scrollPane.getHeight() - MARGIN;
			int scrollBarPolicy = scrollPane.getVerticalScrollBarPolicy();

			if ( ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS == scrollBarPolicy )
				viewWidth -= scrollBarPixel;
			else if ( ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED == scrollBarPolicy )
				if ( (viewWidth / pageWidth) * pageHeight > viewHeight )
					viewWidth -= scrollBarPixel;

			return viewWidth / pageWidth;
		}

		// Mirror of fitWidth for height: it subtracts the horizontal bar height when the bar is
		// always shown, or when scaling to the height would make the page wider than the view.
		private double fitHeight()
		{
			int scrollBarPixel =
					null == scrollPane.getHorizontalScrollBar()
							? DEFAULT_SCROLLBAR_SIZE
							: scrollPane.getHorizontalScrollBar().getPreferredSize().height;
			double pageWidth = getPageWidth();
			double pageHeight = getPageHeight();
			double viewWidth = scrollPane.getWidth() - MARGIN;
			double viewHeight = scrollPane.getHeight() - MARGIN;
			int scrollBarPolicy = scrollPane.getHorizontalScrollBarPolicy();

			if ( ScrollPaneConstants.HORIZONTAL_SCROLLBAR_ALWAYS == scrollBarPolicy )
				viewHeight -= scrollBarPixel;
			else if ( ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED == scrollBarPolicy )
				if ( (viewHeight / pageHeight) * pageWidth > viewWidth )
					viewHeight -= scrollBarPixel;

			return viewHeight / pageHeight;
		}
	};

	/**
	 * Creates a page of the given form instance.
	 *
	 * @param form   forminstance in which the formpage is used
	 * @param formId index of this page in the forminstance
	 */
	public VisualFormPage(final FormInstance form, final Integer formId)
	{
		super();
		this.form = form;
		// formId must be non-null, since it is unboxed here.
		this.formId = formId.intValue();
		setBinding((null != form) ? form.getBinding() : null);
		// Makes the page a focus cycle root, so Tab traversal wraps inside the page and does not
		// leave it.
		setFocusCycleRoot(true);

		focusPolicy = this.createFocusPolicy();
		setFocusTraversalPolicy(focusPolicy);

		// Replaces the default forward keys: Tab, Ctrl+Tab and Enter all move to the next field,
		// so Enter no longer reaches the focused component as a plain key.
		Set<AWTKeyStroke> forwardKeys = new HashSet<AWTKeyStroke>();
		forwardKeys.add(AWTKeyStroke.getAWTKeyStroke(KeyEvent.VK_TAB, 0));
		forwardKeys.add(AWTKeyStroke.getAWTKeyStroke(KeyEvent.VK_TAB, KeyEvent.CTRL_DOWN_MASK));
		forwardKeys.add(AWTKeyStroke.getAWTKeyStroke(KeyEvent.VK_ENTER, 0));
		setFocusTraversalKeys(KeyboardFocusManager.FORWARD_TRAVERSAL_KEYS, forwardKeys);

		// Shift+Tab and Ctrl+Shift+Tab move backward.
		Set<AWTKeyStroke> backwardKeys = new HashSet<AWTKeyStroke>();
		backwardKeys.add(AWTKeyStroke.getAWTKeyStroke(KeyEvent.VK_TAB, KeyEvent.SHIFT_DOWN_MASK));
		backwardKeys.add(AWTKeyStroke.getAWTKeyStroke(KeyEvent.VK_TAB, KeyEvent.SHIFT_DOWN_MASK | KeyEvent.CTRL_DOWN_MASK));
		setFocusTraversalKeys(KeyboardFocusManager.BACKWARD_TRAVERSAL_KEYS, backwardKeys);

		addHierarchyListener(this.hierarchyListener);
	}

	/**
	 * Hands every dispatched key event to the focus policy when it is a JstFocusTraversalPolicy.
	 * It always returns false, so the event still goes through normal dispatch afterwards.
	 */
	public boolean dispatchKeyEvent(final KeyEvent e)
	{
		FocusTraversalPolicy policy = getFocusTraversalPolicy();
		if (policy != null && policy instanceof JstFocusTraversalPolicy) {
			JstFocusTraversalPolicy jstPolicy = (JstFocusTraversalPolicy) policy;
			jstPolicy.dispatchKeyEvent(e);
		}
		return false;
	}

	/**
	 * Can be overridden by subclasses using a customized focus policy.
	 *
	 * @return Returns a new instance of a focus policy.
	 */
	protected JstFocusTraversalPolicy createFocusPolicy()
	{
		return new JstFocusTraversalPolicy();
	}

	public void onInit()
	{
	}

	/**
	 * On the first call while inactive, clears the content of every FormItem child and marks the
	 * page active; later calls only move the focus to the policy's default component.
	 */
	public void focusDefault()
	{
		if (false == this.isActive())
		{
			Iterator components = this.iterateComponents();
			while (components.hasNext())
			{
				FormItem item = (FormItem)components.next();
				item.clearContent();
			}
			this.active = true;
		}
		Component c = getFocusTraversalPolicy().getDefaultComponent(this);
		if (c != null) {
			if (!getFocusTraversalPolicy().getDefaultComponent(this).requestFocusInWindow())
			{
				VisualFormPage.log.warn("Forminstance: " + this.form + " Could not set Focus while calling requestFocusInWindow().");
			}
			// A FormTextField gets its field value set from its current text, a text area gets its
			// caret at the end, and any other text component gets its text selected so typing
			// replaces it.
			if (c instanceof javax.swing.text.JTextComponent)
			{
				if (c instanceof FormTextField)
				{
					((FormTextField) c).setFieldValue(((JTextComponent) c).getText());
				}
				if (c instanceof JTextArea)
				{
					JTextArea textarea = (JTextArea) c;
					textarea.setCaretPosition((textarea.getText()).length());
				}
				else
				{
					((JTextComponent) c).selectAll();
				}
			}
		} else {
			VisualFormPage.log.warn("Cannot set Focus. FocusTraversalPolicy has no Default Component.");
		}
	}

	/**
	 * Only acts while active, so repeated calls are harmless. Each FormItem commits its changes
	 * before the five shared states are reset to null and the page becomes inactive.
	 */
	public void deactivate()
	{
		if (this.isActive())
		{
			Iterator components = this.iterateComponents();
			while (components.hasNext())
			{
				FormItem item = (FormItem) components.next();
				item.applyChanges();
			}

			// Clear the shared states.
			ServiceLocator.get(SelectionState.class).set(null);
			ServiceLocator.get(CursorState.class).set(null);
			ServiceLocator.get(FocusState.class).set(null);
			ServiceLocator.get(UndoState.class).set(null);
			ServiceLocator.get(ClipboardState.class).set(null);

			this.active = false;
		}
	}

	public boolean isActive()
	{
		return this.active;
	}

	/**
	 * Only bold items are registered with the form.
	 */
	public void showComponent(FormItem component)
	{
		if (component.isBold())
		{
			this.registerComponent((Component) component);
		}
	}

	/**
	 * Passes the order and the model of the given item to the form instance.
	 *
	 * @param comp The related {@link FormItem}.
	 */
	public void registerComponent(Component comp)
	{
		// Does nothing while the page is inactive. On ordinary pages an item with a positive index
		// writes that index to the form under this page's id, then its page settings id if it has
		// one; on a MaskPanel the index is skipped and any item passes.
		if (this.isActive())
		{
			if (((comp instanceof FormItem) && (((FormItem) comp).getIndex() > 0)) || (this instanceof MaskPanel))
			{
				if (!(this instanceof MaskPanel))
				{
					this.getForm().setValue(this.getFormId(), ((FormItem) comp).getIndex());
				}
				if (((FormItem) comp).getPageSettings() != null)
				{
					this.getForm().setValue(this.getFormId(), ((FormItem) comp).getPageSettings().getId());
				}
			}
		}
	}

	public void setBinding(ColumnFormat binding)
	{
		this.binding = binding;
	}

	public ColumnFormat getBinding()
	{
		return this.binding;
	}

	public Component asComponent()
	{
		return this;
	}

	public FormInstance getForm()
	{
		return this.form;
	}

	public int getFormId()
	{
		return this.formId;
	}

	/**
	 * Buttons whose owners implement Captioned are grouped by caption text: each distinct non-null
	 * caption gets one ButtonGroup, so buttons sharing a caption become mutually exclusive. The
	 * owners must be AbstractButtons for the cast to succeed. Owners with a null caption stay
	 * ungrouped.
	 */
	public void initGroups()
	{
		//initialize buttongroups!
		Iterator items = this.iterateComponents();
		HashMap buttongroups = new HashMap();
		while (items.hasNext())
		{
			FormItem item = (FormItem) items.next();
			if (item.getOwner() instanceof Captioned)
			{
				Captioned button = (Captioned) item.getOwner();
				if (button.getCaption() != null)
				{
					Vector buttonvector = (Vector) buttongroups.get(button.getCaption());
					if (null == buttonvector)
					{
						buttonvector = new Vector();
					}
					buttonvector.addElement(button);
					buttongroups.put(button.getCaption(), buttonvector);
				}
			}
		}
		Iterator groups = buttongroups.values().iterator();
		while (groups.hasNext())
		{
			javax.swing.ButtonGroup g = new javax.swing.ButtonGroup();
			Vector buttons = (Vector) groups.next();
			for (int i = 0; i < buttons.size(); i++)
			{
				g.add((AbstractButton) (Captioned) buttons.elementAt(i));
			}
		}
		// Row navigation is set up after grouping, and the key dispatcher is registered last;
		// destruct is what removes it again.
		RowFocusHelper.setupRowNavigation(this);

		/**
		 * Add this as KeyEventDispatcher to the current KeyboardFocusManager
		 */
		KeyboardFocusManager.getCurrentKeyboardFocusManager().addKeyEventDispatcher(this);
	}

	/**
	 * Moves the resize listener from the old pane to the new one and runs the resize logic at
	 * once, so the fitted zoom applies without waiting for a resize.
	 */
	private void setScrollPane(JScrollPane pane)
	{
		if (null != this.scrollPane) {
			this.scrollPane.removeComponentListener(scrollListener);
		}
		this.scrollPane = pane;
		if (null != this.scrollPane) {
			this.scrollPane.addComponentListener(scrollListener);
			scrollListener.componentResized(null);
		}
	}

	/**
	 * Any nonzero mode looks up the nearest ancestor scroll pane; if there is none, the pane stays
	 * null and no fitting happens until the hierarchy listener finds one.
	 */
	public void setZoomMode(final int mode)
	{
		this.zoomMode = mode;
		if (0 != this.zoomMode)
			setScrollPane((JScrollPane) SwingUtilities.getAncestorOfClass(javax.swing.JScrollPane.class, this));
		else
			setScrollPane((JScrollPane) null);
	}

	public int getZoomMode()
	{
		return this.zoomMode;
	}

	/**
	 * A factor of zero or less switches to fit-to-width mode 1; a positive factor fixes mode 0 and
	 * applies it, e.g. setZoom(1.5) gives mode 0 at 1.5.
	 */
	public void setZoom(double factor)
	{
		if (factor <= 0)
			this.setZoomMode(1);
		else {
			this.setZoomMode(0);
			applyZoom(factor);
		}
	}

	/**
	 * Returns early when the factor equals the current zoom of the base pane, which avoids a
	 * relayout on every resize event that does not change the factor.
	 */
	private void applyZoom(double factor)
	{
		if ( factor == this.getZoom() ) return;

		super.setZoom(factor);
		this.setZoomFactor(factor);
		Font font = TaxManager.getInstance().getTaxModelData().getFont();
		// The font size is scaled by the factor: a 10-point base font at 1.5 becomes 15.0.
		this.font = font.deriveFont(((float) font.getSize()) * (float) this.getZoomFactor());
		refreshChildren();
		this.repaint();
	}

	/**
	 * Only direct children that implement Placeable are relaid out.
	 */
	public void refreshChildren()
	{
		Component[] children = this.getComponents();
		for (int i = 0; i < children.length; i++)
		{
			if (children[i] instanceof Placeable)
			{
				((Placeable) children[i]).relayout();
			}
		}
	}

	/**
	 * The order matters: the dispatcher and the scroll listener are detached first, and deactivate
	 * runs while the children still exist so their changes are committed before they are
	 * destructed and removed.
	 */
	public void destruct()
	{
		/**
		 * Will be removed from the current KeyboardFocusManager
		 */
		KeyboardFocusManager.getCurrentKeyboardFocusManager().removeKeyEventDispatcher(this);

		// Detach the page from its scroll pane.
		this.setScrollPane(null);
		// Deinitialize the page.
		this.deactivate();
		// Remove the associated focus policy.
		this.setFocusTraversalPolicy(null);
		// Destruct every associated component.
		Component[] components = this.getComponents();
		for (int i = 0; i < components.length; i++) {
			if (components[i] instanceof Destructible)
				((Destructible) components[i]).destruct();
		}
		// Remove all child components.
		this.removeAll();

		super.destruct();
	}

	public double getZoomFactor()
	{
		return this.zoomFactor;
	}

	/**
	 * Only applyZoom changes the factor; its initial value comes from the configuration.
	 */
	private void setZoomFactor(double factor)
	{
		this.zoomFactor = factor;
	}

	public ModelElement getPageModel()
	{
		return this.pageModel;
	}

	public void setPageModel(ModelElement pageModel1)
	{
		this.pageModel = pageModel1;
	}

	public Font getFont()
	{
		return font;
	}

	public void setFont(Font font)
	{
		this.font = font;
	}

	/**
	 * A FormItem whose isUnderline is false is destructed and not added, and null is returned.
	 * Fields owned by an OverlayItem go to the overlay layer and all other components go through
	 * addOrdered. The added component is returned.
	 */
	public Component add(Component comp)
	{
		if (comp instanceof FormItem && ((FormItem) comp).isUnderline() == false)
		{
			if (comp instanceof Destructible)
			{
				// the item is not added, so it is destructed
				((Destructible) comp).destruct();
			}
			return null;
		}
		ColumnFormat format = this.getBinding();
		if (format == null)
		{
			if (comp instanceof FormField && (((FormField) comp).getOwner() instanceof OverlayItem))
			{
				super.add(comp, OVERLAY_LAYER);
			}
			else
			{
				this.addOrdered(comp);
			}
		}
		else
		{
			// With a binding, an item whose page settings sit in a Row is added but hidden when
			// the format hides the key of that row's parent ComponentBuilder.
			ModelElement model = (comp instanceof FormItem) ? ((FormItem) comp).getPageSettings() : null;
			if (model != null)
			{
				ModelElement parent = model.getParent();
				if (parent != null && parent instanceof Row)
				{
					if (format.isHidden(((ComponentBuilder) parent.getParent()).getKey()))
					{
						comp.setVisible(false);
					}
				}
			}
			// fields owned by an OverlayItem go to the overlay layer here too
			if (comp instanceof FormField && (((FormField) comp).getOwner() instanceof OverlayItem))
			{
				super.add(comp, OVERLAY_LAYER);
			}
			else
			{
				this.addOrdered(comp);
			}
		}
		return comp;
	}

	/**
	 * Unless the tax model mode is 2, a FormField is placed so the fields stay in ascending index
	 * order. The scan runs backward, and the new field is inserted right after the last field
	 * whose index is less than or equal to its own, so equal indices keep their insertion order.
	 * Other components are appended.
	 */
	private void addOrdered(Component comp)
	{
		if (TaxManager.getInstance().getTaxModel().getMode() != 2 && comp instanceof FormField)
		{
			FormField mySelf = (FormField) comp;
			// index of the first FormField whose order is after this one
			int after = -1;
			// Example: fields with indices 1, 3, 5 at positions 0, 1, 2 and a new index 4;
			// position 2 has 5 > 4, so after is 2; position 1 has 3 <= 4, so the field is inserted
			// at position 2.
			for (int i = this.getComponentCount() - 1; i >= 0; i--)
			{
				Component c = this.getComponent(i);
				if (c instanceof FormField)
				{
					if (((FormField) c).getIndex() <= mySelf.getIndex())
					{
						// thats causes this new comp to be inserted at index i+1
						super.add(comp, CONTROL_LAYER, i + 1);
						return;
					}
					after = i;
				}
			}
			// Reached when every existing field has a greater index: after then holds the lowest
			// such position, and the new field goes before it. With no fields present, the
			// component is appended as usual.
			if (after > -1)
			{
				// insert before the first FormField whose order is after this one
				super.add(comp, CONTROL_LAYER, after);
				return;
			}
		}
		super.add(comp);
	}

	public void refreshAll()
	{
		FormItem item = null;
		Iterator iter = this.iterateComponents();
		while (iter.hasNext())
		{
			item = (FormItem) iter.next();
			item.refresh();
		}
	}

	/**
	 * Scroll bars linked to the group clamp their values first. The cell items of the group are
	 * collected and refreshed only after the whole scan, so every refresh sees the clamped scroll
	 * positions.
	 */
	public void clearForGroup(ComponentBuilder group)
	{
		FormItem item = null;
		Iterator iter = this.iterateComponents();
		Vector v = new Vector();

		while (iter.hasNext())
		{
			item = (FormItem)iter.next();

			if (item.getOwner() instanceof LinkedScrollBar)
			{
				LinkedScrollBar linkedScrollBar = (LinkedScrollBar) item.getOwner();
				if (linkedScrollBar.getTable() == group)
				{
					linkedScrollBar.clampValue();
				}
				continue;
			}
			if (item.getPageSettings() instanceof CellValue && item.getItemLayout() == group)
			{
				v.add(item);
			}
		}
		iter = v.iterator();
		while (iter.hasNext())
		{
			item = (FormItem)iter.next();
			item.refresh();
		}
	}

	/**
	 * Iterates all components.
	 *
	 * @return Returns all components.
	 */
	public Iterator iterateComponents()
	{
		// Yields every FormItem child, cell items included.
		return new ComponentIterator(true);
	}

	/**
	 * Iterates all models.
	 *
	 * @return Returns all models.
	 */
	public Iterator iterateModels()
	{
		// Yields the page settings of each FormItem child; items without page settings are
		// skipped.
		return new ModelIterator(false);
	}

	public Iterator iterateOtherComponents()
	{
		// Yields only the FormItem children whose page settings are not CellValue.
		return new ComponentIterator(false);
	}

	public Iterator iterateGroup(ComponentBuilder group)
	{
		// Yields only the cell items whose page settings have the given group as grandparent.
		return new ComponentIterator(group);
	}

	public Iterator iterateAllModels()
	{
		// Yields the grandparent ComponentBuilder of cell items, once per run of consecutive items
		// with the same group; a group that appears again after another group is yielded again.
		return new ModelIterator(true);
	}

	public void onChildAdded(final FormItem item)
	{
	}

	public void onChildRemoved(final FormItem item)
	{
	}

	public boolean isModified()
	{
		return this.editable;
	}

	public boolean isFormEnabled()
	{
		return this.enabled;
	}

	public void setEditable(boolean editable)
	{
		this.editable = editable;
	}

	public void setFormEnabled(final boolean enabled)
	{
		this.enabled = enabled;
	}

	public boolean isLocked()
	{
		return this.locked;
	}

	public void setLocked(final boolean locked)
	{
		this.locked = locked;
	}

	public void setDpiScale(double DpiScale)
	{
		this.dpiScale = DpiScale;

	}

	public double getDpiScale()
	{
		return this.dpiScale;
	}

	public void setRatio(double ratio)
	{
		this.ratio = ratio;
	}

	public double getRatio()
	{
		return this.ratio;
	}

	public void onLayout(boolean tabs, FormInstance cache, int x, int y, final int rightBot)
	{
		//empty function for usage of extending classes
	}

	public void onLayoutChanged(boolean tabs, FormInstance cache, int x, int y, int rightBot)
	{
		//empty function for usage of extending classes
	}

	public boolean isLayoutPending()
	{
		return layoutPending;
	}

	public void setLayoutPending(boolean layoutPending)
	{
		this.layoutPending = layoutPending;
	}

	public int getTabIndex()
	{
		return tabIndex;
	}

	public void setTabIndex(int tab)
	{
		this.tabIndex = tab;
	}

	public String getTitle()
	{
		return this.title;
	}

	public void setTitle(String title)
	{
		this.title = title;
	}

	public Style filterStyle(final Style style, final TableSelectionActions options)
	{
		return style;
	}

	/**
	 * Iterates over components that can be contained within a page.
	 */
	private class ComponentIterator implements Iterator
	{

		int index = 0;
		FormItem current = null;
		boolean includeBound = true;
		ComponentBuilder group = null;
		Component[] components = null;

		public ComponentIterator(boolean includeBound)
		{
			// Takes the child list when it is built, so components added or removed later are not
			// seen.
			this.components = VisualFormPage.this.getComponents();
			this.includeBound = includeBound;
		}

		public ComponentIterator(ComponentBuilder group)
		{
			this(true);
			this.group = group;
		}

		public void remove()
		{
		}

		/**
		 * Scans forward to the next matching child and caches it in current, so repeated calls do
		 * not skip elements; the scan advances index past each child it has looked at.
		 */
		public boolean hasNext()
		{
			// iterate over all child components and exclude all elements that are not components.
			while (current == null && index < this.components.length)
			{
				Component item = this.components[index];
				if (item instanceof FormItem)
				{
					current = (FormItem) item;
					if (includeBound)
					{
						// response an component only if it is a cell component in a special group.
						if (group != null)
						{
							// non cell component are filtered out!
							if (current.getPageSettings() instanceof CellValue)
							{
								// Matches only when the cell's page settings have the given group
								// as grandparent.
								if (current.getPageSettings().getParent().getParent() == group)
								{
									current = (FormItem) item;
								}
								else
								{
									current = null;
								}
							}
							else
							{
								current = null;
							}
						}
						else
						{
							current = (FormItem) item;
						}
					}
					else
					{
						// exclude all cell components
						if (current.getPageSettings() instanceof CellValue)
						{
							current = null;
						}
					}
				}
				index++;
			}
			if (current != null)
			{
				return true;
			}
			return false;
		}

		/**
		 * Returns null instead of throwing when nothing is left, and clears the cache so the next
		 * call scans on.
		 */
		public Object next()
		{
			if (this.hasNext())
			{
				FormItem response = current;
				this.current = null;
				return response;
			}
			return null;
		}
	}

	/**
	 * Iterates over all models.
	 */
	private class ModelIterator implements Iterator
	{

		ComponentIterator components = null;
		ItemModel current = null;
		boolean models = false;
		ComponentBuilder lastGroup = null;

		public ModelIterator(boolean models)
		{
			this.components = new ComponentIterator(true);
			this.models = models;
		}

		public void remove()
		{
		}

		/**
		 * Pulls page settings from a ComponentIterator over all items. With models set, a
		 * CellValue is kept only when its group differs from the last one yielded; everything else
		 * is dropped and the loop moves on.
		 */
		public boolean hasNext()
		{
			while (current == null && components.hasNext())
			{
				current = (((FormItem) components.next()).getPageSettings());
				if (models)
				{
					if (current instanceof CellValue && (ComponentBuilder) current.getParent().getParent() != lastGroup)
					{
						lastGroup = (ComponentBuilder) current.getParent().getParent();
					}
					else
					{
						current = null;
					}
				}
			}
			if (current != null)
			{
				return true;
			}
			return false;
		}

		/**
		 * In group mode it returns the cached cell's grandparent group instead of the cell.
		 */
		public Object next()
		{
			if (this.hasNext())
			{
				ModelElement response = null;
				if (models)
				{
					response = current.getParent().getParent();
				}
				else
				{
					response = current;
				}
				this.current = null;
				return response;
			}
			return null;
		}

	}

}
