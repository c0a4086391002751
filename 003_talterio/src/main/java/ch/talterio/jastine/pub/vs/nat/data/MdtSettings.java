package ch.talterio.jastine.pub.vs.nat.data;

import ch.talterio.jastine.element.ContainerElement;
import ch.talterio.jastine.element.ElementContainer;

import java.util.Date;

/**
 * The settings a tax return keeps with itself (the MDT_* fields of its StaticElements: kind of
 * return MDT_NArt, taken over MDT_BUebernommen, occupation ...), read and written by name. A field
 * the model does not hold reads as empty (0, null) and is not written.
 */
public class MdtSettings {

	private final ElementContainer taxFile;

	public MdtSettings(ElementContainer taxFile) {
		this.taxFile = taxFile;
	}

	private ContainerElement field(String name) {
		// A null tax file or a missing StaticElements child makes every field count as missing.
		// Getters then return null or 0, and setters do nothing.
		ContainerElement statics = taxFile == null ? null : taxFile.getChild("StaticElements");
		return statics == null ? null : statics.getElement(name);
	}

	public String getString(String name) {
		ContainerElement f = field(name);
		String value = f == null ? null : f.getString();
		// An empty value is returned as null, so callers only need to test for null.
		return value == null || value.length() == 0 ? null : value;
	}

	public int getInt(String name) {
		ContainerElement f = field(name);
		// A missing field and a stored 0 both read as 0. The cast cuts any fraction toward zero,
		// so 2.7 reads as 2.
		return f == null ? 0 : (int) f.getNumber();
	}

	public Date getDate(String name) {
		ContainerElement f = field(name);
		ch.talterio.jfw.types.date.DateValue date = f == null ? null : f.getDate();
		return date == null ? null : date.getTime();
	}

	public void setValue(String name, Object value) {
		ContainerElement f = field(name);
		if (f != null) {
			f.setValue(value);
		}
	}

	public void setDate(String name, Date value) {
		ContainerElement f = field(name);
		if (f != null) {
			// A null date clears the field rather than leaving it unchanged.
			f.setDate(value == null ? null : new ch.talterio.jfw.data.date.DateValue(value));
		}
	}
}
