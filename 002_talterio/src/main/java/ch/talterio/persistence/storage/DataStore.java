package ch.talterio.persistence.storage;

import ch.talterio.jastine.AppContext;
import ch.talterio.jastine.element.ContainerElement;
import ch.talterio.jastine.pub.gr.jur.model.StaticElementAccessor;

import java.util.Calendar;

/**
 * The firm's master data of the open return (program 002): the MDT_* fields of the model's group
 * StaticElements, read and written by name. {@link #commit()} marks the return as changed.
 */
public class DataStore {

	private static final DataStore INSTANCE = new DataStore();

	public static DataStore getInstance() {
		return INSTANCE;
	}

	private StaticElementAccessor accessor() {
		// A new accessor each call over whichever model is current, so a newly opened return is
		// seen.
		return new StaticElementAccessor(AppContext.getInstance().getModel());
	}

	/** The field's number as int (0 when empty or missing). */
	public int getInt(String name) {
		return accessor().getInt(name);
	}

	public String getString(String name) {
		return accessor().getString(name);
	}

	/** The field's date, or null. */
	public Calendar getCalendar(String name) {
		ContainerElement statics = AppContext.getInstance().getStaticElements();
		// Null when no return is open.
		return statics == null ? null : statics.getDateValue(name);
	}

	/** Sets the field (text, number as Double, date as Calendar, or null to empty it). */
	public void put(String name, Object value) {
		// the model's date fields take a Date (the dialogs' dates come as Calendar)
		accessor().setValue(name, value instanceof Calendar ? ((Calendar) value).getTime() : value);
	}

	/** Marks the return as changed, so that it is saved. */
	public void commit() {
		ContainerElement statics = AppContext.getInstance().getStaticElements();
		// Without an open return, nothing is marked.
		if (statics != null) {
			statics.setChanged();
		}
	}
}
