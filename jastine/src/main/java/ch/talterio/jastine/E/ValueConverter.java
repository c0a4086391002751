package ch.talterio.jastine.E;

/**
 * Base of the value converters of a field (013 E/TextValue): takes over the value string and
 * passes it through {@link #convert(String)}, the subclass's data type conversion and check.
 */
public abstract class ValueConverter {

  protected final String value;

  protected ValueConverter(String value) {
    // The base constructor calls convert(), before the subclass's own fields are set, so convert()
    // must not rely on them.
    this.value = convert(value);
  }

  /** Converts and checks the value string for the subclass's data type. */
  protected abstract String convert(String value);
}
