package ch.talterio.jastine.E;

public class R extends E {
	private String text;

	public R() {
		this( null, null );
	}

	public R( t model, K parent ) {
		this( model, parent, null );
	}

	public R( t model, K parent, int maxTextLength ) {
		this( model, parent, null, 3, maxTextLength );
	}

	public R( t model, K parent, String id ) {
		this( model, parent, id, 3, -1 );
	}

	public R( t model, K parent, String id, int visibility ) {
		this( model, parent, id, visibility, -1 );
	}

	public R( t model, K parent, String id, int visibility, int maxTextLength ) {
		super( model, parent, id, visibility, maxTextLength );
	}

	public byte getDatatype() {
		return 2;
	}

	public boolean Q(Object o) {
		if (o instanceof String)
			text = (String) o;
		else if (o == null)
			text = null;
		else
			text = o.toString();

		if ( text != null ) {
			text = text.trim();
			if ( !ch.talterio.jfw.tools.E.M( text ) ) {
				text = null;
			}
		}

		if (getMaxTextLength() != -1 && text != null && text.length() > getMaxTextLength()) {
			text = text.substring(0, getMaxTextLength());
		}

		return true;
	}

	public String Đ() {
		return text;
	}

	public String ą() {
		return text;
	}

	public Object getObjectValue() {
		return ą();
	}
	
	public boolean ე() {
		String oldValue = text;
		Q( ღ() );
		if ( oldValue == null ) {
			return text != null;
		}
		return ! oldValue.equals( text );
	}

	public String ღ() {
		return text;
	}

	public boolean S(Object value) {
		return ch.talterio.jfw.tools.E.B( ą(), (String) value );
	}

	public boolean Ď() {
		if (X(2) && text != null && text.length() > 0)
			return true;
		else
			return false;
	}

	public boolean Ċ() {
		if (text != null && text.length() > 0)
			return true;
		else
			return false;
	}

	public String ć() {
		String s = ą();
		return (null == s ? "" : s);
	}
	
  public void U( String value ) {
    O( value );
  }

	public boolean Ĉ() {
		return Ċ();
	}
	
  public String ყ() {
    V( 1 );
    return null;
  }
}
