package ch.talterio.jastine.E;

/**
 * Base of the value converters of a field (013 E/TextValue): takes over the value string and
 * passes it through {@link #A(String)}, the subclass's data type conversion and check.
 */
public abstract class m {

  protected final String value;

  protected m(String value) {
    this.value = A(value);
  }

  /** Converts and checks the value string for the subclass's data type. */
  protected abstract String A(String value);
}
