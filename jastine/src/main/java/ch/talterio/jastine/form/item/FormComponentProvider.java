package ch.talterio.jastine.form.item;

import ch.talterio.jastine.barcode.BarcodeMessage;

/** A field component that shows a barcode; the field's value is the barcode's message. */
public interface FormComponentProvider {

	/**
	 * The barcode's message becomes the field's value.
	 */
	void setBarcode(BarcodeMessage barcode);
}
