package ch.talterio.jastine.E;

/**
 * Converter that returns the data unchanged.
 */
public class IdentityConverter extends m {
	/**
	 * The converter prefix is taken from the attributes' ĉ().
	 */
	public IdentityConverter(K attributes) {
		super(attributes.ĉ());
	}

	public IdentityConverter(String pre) {
		super(pre);
	}


	@Override
	protected String convert(String data) {
		return data;
	}
}
