package ch.talterio.jastine.form;

import ch.talterio.jastine.AppContext;
import ch.talterio.jastine.form.component.Canvas;
import ch.talterio.jastine.form.component.Captioned;
import ch.talterio.jastine.form.component.FieldComponent;
import ch.talterio.jastine.form.ui.controls.FormElement;
import ch.talterio.jastine.form.component.FormTextField;
import ch.talterio.jastine.form.ui.controls.ScalableComponent;
import ch.talterio.jastine.form.component.TableScrollBar;
import ch.talterio.jastine.form.ui.controls.focus.FocusHelper;
import ch.talterio.jastine.mask.MaskFormPage;
import ch.talterio.jastine.model.ChildElement;
import ch.talterio.jastine.model.DataElement;
import ch.talterio.jastine.model.DataTable;
import ch.talterio.jastine.model.ElementInstance;
import ch.talterio.jastine.model.FormFilter;
import ch.talterio.jastine.model.ModelLink;
import ch.talterio.jastine.model.ModelNode;
import ch.talterio.jfw.Configuration;
import ch.talterio.jfw.Destructible;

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
 * Base class for visual form pages. This class is responsible for adding the form
 * elements to the components hierarchy.
 */
public abstract class AbstractVisualFormPage
extends BaseFormPanel
implements FormPageHost, KeyEventDispatcher
{
	static final Logger logger = Logger.getLogger("jastine.gui.JstAbstractVisualFormPage");

	/**
	 * Font to render this page.
	 */
	private Font font;

	/**
	 * Zoom mode (0 = none, 1 = fit to width, 2 = fit to height, 3 = fit to both).
	 */
	private int zoomMode = 0;

	/**
	 * Zoom factor.
	 */
	private double zoomFactor = Configuration.getInstance().getDouble("factor.zoom.formular");

	/**
	 * Model node.
	 */
	private ModelNode model;

	/**
	 * The form context.
	 */
	private ElementInstance formContext;

	/**
	 * Filter this page.
	 */
	private FormFilter filter = null;

	/**
	 * The page number of this page.
	 */
	private int pageNumber = 1;

	/**
	 * FocusPolicy.
	 */
	protected FormFocusPolicy focusPolicy;

	/**
	 * Is page layouted and active ?
	 */
	private boolean active = false;

	/**
	 * Does the focus wrap ?
	 */
	private boolean focusWrap = true;

	/**
	 * Set if data on this form has been changed.
	 */
	private boolean dirty = false;

	/**
	 * This flag is set, if this page should be "frozen".
	 */
	private boolean locked = false;

	/**
	 * Reference to the scroll pane along with this form is installed.
	 */
	private JScrollPane scrollPane;

	/**
	 * Is this form currently being printed?
	 */
	private boolean printing = false;

	/**
	 * The zoom level of this form, used to scale user entered coordinates.
	 */
	private double scaleX = 0.0;
	private double scaleY = 0.0;

	public AbstractVisualFormPage(ElementInstance formContext, Integer pageNumber)
	{
		this.formContext = formContext;
		this.pageNumber = pageNumber;

		setModel(formContext != null ? formContext.getPath() : null);
		setFocusCycleRoot(true);

		// Set our FocusPolicy
		focusPolicy = createFocusPolicy();
		setFocusTraversalPolicy(focusPolicy);

		// Define custom key events for traversal
		Set<AWTKeyStroke> forwardKeys = new HashSet<AWTKeyStroke>();
		// Tab, Ctrl+Tab and Enter move forward; Shift+Tab and Ctrl+Shift+Tab move back.
		forwardKeys.add(AWTKeyStroke.getAWTKeyStroke(KeyEvent.VK_TAB, 0));
		forwardKeys.add(AWTKeyStroke.getAWTKeyStroke(KeyEvent.VK_TAB, KeyEvent.CTRL_DOWN_MASK));
		forwardKeys.add(AWTKeyStroke.getAWTKeyStroke(KeyEvent.VK_ENTER, 0));
		setFocusTraversalKeys(KeyboardFocusManager.FORWARD_TRAVERSAL_KEYS, forwardKeys);

		// Define custom key events for traversal
		Set<AWTKeyStroke> backwardKeys = new HashSet<AWTKeyStroke>();
		backwardKeys.add(AWTKeyStroke.getAWTKeyStroke(KeyEvent.VK_TAB, KeyEvent.SHIFT_DOWN_MASK));
		backwardKeys.add(AWTKeyStroke.getAWTKeyStroke(KeyEvent.VK_TAB, KeyEvent.CTRL_DOWN_MASK | KeyEvent.SHIFT_DOWN_MASK));
		setFocusTraversalKeys(KeyboardFocusManager.BACKWARD_TRAVERSAL_KEYS, backwardKeys);

		// Attaches or releases the enclosing scroll pane whenever the page is moved in the
		// component tree.
		addHierarchyListener(hierarchyListener);
	}

	/**
	 * {@inheritDoc}
	 */
	public boolean dispatchKeyEvent(KeyEvent keyEvent)
	{
		// Forwards every key event to the form focus policy but always returns false, so normal
		// dispatch still goes on.
		FocusTraversalPolicy focusPolicy = getFocusTraversalPolicy();
		if (focusPolicy != null && focusPolicy instanceof FormFocusPolicy)
		{
			((FormFocusPolicy)focusPolicy).dispatchKeyEvent(keyEvent);
		}

		return false;
	}

	protected FormFocusPolicy createFocusPolicy()
	{
		return new FormFocusPolicy();
	}

	/**
	 * Hook, does nothing by default.
	 */
	public void onShow()
	{
	}

	/**
	 * Activate all components.
	 */
	public void activate()
	{
		// restore our elements
		if (!isActive())
		{
			Iterator<FormElement> it = componentIterator();
			while (it.hasNext())
			{
				((FormElement) it.next()).refresh();
			}
			active = true;
		}

		// The default component can be null on a page without focusable elements; that case is
		// only logged.
		Component c = getFocusTraversalPolicy().getDefaultComponent(this);

		if (c != null)
		{
			if (!getFocusTraversalPolicy().getDefaultComponent(this).requestFocusInWindow())
			{
				logger.warn("Forminstance: " + formContext + " Could not set Focus while calling requestFocusInWindow().");
			}
			if (c instanceof JTextComponent)
			{
				// Setting the text to itself on a form text field refreshes its shown value before
				// the selection is applied.
				if (c instanceof FormTextField)
					((JTextComponent) c).setText(((JTextComponent) c).getText());

				// place caret at end of textarea instead of selecting. 
				if (c instanceof JTextArea)
				{
					JTextArea ta = (JTextArea) c;
					ta.setCaretPosition(ta.getText().length());
				}
				else
					((JTextComponent) c).selectAll();
			}
		}
		else
		{
			logger.warn("Cannot set Focus. FocusTraversalPolicy has no Default Component.");
		}
	}


	/** 
	 * Deactivate all components.
	 */
	public void deactivate()
	{
		if (isActive())
		{
			Iterator<FormElement> it = componentIterator();
			while (it.hasNext())
			{
				((FormElement) it.next()).recalculate();
			}
			active = false;
		}
	}

	/**
	 * Is this page currently active?
	 */
	public boolean isActive()
	{
		return active;
	}

	/**
	 * Registers the given component if it is editable.
	 * @param component 
	 */
	public void onComponentReady(FormElement component)
	{
		if(component.isEditable())
		{
			registerComponent(component);
		}
	}

	/**
	 * Register a component. 
	 * @param component 
	 */
	public void registerComponent(Component component)
	{
		// register only while the page is active
		if (isActive() && 
				( ((component instanceof FormElement) && ((FormElement) component).getIndex() > 0) || this instanceof MaskFormPage) )
		{
			// register the index only if not a mask page
			if (!(this instanceof MaskFormPage))
				getContext().addIndex(getPageNumber(), ((FormElement) component).getIndex());

			// register model element of component, too
			if(((FormElement) component).getFormat2() != null)
			{
				getContext().addIndex(
						getPageNumber(),
						((FormElement) component).getFormat2().getPath());
			}
		}
	}

	/**
	 * Set a filter on this host.
	 */
	public void setFilter(FormFilter filter)
	{
		this.filter = filter;
	}

	/**
	 * Get this host's filter.
	 */
	public FormFilter getFilter()
	{
		return filter;
	}

	/**
	 * {@inheritDoc}
	 */
	public Component asComponent()
	{
		return this;
	}

	/**
	 * Get the Context for this host (form instance).
	 */
	public ElementInstance getContext()
	{
		return formContext;
	}

	/**
	 * Get page number of this page.
	 */
	public int getPageNumber()
	{
		return pageNumber;
	}

	/**
	 * Attach all necessary components (explicitly called).
	 */
	public void initialize()
	{
		Iterator<FormElement> it = componentIterator();

		// captioned buttons,
		// first group them by caption
		HashMap<String, Vector<Captioned>> captions = new HashMap<String, Vector<Captioned>>();

		while (it.hasNext())
		{
			FormElement fc = (FormElement) it.next();

			if (fc.getValueComponent() instanceof Captioned
					&& (((Captioned) fc.getValueComponent()).getCaption() != null))
			{
				Captioned c = (Captioned) fc.getValueComponent();
				Vector<Captioned> group = captions.get(c.getCaption());
				if (group == null)
					group = new Vector<Captioned>();
				group.addElement(c);
				captions.put(c.getCaption(), group);
			}
		}

		// then put them into the button group
		Iterator<Vector<Captioned>> buttons = captions.values().iterator();
		while (buttons.hasNext())
		{
			ButtonGroup bg = new ButtonGroup();
			Vector<Captioned> c = (Vector<Captioned>) buttons.next();
			for (int i = 0; i < c.size(); i++)
			{
				bg.add((AbstractButton) c.elementAt(i));
			}
		}

		// Install focus handling
		FocusHelper.install(this);
		
		// Add listener for custom key events
		KeyboardFocusManager.getCurrentKeyboardFocusManager().addKeyEventDispatcher(this);
	}

	/**
	 * A listener that reacts on zooming.
	 */
	private final ComponentListener resizeListener = new ComponentAdapter()
	{
		private static final int MARGIN_X = 16;
		private static final int MARGIN_Y = 16;

		/**
		 * {@inheritDoc}
		 */
		public void componentResized(final ComponentEvent e)
		{
			// fit to width
			if (1 == zoomMode)
			{
				applyZoom(fitWidthZoom());
			}
			// fit to height
			else if (2 == zoomMode)
			{
				applyZoom(fitHeightZoom());
			}
			// fit to both
			else if (3 == zoomMode)
			{
				// Fit to both takes the smaller of the two factors so the whole page stays
				// visible, e.g. width 1.2 and height 0.9 give 0.9.
				double zx = fitWidthZoom();
				double zy = fitHeightZoom();
				applyZoom(zx > zy ? zy : zx);
			}
		}

		/**
		 * Calculate accurate width zoom.
		 */
		private double fitWidthZoom()
		{
			// get vertical scrollbar width (if available)
			final int vw = null == scrollPane.getVerticalScrollBar() ? 16 : scrollPane.getVerticalScrollBar().getPreferredSize().width;

			final double pw = getPageWidth();
			final double ph = getPageHeight();
			// Usable viewport width: e.g. a 816 pixel wide pane minus the 16 pixel margin leaves
			// 800, and a 400 wide page then zooms to 2.0.
			double vpw = scrollPane.getWidth() - MARGIN_X;
			final double vph = scrollPane.getHeight() - MARGIN_Y;

			// test vertical scrollbar policy
			final int hspol = scrollPane.getVerticalScrollBarPolicy();
			if (ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS == hspol)
			{
				vpw -= vw;
			}
			else
				if (ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED == hspol)
					if (vpw / pw * ph > vph)
					{
						vpw -= vw;
					}
			return vpw / pw;
		}

		/**
		 * Calculate accurate height zoom.
		 */
		private double fitHeightZoom()
		{
			// get horizontal scrollbar height (if available)
			final int vw = null == scrollPane.getHorizontalScrollBar() ? 16 : scrollPane.getHorizontalScrollBar().getPreferredSize().height;

			final double pw = getPageWidth();
			final double ph = getPageHeight();
			final double vpw = scrollPane.getWidth() - MARGIN_X;
			double vph = scrollPane.getHeight() - MARGIN_Y;

			// test horizontal scrollbar policy
			final int vspol = scrollPane.getHorizontalScrollBarPolicy();
			if (ScrollPaneConstants.HORIZONTAL_SCROLLBAR_ALWAYS == vspol)
			{
				vph -= vw; 
			}
			else
				if (ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED == vspol)
					if (vph / ph * pw > vpw)
					{
						vph -= vw;
					}
			return vph / ph;
		}
	};

	/**
	 * Attach page to a new scroll pane. Bypass null pane for de-attaching.
	 */
	private void attachScrollPane(JScrollPane pane)
	{
		// The listener is removed from the old pane first so one page never rezooms from two
		// panes.
		if (null != scrollPane)
		{
			scrollPane.removeComponentListener(resizeListener);
		}
		scrollPane = pane;
		if (null != scrollPane)
		{
			scrollPane.addComponentListener(resizeListener);

			// Trigger an initial update
			resizeListener.componentResized(null);
		}
	}

	/**
	 * A hierarchy listener that reacts on inserts to a scrollable parent.
	 */
	private final HierarchyListener hierarchyListener = new HierarchyListener()
	{
		public void hierarchyChanged(final HierarchyEvent e)
		{
			if (0 != zoomMode)
			{
				attachScrollPane((JScrollPane) SwingUtilities.getAncestorOfClass(JScrollPane.class, AbstractVisualFormPage.this));
			}
			else
			{
				attachScrollPane(null);
			}
		}
	};

	/**
	 * Sets the page's zoom mode. Enables or disables the zoom mechanism.
	 */
	public void setZoomMode(int mode)
	{
		zoomMode = mode;

		// check mode for auto zoom modes
		if (0 != mode)
		{
			attachScrollPane((JScrollPane) SwingUtilities.getAncestorOfClass(JScrollPane.class, this));
		}
		else
		{
			attachScrollPane(null);
		}
	}

	/**
	 * Gets the page's zoom mode.
	 */
	public int getZoomMode()
	{
		return zoomMode;
	}

	/**
	 * Switches to fit to width, if zero or negative.
	 */
	public void setZoom(double zoom)
	{
		// Zero or a negative value means fit to width; any positive value turns auto zoom off
		// first, so a later resize cannot overwrite the explicit factor.
		if (zoom <= 0.0)
			setZoomMode(1);
		else
		{
			setZoomMode(0);
			applyZoom(zoom);
		}
	}

	/**
	 * This method gets either called explicitly through setZoom(double)
	 * or from componentResized(ComponentEvent). Has no effect, if
	 * attempting to apply the zoom currently active.
	 */
	private void applyZoom(double zoom)
	{
		// Returning early on an unchanged zoom avoids rebuilding fonts and repainting on every
		// resize event that keeps the same factor.
		if (zoom == getZoom())
		{
			return;
		}

		super.setZoom(zoom); 

		// store zoom factor
		storeZoomFactor(zoom); 

		// scale the base font accordingly
		Font baseFont = AppContext.getInstance().getFontSettings().getBaseFont();
		// The page font is always derived from the base font, not from the last derived one, so
		// repeated zooms do not compound; e.g. base 12 at zoom 1.5 gives 18.
		font = baseFont.deriveFont((float) baseFont.getSize()
				* (float) getZoomFactor());

		// update font sizes of all components
		updateFontSizes();

		// Request repaint
		repaint();
	}

	/**
	 * Update font sizes of all scalable components on this AbstractVisualFormPanel.
	 */
	public void updateFontSizes()
	{
		Component[] c1 = getComponents();				
		for (int i = 0; i < c1.length;i++)
		{
			if (c1[i] instanceof ScalableComponent)
			{
				((ScalableComponent) c1[i]).reset();
			}
		}
	}

	/**
	 * Clean up.
	 */
	public void destruct()
	{
		// deregister the key event dispatcher
		KeyboardFocusManager.getCurrentKeyboardFocusManager().removeKeyEventDispatcher(this);
		
		// Order matters: the pane listener and key dispatcher are dropped before children are
		// destroyed, so no resize or key event reaches a half torn-down page.
		attachScrollPane(null);
		deactivate();
		setFocusTraversalPolicy(null);

		Component[] comps = getComponents();
		for (int i = 0; i < comps.length; i++)
		{
			if (comps[i] instanceof Destructible)
				((Destructible) comps[i]).destruct();
		}

		removeAll();
		super.destruct();
	}

	/**
	 * Returns the zoom factor.
	 */
	public double getZoomFactor()
	{
		return zoomFactor;
	}

	/**
	 * Stores the zoom factor.
	 */
	private void storeZoomFactor(double zoom)
	{
		zoomFactor = zoom;
	}

	/**
	 * Returns the model node associated with this page.
	 */
	public ModelNode getModel()
	{
		return model;
	}

	/**
	 * Sets the model node associated with this page.
	 */
	public void setModel(ModelNode model)
	{
		this.model = model;
	}

	/**
	 * Returns the global font for this FormsPage
	 * @return the global font
	 */
	public Font getFont()
	{
		return font;
	}

	/**
	 * Sets the global font for this FormsPage
	 */
	public void setFont(Font font)
	{
		this.font = font;
	}

	/**
	 * Override to check for Filter. We don't insert elements that are not selectable
	 * and hide components of linked models accepted by the filter.
	 */
	public Component add(Component c)
	{
		// Non-selectable elements are destroyed right away and never added; callers then get null
		// instead of the component.
		if (c instanceof FormElement)
		{
			if (!((FormElement) c).isSelectable())
			{
				if (c instanceof Destructible )
					((Destructible) c).destruct();
				return null;
			}
		}

		FormFilter filter = getFilter();
		if (filter == null)
		{
			if (c instanceof FieldComponent
					&& ((FieldComponent) c).getValueComponent() instanceof Canvas)
			{
				// canvas gets its own layer constraint
				super.add(c, CANVAS_LAYER);
			}
			else
			{
				// sort by index
				addSorted(c);
			}
		}
		else
		{
			// hide components of linked models accepted by the filter
			ModelNode model = c instanceof FormElement ? ((FormElement) c).getFormat2() : null;
			if (model != null)
			{
				ModelNode parent = model.getParent();
				if (parent != null && parent instanceof ModelLink)
				{
					DataTable target = (DataTable) parent.getParent();
					if (filter.accepts(target.getTableName()))
					{
						c.setVisible(false);
					}
				}
			}

			if (c instanceof FieldComponent
					&& ((FieldComponent) c).getValueComponent() instanceof Canvas)
			{
				// canvas gets its own layer constraint
				super.add(c, CANVAS_LAYER);
			}
			else
			{
				// sort by index
				addSorted(c);
			}
		}
		return c;
	}

	/**
	 * Adds the component ordered by index, bypassing the overridden add()-method.
	 * 
	 * @param c Component 
	 */
	private void addSorted(Component c)
	{
		// mode 2 keeps the insertion order
		if (getContext().getLayout().getMode() != 2
				&& c instanceof FieldComponent)
		{
			// get index of component
			int index = ((FieldComponent) c).getIndex();

			// backtrack for field components
			int added = -1;
			// Scans from the end: the new field goes right after the last field whose index is not
			// greater, so equal indexes keep insertion order; e.g. indexes 1,3,5 with new 4 insert
			// after 3.
			for (int i = getComponentCount() - 1; i >= 0; i--)
			{
				Component existing = getComponent(i);

				if (existing instanceof FieldComponent)
				{
					int existingIndex = ((FieldComponent) existing)
							.getIndex();
					if (existingIndex <= index)
					{
						super.add(c, BASE_INDEX, i + 1);
						return;
					}
					added = i;
				}
			}
			// No field had a smaller or equal index, so the new one goes before the first field
			// found.
			if (added > -1)
			{
				super.add(c, BASE_INDEX, added);
			}
			else
			{
				super.add(c);
			}
		}
		else
		{
			super.add(c);
		}
	}

	/**
	 * Resets all components. 
	 */
	public void resetAll()
	{
		FormElement fc = null;
		for (Iterator<FormElement> it = componentIterator(); it.hasNext();)
		{
			fc = (FormElement) it.next();
			fc.repaintAll();
		}
	}

	/**
	 * Reset all components for a certain model. 
	 */
	public void refreshFor(DataTable table)
	{
		FormElement fc = null;
		Vector<FormElement> tableElements = new Vector<FormElement>();
		for (Iterator<FormElement> it = componentIterator(); it.hasNext();)
		{
			fc = (FormElement) it.next();

			if (fc.getValueComponent() instanceof TableScrollBar)
			{
				// recalculate the scroll bar state
				TableScrollBar sbar = ((TableScrollBar) fc
						.getValueComponent());
				// A scroll bar is only clamped for its own table and is never repainted as a table
				// element.
				if (sbar.getTable() == table)
				{
					sbar.clampValue();
				}
				continue;
			}

			if ((fc.getFormat2() instanceof ChildElement)
					&& fc.getDataSource() == table)
				tableElements.add(fc);
		}
		for (FormElement elm : tableElements) elm.repaintAll();
	}

	/**
	 * Get an iterator over all form components.
	 */
	public Iterator componentIterator()
	{
		return new ComponentIterator(true);
	}

	/**
	 * Get an iterator over the attached models.
	 */
	public Iterator modelIterator()
	{
		return new ModelIterator(false);
	}

	/**
	 * Get all non-model elements. 
	 */
	public Iterator nonModelIterator()
	{
		return new ComponentIterator(false);
	}

	/**
	 * Get child components of a group model. 
	 */
	public Iterator componentsOf(DataTable model)
	{
		return new ComponentIterator(model);
	}

	/**
	 * Iterate over the groups of the child elements.
	 */
	public Iterator allModelIterator()
	{
		return new ModelIterator(true);
	}

	/**
	 * @see FormPageHost#onComponentAdded
	 */
	public void onComponentAdded(FormElement component)
	{
		// does nothing
	}

	/**
	 * @see FormPageHost#onComponentRemoved
	 */
	public void onComponentRemoved(FormElement component)
	{
		// does nothing
	}

	/**
	 * Test, if we have changed data.
	 */
	public boolean isDirty()
	{
		return dirty;
	}

	/**
	 * Do we have life without "opposite wall syndrom"?
	 * @return Does the focus wrap?
	 */
	public boolean isFocusWrap()
	{
		return focusWrap;
	}

	/**
	 * Set/unset the "dirty" state.
	 * @param dirty The state.
	 */
	public void setDirty(final boolean dirty)
	{
		this.dirty = dirty;
	}

	/**
	 * Enable/disable focus wrapping.
	 * @param focusWrap Disable/enable.
	 */
	public void setFocusWrap(final boolean focusWrap)
	{
		this.focusWrap = focusWrap;
	}

	/**
	 * Returns if this page is frozen.
	 */
	public boolean isLocked()
	{
		return locked;
	}

	/**
	 * Sets this page to be frozen.
	 */
	public void setLocked(boolean locked)
	{
		this.locked = locked;
	}

	/**
	 * Iterates over form components.
	 */
	private class ComponentIterator implements Iterator
	{
		/**
		 * The current index during iteration. 
		 */
		int index = 0;

		/**
		 * The current component to check.
		 */
		FormElement nextComponent = null;

		/**
		 * If this is false, components of child elements are skipped.
		 */
		boolean topLevelOnly = true;

		/**
		 * This is the current group.
		 */
		DataTable group = null;

		/**
		 * Components.
		 */
		Component[] children = null;

		/**
		 * Create ComponentIterator.
		 */

		public ComponentIterator(boolean topLevelOnly)
		{
			children = getComponents();
			this.topLevelOnly = topLevelOnly;
		}

		/**
		 * Create ComponentIterator only for a certain model.
		 */
		public ComponentIterator(DataTable group)
		{
			this(true);
			this.group = group;
		}

		public void remove()
		{ /* does nothing */
		}

		/**
		 * {@inheritDoc}
		 */
		public boolean hasNext()
		{
			// Skips non-form components; in group mode only child elements whose parent's parent
			// is the group pass, and in non-top-level mode child elements are dropped.
			while (nextComponent == null && (index < children.length))
			{
				Component c = children[index];

				if (c instanceof FormElement)
				{
					nextComponent = (FormElement) c;

					// we want all elements, optionally of a group
					if (topLevelOnly)
					{
						// if we want a group only
						if (group != null)
						{
							// if element belongs to group check it and only it 
							if (nextComponent.getFormat2() instanceof ChildElement)
							{
								if (nextComponent
										.getFormat2().getParent()
										.getParent() == group)
									nextComponent = (FormElement) c;
								else
									nextComponent = null;
							}
							else
								nextComponent = null;

						}
						// otherwise: take every element
						else
							nextComponent = (FormElement) c;

					}
					else if (nextComponent.getFormat2() instanceof ChildElement)
					{
						// skip childelements
						nextComponent = null;
					}
				}
				index++;
			}
			if (nextComponent != null)
				return true;
			return false;
		}

		/**
		 * {@inheritDoc}
		 */
		public Object next()
		{
			// Returns null instead of throwing when the iteration is exhausted.
			if (hasNext())
			{
				FormElement c = nextComponent;
				nextComponent = null;
				return c;
			}
			else
			{
				return null;
			}
		}
	}

	/**
	 * Model iterator.
	 */
	private class ModelIterator implements Iterator
	{
		/**
		 * Last group that was retrieved.
		 */
		DataTable lastGroup = null;

		/**
		 * Current element retrieved.
		 */
		DataElement current = null;

		/**
		 * Holds ComponentIterator.
		 */
		ComponentIterator components;

		/**
		 * Iterate only the groups or all models.
		 */
		boolean modelsOnly = false;

		public ModelIterator(boolean modelsOnly)
		{
			components = new ComponentIterator(true);
			this.modelsOnly = modelsOnly;
		}

		public void remove()
		{ /* does nothing */
		}

		public boolean hasNext()
		{
			while (current == null && components.hasNext())
			{
				current = ((FormElement) components.next())
						.getFormat2();

				// if we want only the groups
				if (modelsOnly)
				{
					if (current instanceof ChildElement)
					{
						DataTable g = (DataTable) current
								.getParent().getParent();
						// Reports a group only when it differs from the previous one, so a group
						// is repeated if its elements are not adjacent.
						if (g != lastGroup)
						{
							lastGroup = g;
						}
						else
							current = null;
					}
					else
						current = null;
				}

			}
			if (current != null)
				return true;
			return false;
		}

		/**
		 * Can return either model or table depending on modelsOnly.
		 */
		public Object next()
		{
			if (hasNext())
			{
				ModelNode n = null;
				if (modelsOnly)
				{
					n = current.getParent()
							.getParent();
				}
				else
					n = current;
				current = null;
				return n;
			}
			else
			{
				return null;
			}
		}
	}

	/**
	 * In some cases it is necessary to know, whether this form is currently being printed and not drawn to the screen.
	 * This method allows to query for this state. 
	 */
	public boolean isPrinting()
	{
		return printing;
	}

	/**
	 * See isPrinting().
	 */
	public void setPrinting(boolean printing)
	{
		this.printing = printing;
	}

	/**
	 * Set the horizontal zoom level, used to scale user entered coordinates.
	 */
	public void setScaleX(double scale)
	{
		scaleX = scale;
	}

	/**
	 * Gets the horizontal zoom level, used to scale user entered coordinates.
	 * Defaults to 0.0.
	 */
	public double getScaleX()
	{
		return scaleX;
	}

	/**
	 * Set the vertical zoom level, used to scale user entered coordinates.
	 */
	public void setScaleY(double scale)
	{
		scaleY = scale;
	}

	/**
	 * Gets the vertical zoom level, used to scale user entered coordinates.
	 * Defaults to 0.0.
	 */
	public double getScaleY()
	{
		return scaleY;
	}

	/**
	 * {@inheritDoc}
	 */
	public void layoutCellBounds(boolean isForView, ElementInstance context, int pageNumber, int index, int type)
	{
		// only applicable for subclasses
	}

	/**
	 * {@inheritDoc}
	 */
	public void layoutCell(boolean isForView, ElementInstance context, int pageNumber, int index, int type)
	{
		// only applicable for subclasses
	}
}
