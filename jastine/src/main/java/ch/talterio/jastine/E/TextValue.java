package ch.talterio.jastine.E;

/**
 * Keeps the value string unchanged; A does not convert or check it.
 */
public class TextValue extends m {

  /**
   * Konstruktor mit Uebernahme des Value-Strings, jedoch ohne zusaetzliche Datentyp-Konsistenzpruefung
   */
  public TextValue (K fd) {
    super(fd.Ć());
  }

  /**
   * Konstruktor mit Uebernahme des Value-Strings, jedoch ohne zusaetzliche Datentyp-Konsistenzpruefung
   */
  public TextValue (String value) {
    super(value);
  }

  protected String A( String value)
  {
    return value;
  }

}
