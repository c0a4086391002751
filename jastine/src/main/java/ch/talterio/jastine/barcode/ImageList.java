package ch.talterio.jastine.barcode;

import java.util.ArrayList;

/** The images of a rendered barcode, one per macro PDF417 segment, in segment order. */
public class ImageList extends ArrayList<BarcodeImage> {

	/**
	 * ArrayList is Serializable, hence the fixed serial version.
	 */
	private static final long serialVersionUID = 1L;
}
