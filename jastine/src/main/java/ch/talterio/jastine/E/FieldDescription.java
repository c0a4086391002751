package ch.talterio.jastine.E;

/**
 * A field description whose value string a converter (013 E/TextValue) takes over.
 */
public interface FieldDescription {

  /** The field's value string. */
  String getValueString();
}
