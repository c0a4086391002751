package ch.talterio.jastine.E;

import ch.talterio.jastine.K.D.A.B_2;
import ch.talterio.jastine.L_2;

import java.util.Iterator;

import javax.swing.JButton;
import javax.swing.JLabel;

/**
 * Evaluates the status of a mask from its content and its consistency checks.
 */
public class StatusEvaluator implements e {

	
	/**
	 * returns true if container has any content at all.
	 * Masks without tabs are seen as if they contain something
	 */
	@Override
	public boolean hasContent(s mask) {
		boolean hasTabs;
		boolean hasContent = false;

		// A missing first tab means the mask has no tabs, and then the mask counts as having
		// content.
		hasTabs = ! (mask.H().L(1) == null);
		
		int i=1;

		if (hasTabs) {
			for (i = 1; i <= mask.H().c(); i++) {
				hasContent = hasContentAt(mask, i);
				if (hasContent) {
					break;
				}
			}
		}
		else {
			hasContent = true;
		}

		return hasContent;
	}

	public boolean hasContentAt(s mask, int tab) {
		boolean hasContent = false;

		ch.talterio.jastine.K.M    group = L_2.叡().C(mask, tab);
		Iterator    components;

		// Á() is called before iterating, and the group is destructed afterwards. Returning early
		// in between would skip destruct.
		group.Á();
		
		for (components = group.u();
			components.hasNext() && ! hasContent; ) {
			ch.talterio.jastine.K.D.A.__ entry = (ch.talterio.jastine.K.D.A.__) components.next();

			if (isEditable(entry)) {
				E		bind = entry.刌();

				if (bind != null) {
					if (bind.đ()) {
						hasContent = true;
					}
				}
			}
		}

		group.destruct();
		
		return hasContent;
	}

	@Override
	public boolean accepts(s mask, int tab) {
		return true;
	}
	/**
	 * checks if comp is a user editable component.
	 * Buttons and labels are not considered editable.
	 * 
	 * @param theComponent
	 * @return true if considered to allow user editing
	 */
	public boolean isEditable(ch.talterio.jastine.K.D.A.__ theComponent) {
		boolean isEditable = true;
		
		ch.talterio.jastine.K.D.A.Y comp = theComponent.刊();
		
		if (comp != null) {
			// A missing component counts as editable, so its binding is still checked.
			if (comp instanceof JButton || 
				comp instanceof B_2 ||
				comp instanceof JLabel) {
				isEditable = false;
			}
		}
		
		return isEditable;
	}
	
	@Override
	public final _A getStatus(s mask) {
		_A status;

		// Without content the status is always red. Otherwise, when rc.C() is false the status is
		// green. When rc.D() holds, rc.B() decides between green and red, and otherwise rc.A()
		// decides between green and yellow.
		if (! hasContent(mask)) {
			status = _A.STATUS_RED;
		}
		else {
			// ask checker
			ch.talterio.jastine.mask.H rc = new ch.talterio.jastine.mask.H(mask);
			if (! rc.C()) {
				status = _A.STATUS_GREEN;
			}
			else if (rc.D()) {
				if (rc.B()) {
					status = _A.STATUS_GREEN;
				}
				else {
					status = _A.STATUS_RED;
				}
			}
			else {
				if (rc.A()) {
					status = _A.STATUS_GREEN;
				}
				else {
					status = _A.STATUS_YELLOW;
				}
			}
		}

		return status;
	}
}
