package ch.talterio.jastine.pub.vs.nat.attachments.api;

/** The cloud document service refused the user name or password. */
public class LoginFailedException extends ServiceException {

	public LoginFailedException(String message) {
		// A class of its own, so callers can tell a refused login from other failures.
		super(message);
	}
}
