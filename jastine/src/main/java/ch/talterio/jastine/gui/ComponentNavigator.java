/*
 * Adjusts a focus step that the owning policy has already worked out. Given the component losing
 * focus, the default candidate and a position in the container, it may pick another component so
 * that fields whose page settings share a LeafNode parent are visited together. Both directions
 * run the same chain of guards. They return the default candidate when either component lacks a
 * FormItem wrapper, page settings or a parent, when the old item's visible flag is off, or when
 * either is nested in two RecordTables. When a substitute is chosen, skipNext is set and
 * consumeSkip reports it once. The owner decides through isFocusableField whether a candidate may
 * take focus.
 */
package ch.talterio.jastine.gui;

import ch.talterio.jastine.ComponentUtils;
import ch.talterio.jastine.form.item.FormItem;
import ch.talterio.jastine.model.DataElement;
import ch.talterio.jastine.model.LeafNode;
import ch.talterio.jastine.model.ModelElement;
import ch.talterio.jastine.model.RecordTable;

import java.awt.Component;
import java.awt.Container;

/**
 * Package internal helper class for JstFocusTraversalPolicy
 */
class ComponentNavigator {
	private JstFocusTraversalPolicy owner = null;
	private boolean skipNext = false;

	public ComponentNavigator (JstFocusTraversalPolicy owner) {
		this.owner = owner;
	}
	/** Returns false once after a jump was made, true otherwise */
	protected boolean consumeSkip () {
		if (skipNext) {
			skipNext = false;
			return false;
		}
		return true;
	}
	/**
	 * The searches treat id as the starting position in ct: the first scans from id+1 to the end,
	 * the fallback from 0 up to id, exclusive.
	 */
	protected Component nextFocus (Container ct, Component old, Component nf, int id) {
		if (isNested(old) || isNested(nf)) {		// nested tables use default traversal
			return nf;
		}
		FormItem
		oldFi = (FormItem)ComponentUtils.findWrapper(old),
		nextFi = (FormItem)ComponentUtils.findWrapper(nf);

		if (oldFi==null || nextFi==null)		// no field navigation
			return nf;
		if (!oldFi.isVisibleFlag())				// not on a field basis
			return nf;
		DataElement
		oldDe = oldFi.getPageSettings(),
		nextDe = nextFi.getPageSettings();

		if (oldDe==null || nextDe==null)
			return nf;
		if (oldDe.getParent()==null || nextDe.getParent()==null)	// no navigation if unbound
			return nf;
		if (oldDe.getParent()==nextDe.getParent())
			return nf;				// easy - siblings are always viewed consecutively
		
		// Only a LeafNode group is kept together; fields under any other kind of parent keep the
		// default order.
		if (!(oldDe.getParent() instanceof LeafNode))
			return nf;

		Component target = null;
		Component check;
		FormItem checkFi;
		// Forward pass: pick the first focusable component after id that shares old's parent, so
		// the current group is finished before leaving it. Example: old at 3 in group A, nf in
		// group B, and A has another focusable field at 7, so 7 is returned instead of nf.
		for (int i=id+1; i<ct.getComponentCount(); i++) {
			check = ct.getComponent(i);
			checkFi = (FormItem)ComponentUtils.findWrapper(check);
			if (checkFi==null || checkFi.getPageSettings()==null)
				continue;
			if (oldDe.getParent()==checkFi.getPageSettings().getParent() && owner.isFocusableField (check)) {
				target = check;
				break;
			}
		}
		// Any jump sets skipNext, so the next consumeSkip call returns false once.
		if (target!=null)
			skipNext = true;
		else {
			// otherwise search from the start for a sibling of the next element
			if (!(nextDe.getParent() instanceof LeafNode))
				return nf;		// can't search
			// Old's group has nothing left after id, so scan from the start for nf's first
			// focusable sibling and enter nf's group at its earliest field.
			for (int i=0; i<id; i++) {
				check = ct.getComponent(i);
				checkFi = (FormItem)ComponentUtils.findWrapper(check);
				if (checkFi==null || checkFi.getPageSettings()==null)
					continue;
				if (nextDe.getParent()==checkFi.getPageSettings().getParent() && owner.isFocusableField (check)) {
					target = check;
					break;
				}
			}
			if (target!=null) {
				skipNext = true;
			}
			else
				target = nf;
		}
		
		// target is non-null here, since the else branch either returns early or assigns nf.
		return target!=null ? target : nf;
	}
	/**
	 * Mirrors nextFocus: it scans backward from id-1 for old's group, then from the end down to
	 * id+1 for nf's group, so moving back enters a group at its last field.
	 */
	protected Component previousFocus (Container ct, Component old, Component nf, int id) {
		if (isNested(old) || isNested(nf)) {		// nested tables use default traversal
			return nf;
		}
		FormItem
		oldFi = (FormItem)ComponentUtils.findWrapper(old),
		nextFi = (FormItem)ComponentUtils.findWrapper(nf);

		if (oldFi==null || nextFi==null)		// no field navigation
			return nf;
		if (!oldFi.isVisibleFlag())		// not on a field basis
			return nf;
		DataElement
		oldDe = oldFi.getPageSettings(),
		nextDe = nextFi.getPageSettings();

		if (oldDe==null || nextDe==null)
			return nf;
		if (oldDe.getParent()==null || nextDe.getParent()==null)
			return nf;
		if (oldDe.getParent()==nextDe.getParent())
			return nf;				// easy - siblings are always viewed consecutively
		
		if (!(oldDe.getParent() instanceof LeafNode))
			return nf;

		Component target = null;
		Component check;
		FormItem checkFi;
		for (int i=id-1; i>=0; i--) {
			check = ct.getComponent(i);
			checkFi = (FormItem)ComponentUtils.findWrapper(check);
			if (checkFi==null || checkFi.getPageSettings()==null)
				continue;
			if (oldDe.getParent()==checkFi.getPageSettings().getParent() && owner.isFocusableField (check)) {
				target = check;
				break;
			}
		}

		if (target!=null)
			skipNext = true;
		else {
			// otherwise search from the end for a sibling of the next element
			if (!(nextDe.getParent() instanceof LeafNode))
				return nf;		// can't search
			for (int i=ct.getComponentCount()-1; i>id; i--) {
				check = ct.getComponent(i);
				checkFi = (FormItem)ComponentUtils.findWrapper(check);
				if (checkFi==null || checkFi.getPageSettings()==null)
					continue;
				if (nextDe.getParent()==checkFi.getPageSettings().getParent() && owner.isFocusableField (check)) {
					target = check;
					break;
				}
			}
			if (target!=null) {
				skipNext = true;
			}
			else
				target = nf;
		}
		
		return target!=null ? target : nf;
	}

	/**
	 * Walks up the page settings chain counting RecordTable instances, stopping at the element
	 * whose parent is null without testing that element. A count of two means a table inside a
	 * table. Components without a wrapper or page settings count as not nested.
	 */
	private boolean isNested (Component c) {
		FormItem fi = (FormItem)ComponentUtils.findWrapper(c);	
		if (fi!=null) {
			ModelElement pageSettings = fi.getPageSettings();
			if (pageSettings!=null) {	// only if we have page settings
				int tables = 0;
				while (pageSettings.getParent()!=null) {
					if (pageSettings instanceof RecordTable)
						tables++;
					if (tables == 2)
						return true;
					pageSettings = pageSettings.getParent();
					}
				}
			}
			return false;
	}
}
