package ch.talterio.jastine.element;

/** A number field of the tax model (getDoubleValue/setDoubleValue). */
public interface DoubleFieldElement extends FieldElement {
}
