package ch.talterio.jastine.model;

import ch.talterio.jastine.TaxManager;
import ch.talterio.jastine.gui.ChangeNotifier;
import ch.talterio.jastine.form.item.FormComponent;
import ch.talterio.jastine.form.item.FormItem;
import ch.talterio.jastine.form.item.PageImagePanel;
import ch.talterio.jastine.mask.MaskStatus;

import java.util.Iterator;

import javax.swing.JButton;
import javax.swing.JLabel;

/**
 * Eine Default-Implementation des StatusCheck, welche den Status evaluiert.
 */
public class StatusEvaluator implements StatusCheck {

	/**
	 * Prüft ob eine Zeile existiert welche ein Transient-Feld enthält.
	 * Dabei werden nur die Inputelemente berücksichtigt.
	 * 
	 * @param form die zu prüfende Form
	 * 
	 * @return true wenn es keine Inputzeile hat, oder wenn eine Zeile gefunden wurde, welche ein Transient-Feld hat.
	 */
	@Override
	public boolean hasFlaggedRow(final FormInstance form) {

		boolean hasFlaged = false;

		// Row 1 is taken as the first input row; a form whose table has no cell 1 counts as
		// flagged so that getStatus does not mark it red.
		if (form.getTable().getCell(1) == null) {

			// keine Inputzeilen => OK
			hasFlaged = true;

		} else {

			// Rows are 1-based, so the loop runs up to and including getRowCount(); it stops at
			// the first flagged row because one is enough.
			for (int i = 1; i <= form.getTable().getRowCount(); i++) {
				hasFlaged = isRowFlagged(form, i);
				if (hasFlaged) {
					break;
				}
			}
		}

		return hasFlaged;
	}

	/**
	 * Prüft eine Zeile ob ein Eingabefeld als transient gekennzeichnet wurde.
	 * 
	 * @param form die Form der geladen werden soll
	 * @param rowIndex der Index der Zeile
	 * @return true wenn mindestens ein Eingabefeld transient gekennzeichnet wurde.
	 */
	public boolean isRowFlagged(final FormInstance form, final int rowIndex) {

		boolean hasFlaged = false;

		// A fresh page is built for each row checked, so this costs one page creation per row
		// until a flagged one is found.
		ChangeNotifier adpImpl = TaxManager.getInstance().createFormPage(form, rowIndex);
		// The page is locked while its items are read and destructed afterwards; an exception
		// inside the loop would skip destruct.
		adpImpl.lock();

		Iterator<FormItem> itemIter = adpImpl.iterator();
		while (!hasFlaged && itemIter.hasNext()) {
			FormItem item = itemIter.next();

			if (this.isInputCell(item)) {

				// Items without page settings are skipped rather than counted as flagged.
				DataElement elem = item.getPageSettings();

				if (elem != null) {
					if (elem.isTransient()) {
						hasFlaged = true;
					}
				}

			}
		}

		adpImpl.destruct();

		return hasFlaged;
	}

	/**
	 * Prüft ob die Zeile relevant für den Status ist.
	 * 
	 * @param form die zu prüfende Form 
	 * @param rowIndex der Index der Zeile
	 * @return wenn false wird die Zeile nicht berücksichtigt
	 */
	@Override
	public boolean isRowRelevant(final FormInstance form, final int rowIndex) {
		// jede Zeile ist relevant
		return true;
	}

	/**
	 * Prüft ob die Zelle einen Inhalt und damit relevant für den Status ist.
	 * 
	 * @param cell die zu prüfende Zelle
	 * @return true wenn die Zelle Input ist
	 */
	public boolean isInputCell(final FormItem cell) {
		// Anything not recognised as a button, image or label counts as input, including items
		// with no owner.
		boolean isInput = true;

		FormComponent comp = cell.getOwner();

		if (comp != null) {
			if (comp instanceof JButton) {
				// Button ist kein Eingabefeld
				isInput = false;
			} else if (comp instanceof PageImagePanel) {
				// Bilder sind kein Eingabefeld
				isInput = false;
			} else if (comp instanceof JLabel) {
				// Labels sind kein Eingabefeld
				isInput = false;
			}
		}

		return isInput;
	}

	/**
	 * Evaluiert rot, grün, gelb.
	 * 
	 * Rot wenn keine Zeile ein transientes Eingabefeld enthält.
	 * 
	 * Grün wenn keine Pflichtfelder vorhanden sind.
	 * 
	 * Sind Fehler vorhanden, grün wenn alle Pflichtfelder ausgefüllt sind, sonst rot.
	 * Ohne Fehler grün wenn die Form gültig ist, sonst gelb.
     *
	 * @param form die Form welche evaluiert werden soll
     * 
	 * @return der evaluierte Wert (rot, grün, gelb)
	 */
	@Override
	public final Status getStatus(final FormInstance form) {

		// Checked first: with no flagged row the result is red whatever the required fields hold.
		if (!hasFlaggedRow(form)) {
			return Status.STATUS_RED;
		}

		MaskStatus maskStatus = new MaskStatus(form);

		if (!maskStatus.getHasRequired()) {
			return Status.STATUS_GREEN;
		}

		// With errors present, a form whose required fields are all filled still counts as green.
		if (maskStatus.getHasErrors()) {
			if (maskStatus.getAllFilled()) {
				return Status.STATUS_GREEN;
			} else {
				return Status.STATUS_RED;
			}
		} else if (maskStatus.getValid()) {
			return Status.STATUS_GREEN;
		} else {
			return Status.STATUS_YELLOW;
		}
	}

}
