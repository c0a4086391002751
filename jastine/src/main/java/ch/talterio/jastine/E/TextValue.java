package ch.talterio.jastine.E;

/**
 * Keeps the value string unchanged: convert neither converts nor checks it.
 */
public class TextValue extends ValueConverter {

  /**
   * Konstruktor mit Uebernahme des Value-Strings, jedoch ohne zusaetzliche Datentyp-Konsistenzpruefung
   */
  public TextValue (FieldDescription fd) {
    super(fd.getValueString());
  }

  /**
   * Konstruktor mit Uebernahme des Value-Strings, jedoch ohne zusaetzliche Datentyp-Konsistenzpruefung
   */
  public TextValue (String value) {
    super(value);
  }

  protected String convert( String value)
  {
    return value;
  }

}
