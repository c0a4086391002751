package ch.talterio.jfw.widgets;

import ch.talterio.jfw.valuelist.VVi;

/**
 * Text of a value-list entry as a combo box shows it in its display mode: 0 the text, 1 the key,
 * 2 the key followed by the text.
 */
public final class ItemFormatter {

	private ItemFormatter() {
	}

	/**
	 * A null item gives "". A mode other than 1 or 2 shows the text. Key 7 with text "Bern" in
	 * mode 2 gives "7 Bern".
	 */
	public static String format(VVi item, int displayMode) {
		if (item == null)
			return "";
		switch (displayMode) {
		case 1:
			return String.valueOf(item.getKey());
		case 2:
			return item.getKey() + " " + item.getText();
		default:
			return item.getText();
		}
	}
}
