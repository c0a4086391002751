package ch.talterio.jfw.data;

/**
 * Key of a stored value: the owner that stores it and the value's key ("<key>:<n>:null").
 * Two keys are equal when owner and key are.
 */
public final class ElementKey {

	private final Object owner;
	private final String key;

	public ElementKey(Object owner, String key) {
		this.owner = owner;
		this.key = key;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof ElementKey)) {
			return false;
		}
		ElementKey k = (ElementKey) o;
		// Owners compare by identity, so equal but distinct owners give different keys; hashCode
		// uses identityHashCode to match.
		return owner == k.owner && (key == null ? k.key == null : key.equals(k.key));
	}

	@Override
	public int hashCode() {
		return System.identityHashCode(owner) * 31 + (key == null ? 0 : key.hashCode());
	}
}
