package ch.talterio.jastine.data;

/** A number field of the form data (part 003's attachment presets, see {@link DataElement}). */
public interface NumberElement extends DataElement {
}
