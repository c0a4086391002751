package ch.talterio.jastine.element;

/** A date field of the tax model (getDate/setDate). */
public interface DateFieldElement extends FieldElement {
}
