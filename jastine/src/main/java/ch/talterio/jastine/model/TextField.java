/*
 * Holds one text value for a model data element. acceptsValue turns any input into a string, trims
 * it, stores null when Tools.isNotEmpty rejects it, and cuts it to the maximum length unless that
 * is -1. The getters return this stored text, and getStringValue turns null into "".
 */
package ch.talterio.jastine.model;

public class TextField extends DataElement implements TextElement {

  private String text;

  public TextField() {
    this(null, null);
  }

  public TextField(final AutosaveListener maske, final ModelNode parent) {
    this(maske, parent, null);
  }

  public TextField(final AutosaveListener maske, final ModelNode parent, final int index) {
    this(maske, parent, null, 3, index);
  }

  public TextField(final AutosaveListener maske, final ModelNode parent, String display) {
    this(maske, parent, display, 3, -1);
  }

  public TextField(final AutosaveListener maske, final ModelNode parent, String display, int typ) {
    this(maske, parent, display, typ, -1);
  }

  public TextField(final AutosaveListener maske, final ModelNode parent, String display, int typ, final int index) {
    super(maske, parent, display, typ, index);
  }

  @Override
  public byte getDatatype() {
    return DATATYPE_TEXT;
  }

  @Override
  public boolean acceptsValue(Object newValue) {
    if (newValue instanceof String) {
      text = (String)newValue;
    } else if (newValue == null) {
      text = null;
    } else {
      text = newValue.toString();
    }
    // Trimming comes before the emptiness test, so whitespace-only input is stored as null.
    if (text != null) {
      text = text.trim();
      if (!ch.talterio.jfw.tools.Tools.isNotEmpty(text))
        text = null;
    }
    // A limit of -1 means no limit; with a limit of 5, "  hello world " trims to "hello world" (11
    // chars) and is cut to "hello".
    if (this.getMaxTextLength() != -1 && text != null && text.length() > (this.getMaxTextLength()))
      text = text.substring(0, this.getMaxTextLength());
    // Every input is accepted; it is only normalized.
    return true;
  }

  @Override
  public String getFormattedValue() {
    return text;
  }

  @Override
  public String toStringRepresentation() {
    return text;
  }

  @Override
  public Object getObjectValue() {
    return toStringRepresentation();
  }


  @Override
  public boolean allowsUpdate() {
    String old = text;
    // Normalizes the stored text again, so this returns true only if that changes it, for example
    // after the maximum length has shrunk.
    acceptsValue(getRawText());
    return old == null ? text != null : !old.equals(text);
  }

  public String getRawText() {
    return text;
  }

  @Override
  public boolean isCurrentValue(Object value) {
    // A non-null argument that is not a String makes this cast throw ClassCastException.
    return ch.talterio.jfw.tools.Tools.isSameText(toStringRepresentation(), (String)value);
  }

  public String clearText() {
    // Sets flag 1 and always returns null; the stored text is left unchanged.
    addFlag(1);
    return null;
  }

  @Override
  public boolean isTransient() {
    // True only when flag 2 is set and the text is non-empty.
    if (hasFlag(2) && text != null && text
      .length() > 0) {
      return true;
    }
    return false;
  }

  @Override
  public boolean isNullable() {
    if (text != null && text.length() > 0) {
      return true;
    }
    return false;
  }

  @Override
  public String getStringValue() {
    String theText = this.toStringRepresentation();
    return null == theText ? "" : theText;
  }

  @Override
  public void setStringValue(String text) {
    setValueAndNotify(text);
  }

  @Override
  public boolean isSortable() {
    return this.isNullable();
  }

}
