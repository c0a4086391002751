package ch.talterio.jastine.form.item;

/** A preset (read-only) field that shows its date in one of the tax model's date formats. */
public interface PresetField {

	/** Index of the tax model's date format the field uses. */
	int getDateStyle();
}
