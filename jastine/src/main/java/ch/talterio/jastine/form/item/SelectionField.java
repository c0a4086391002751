package ch.talterio.jastine.form.item;

/**
 * A field component that lets the user pick its value itself (a spinner-like field); FormField
 * offers no calculator on it.
 */
public interface SelectionField {
}
