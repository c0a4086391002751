package ch.talterio.jfw.valuelist;

/**
 * One entry of a value list: a numeric key and its text.
 */
public class VVi extends ch.talterio.jfw.model.KeyedItem {

	public VVi(int key, String text) {
		super(key, text);
	}
}
