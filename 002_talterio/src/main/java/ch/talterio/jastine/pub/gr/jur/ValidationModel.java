/*
 * Presents the validator manager's errors and warnings as one list model, errors first, reading
 * both collections live on every call and notifying list listeners whenever either reports a
 * change.
 */
package ch.talterio.jastine.pub.gr.jur;

import ch.talterio.taxmodel.validation.ValidationMessages;
import ch.talterio.taxmodel.validation.ValidatorManager;

import javax.swing.AbstractListModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Die Meldungen der Prüfung für die Prüfansicht: zuerst die Fehler, dann die Warnungen.
 */
public class ValidationModel extends AbstractListModel implements ChangeListener {

	public ValidationModel() {
		ValidatorManager.getInstance().getErrors().addChangeListener(this);
		ValidatorManager.getInstance().getWarnings().addChangeListener(this);
	}

	public int getSize() {
		return errors().size() + warnings().size();
	}

	public Object getElementAt(int index) {
		// With 3 errors, index 4 maps to warnings().get(1).
		return index < errors().size() ? errors().get(index) : warnings().get(index - errors().size());
	}

	public void stateChanged(ChangeEvent e) {
		// The whole range is marked changed; max keeps the end at 0 when both are empty.
		fireContentsChanged(this, 0, Math.max(0, getSize() - 1));
	}

	private static ValidationMessages errors() {
		return ValidatorManager.getInstance().getErrors();
	}

	private static ValidationMessages warnings() {
		return ValidatorManager.getInstance().getWarnings();
	}
}
