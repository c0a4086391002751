package ch.talterio.jfw.model;

import ch.talterio.geo.model.MunicipalityEntry;

/** A municipality as an entry of the municipality choice: code = its key, text = its name. */
public class MunicipalityItem extends AttachmentType {

	public MunicipalityItem(MunicipalityEntry entry) {
		// A null entry gives an item with an empty key and an empty name.
		super(entry == null ? "" : String.valueOf(entry.getKey()), entry == null ? "" : entry.getName());
	}
}
