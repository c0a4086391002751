package ch.talterio.jastine.gui;

import java.util.HashMap;
import java.util.Map;

/**
 * Remembers per page (page key) which field had the focus last, by name or by index, so the
 * focus goes back there when the page is shown again. Index -1: look the field up by name.
 */
public class FocusMemory {

	/**
	 * One instance for the whole program, so a page finds its focus again whichever window asks.
	 */
	private static final FocusMemory SHARED = new FocusMemory();

	private final Map<String, String> names = new HashMap<String, String>();
	private final Map<String, Integer> indexes = new HashMap<String, Integer>();

	/** The memory all pages share. */
	public static FocusMemory getShared() {
		return SHARED;
	}

	public String getLastFieldName(String pageKey) {
		return names.get(pageKey);
	}

	public void setLastFieldName(String pageKey, String fieldName) {
		names.put(pageKey, fieldName);
	}

	/**
	 * -1 when nothing was stored for the page, the signal to use getLastFieldName instead.
	 */
	public int getLastFieldIndex(String pageKey) {
		Integer i = indexes.get(pageKey);
		return i == null ? -1 : i.intValue();
	}

	public void setLastFieldIndex(String pageKey, int index) {
		indexes.put(pageKey, Integer.valueOf(index));
	}
}
