/*
 * Scroll bar that picks the first visible row of a DataTable for the form panel holding it. Each
 * value change rebinds every FieldComponent of the enclosing BaseFormPanel to that row, may move
 * focus by the scrolled distance and pushes the value to linked bars, whose own changes flow back
 * through listeners. The range follows the table's row count. Mouse events are routed through this
 * instance so that clicks, presses and releases are dropped while input is blocked.
 */
package ch.talterio.jastine.form.component;

import ch.talterio.jastine.form.BaseFormPanel;
import ch.talterio.jastine.gui.form.component.support.FocusHelper;
import ch.talterio.jastine.model.DataTable;
import ch.talterio.jastine.model.FormContext;

import java.awt.Component;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

public class TableScrollBar
	extends ch.talterio.jfw.swing.BaseScrollBar
	implements ValueHolder, ch.talterio.jfw.Destructible, AdjustmentListener, TableModelListener, MouseListener
{
	/**
	 * Rows shown at once; used as the model extent and as the count the table's rows must exceed
	 * for the bar to show.
	 */
	private int visibleRows = 0;
	private DataTable table = null;
	private boolean autoUpdate;
	/**
	 * Value before the latest change; the difference to the new value is how far focus is moved.
	 */
	private int lastValue = 0;
	/**
	 * True only during setValueSilently; it suppresses the focus move.
	 */
	private boolean silent = false;
	private boolean forceHidden = false;
	private HashMap listenersByComponent = new HashMap();
	private ArrayList linkedBars = null;
	/**
	 * True while this bar pushes its value to linked bars, so the listener it placed on them does
	 * not set this bar again from the echo.
	 */
	private boolean propagating = false;
	private boolean propagatingAutoUpdate = false;
	private String labelPattern = "{0}";
	private int labelX = 0;
	private int labelY = 0;
	private int iconWidth = 16;
	private int iconHeight = 16;
	private int fontSize = 12;
	private int shiftX = 0;
	private int shiftY = 0;
	private int paddingTop = 0;
	private int paddingLeft = 0;

	public TableScrollBar()
	{
		super();
		
		autoUpdate = true;
		interceptMouseListeners();
		addAdjustmentListener(this);
	}
	
	public void setValue(int nValue)
	{
		// Captured before the change because the adjustment event, fired during super.setValue,
		// compares against it.
		lastValue = getValue();
		super.setValue(nValue);
	}
	
	public void setValueSilently(int nValue, boolean bSilent)
	{
		// Reset after setValue returns, so the flag covers only the adjustment events fired
		// synchronously inside that call.
		silent = bSilent;
		setValue(nValue);
		silent = false;
	}
	
	public Object getValueObject()
	{
		return new Integer(getValue());
	}
	
	public void setVisibleRows(int nRows)
	{
		visibleRows = nRows;
	}
	
	public void setVisible(boolean bValue)
	{
		// A show request is overridden once a table is set: the bar appears only when it is not
		// force-hidden and the rows exceed the visible rows, e.g. 12 rows with 10 visible shows
		// it, while 10 with 10 hides it.
		if (bValue && null != getTable())
			bValue = !forceHidden && (getTable().getRowCount() > getVisibleRows());
		super.setVisible(bValue);
	}
	
	public void setForceHidden(boolean bHidden)
	{
		forceHidden = bHidden;
		// Clearing the flag also hides the bar; it reappears only on a later setVisible(true) or
		// updateRange.
		setVisible(false);
	}
	
	public boolean isForceHidden()
	{
		return forceHidden;
	}
	
	public int getVisibleRows()
	{
		return visibleRows;
	}
	
	public void setTable(DataTable nTable)
	{
		table = nTable;
	}
	
	public DataTable getTable()
	{
		return table;
	}
	
	/**
	 * recalculates min, max, and extent of the scroll bar, according to most recently
	 * loaded number of rows, and the visible rows it is supposed to show
	 */
	public void updateRange()
	{
		// With range 0 to rowCount and extent visibleRows, the value runs from 0 to rowCount -
		// visibleRows, e.g. 0 to 15 for 25 rows and 10 visible; a table must be set.
		getModel().setMinimum(0);
		getModel().setMaximum(table.getRowCount());
		getModel().setExtent(getVisibleRows());
		if (table.getRowCount() > getVisibleRows())
			setVisible(true);
		else
			setVisible(false);
	}

	public void setAutoUpdate(boolean bValue)
	{
		autoUpdate = bValue;
		
		if (bValue)
			updateRange();
		
		// propagate to linked scroll bars
		if (canPropagate() && !propagatingAutoUpdate)
			if (null != linkedBars)
			{
				// Each linked bar recurses into its own linked bars; the flag stops the call from
				// coming back into this bar while it is propagating.
				propagatingAutoUpdate = true;
				try {
					for (TableScrollBar tableBar: (ArrayList<TableScrollBar>) linkedBars) {
						tableBar.setAutoUpdate(bValue);
					}
				} finally {
					propagatingAutoUpdate = false;
				}
			}
	} // setAutoUpdate
	
	private boolean canPropagate()
	{
		// False only when the list exists but is empty.
		return null == linkedBars || linkedBars.size() > 0;
	}
	
	public void addLinkedBar(TableScrollBar nBar)
	{
		if (null == linkedBars)
			linkedBars = new ArrayList();

		// Each bar is linked once, and linking is one-way: the added listener mirrors the other
		// bar's value into this bar.
		if (!linkedBars.contains(nBar))
		{
			linkedBars.add(nBar);
			
			nBar.addAdjustmentListener(
				new AdjustmentListener()
				{
					public void adjustmentValueChanged(AdjustmentEvent e)
					{
						if (!propagating)
							setValue(e.getValue());
					}
				}
			);
		}
	} // addLinkedBar
	
	/**
	 * ensures that the scroll bar value does not allow a view outside of the
	 * table data range
	 */
	public void clampValue()
	{
		// Subtracts the visible rows from the row count.
		int maxVisible = table.getRowCount() - getVisibleRows();
		// e.g. 20 rows with 8 visible caps the value at 12; the silent set avoids moving focus.
		if (getValue() > maxVisible)
			setValueSilently(maxVisible, true);
	}
	
	public void adjustmentValueChanged(AdjustmentEvent e)
	{
		if (canPropagate())
		{
			// The bar must sit in a FieldComponent whose parent is a BaseFormPanel; with fewer
			// than two ancestors nothing is rebound.
			if (null == getParent() || null == getParent().getParent())
				return;
			
			int nValue = e.getValue();
			BaseFormPanel ctn = (BaseFormPanel)((FieldComponent)getParent()).getParent();
			
			FieldComponent fc;
			Component c;
			FieldComponent activeComponent = null;
			// Because the loop runs backwards, when several bindings are active the component with
			// the lowest index becomes the focus holder.
			for (int i = ctn.getComponentCount() - 1; i >= 0 ; i--)
			{
				c = ctn.getComponent(i);
				if (c instanceof FieldComponent)
				{
					fc = (FieldComponent) c;
					if (fc.isBindingActive())
						activeComponent = fc;
					fc.bindData(getTable(), nValue);
				} // component
			} // for
			
			FormContext adhe = getTable().getContext();
			// Focus moves by lastValue - nValue only in context mode 1, when not silent and when
			// the active component is bound to this table, e.g. scrolling from 3 to 5 passes -2.
			if (!silent
			 && 1 == adhe.getMode()
			 && null != activeComponent
			 && FocusHelper.getBoundTable(activeComponent) == getTable()
			 && nValue != lastValue)
				FocusHelper.moveFocus(activeComponent, lastValue - nValue, false);
			
			lastValue = nValue;
			ctn.repaint();

			if (null != linkedBars)
			{
				for (Iterator it = linkedBars.iterator(); it.hasNext();)
				{
					propagating = true;
					((TableScrollBar)it.next()).setValue(nValue);
					propagating = false;
				}
			}
		} // propagation allowed
	} // adjustmentValueChanged
	
	public void tableChanged(TableModelEvent e)
	{
		// With auto-update off, the range stays stale until setAutoUpdate(true) recalculates it.
		if (autoUpdate)
			updateRange();
	}
	
	/**
	 * removes the mouse listeners of this scroll bar and of its child components and registers
	 * this instance instead, which forwards the events to the removed listeners
	 */
	private void interceptMouseListeners()
	{
		Component cmp;
		ArrayList listeners;
		MouseListener[] arrListeners;
		
		// Children come first, then the bar itself. This runs once from the constructor, so
		// listeners added later are not intercepted.
		for (int i = 0; i < getComponentCount(); i++)
		{
			cmp = getComponent(i);
			arrListeners = cmp.getMouseListeners();
			listeners = new ArrayList();
			for (int j = 0; j < arrListeners.length; j++)
			{
				listeners.add(arrListeners[j]);
				cmp.removeMouseListener(arrListeners[j]);
			}
			
			listenersByComponent.put(cmp, listeners);
			cmp.addMouseListener(this);
		}
		cmp = (Component)this;
		arrListeners = cmp.getMouseListeners();
		listeners = new ArrayList();
		for (int j = 0; j < arrListeners.length; j++)
		{
			listeners.add(arrListeners[j]);
			cmp.removeMouseListener(arrListeners[j]);
		}
		
		listenersByComponent.put(cmp, listeners);
		cmp.addMouseListener(this);
	}
	
	public void mouseClicked(MouseEvent e)
	{
		// Enter and exit events are always forwarded; only clicks, presses and releases honour the
		// blocker.
		if (!ch.talterio.jfw.input.InputBlocker.isBlocked())
		{
			ArrayList listeners = (ArrayList)listenersByComponent.get(e.getComponent());
			if (null != listeners)
				for (Iterator it = listeners.iterator(); it.hasNext(); )
					((MouseListener)it.next()).mouseClicked(e);
		}
	} // mouseClicked

	public void mouseEntered(MouseEvent e)
	{
		ArrayList listeners = (ArrayList)listenersByComponent.get(e.getComponent());
		if (null != listeners)
			for (Iterator it = listeners.iterator(); it.hasNext(); )
				((MouseListener)it.next()).mouseEntered(e);
	}

	public void mouseExited(MouseEvent e)
	{
		ArrayList listeners = (ArrayList)listenersByComponent.get(e.getComponent());
		if (null != listeners)
			for (Iterator it = listeners.iterator(); it.hasNext(); )
				((MouseListener)it.next()).mouseExited(e);
	}
	
	public void mousePressed(MouseEvent e)
	{
		if (!ch.talterio.jfw.input.InputBlocker.isBlocked())
		{
			ArrayList listeners = (ArrayList)listenersByComponent.get(e.getComponent());
			if (null != listeners)
				for (Iterator it = listeners.iterator(); it.hasNext(); )
					((MouseListener)it.next()).mousePressed(e);
		}
	} // mousePressed

	public void mouseReleased(MouseEvent e)
	{
		if (!ch.talterio.jfw.input.InputBlocker.isBlocked())
		{
			ArrayList listeners = (ArrayList)listenersByComponent.get(e.getComponent());
			if (null != listeners)
				for (Iterator it = listeners.iterator(); it.hasNext(); )
					((MouseListener)it.next()).mouseReleased(e);
		}
	} // mouseReleased
	
	public void destruct() {
		// Requires a table to be set.
		getTable().getMetadata().removeTableModelListener(this);
	}
	
	public void setLabelPattern(String nValue) {
		labelPattern = nValue;
	}
	
	public String getLabelPattern() {
		return labelPattern;
	}
	
	public void setLabelX(int nValue) {
		labelX = nValue;
	}
	
	public int getLabelX() {
		return labelX;
	}
	
	public void setLabelY(int nValue) {
		labelY = nValue;
	}
	
	public int getLabelY() {
		return labelY;
	}

	public void setIconWidth(int nValue) {
		iconWidth = nValue;
	}
	
	public int getIconWidth() {
		return iconWidth;
	}
	
	public void setIconHeight(int nValue) {
		iconHeight = nValue;
	}
	
	public int getIconHeight() {
		return iconHeight;
	}
	
	public void setFontSize(int nValue) {
		fontSize = nValue;
	}
	
	public int getFontSize() {
		return fontSize;
	}
	
	public int getShiftX() {
		return shiftX;
	}
	
	public void setShiftX(int nValue) {
		shiftX = nValue;
	}
	
	public int getShiftY() {
		return shiftY;
	}
	
	public void setShiftY(int nValue) {
		shiftY = nValue;
	}
	
	public int getPaddingTop() {
		return paddingTop;
	}
	
	public void setPaddingTop(int nValue) {
		paddingTop = nValue;
	}
	
	public int getPaddingLeft() {
		return paddingLeft;
	}
	
	public void setPaddingLeft(int nValue) {
		paddingLeft = nValue;
	}
	
}
