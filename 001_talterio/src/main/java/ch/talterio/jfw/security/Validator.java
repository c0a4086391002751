package ch.talterio.jfw.security;

/**
 * Checks a new password of a tax file: it must not be empty (the password field takes at most 20
 * characters); the checked password is then handed on with getPassword().
 */
public class Validator {

	private String password;

	public boolean validate(String candidate) {
		if (candidate == null || candidate.length() == 0) {
			// A failed check also clears the earlier password, so getPassword then gives null.
			password = null;
			return false;
		}
		password = candidate;
		return true;
	}

	/** The last password that passed {@link #validate(String)}, else null. */
	public String getPassword() {
		return password;
	}
}
