package ch.talterio.jastine.pub.vs.nat.attachments.api;

import ch.talterio.jfw.nativeview.login.NativeLoginView;

/**
 * Sign-in to the cloud document service: collects the credentials, signs in and holds the session token.
 */
public interface AuthSettings {

	void startLogin(String userName, String url, NativeLoginView view);

	/** 0 unknown, 1 canceled, 2 credentials available, 3 second factor available, 4 logged in, 5 login error. */
	int getLoginState();

	Object getToken();

	void submitCredentials(String username, char[] password);

	void submitSecondFactor(char[] token);

	void cancelLogin();

	void awaitLoginThread();

	String getUsername();

	String getDomain();

	NativeLoginView getLoginPanel();

	String getLoginUrl();

	void clearSession();

	/** Stores a credential the sign-in received (e.g. the OAuth "code"), as {@link #submitCredentials}. */
	default void setCredential(String name, char[] value) {
		// Only a default: the name goes in as the user name, so an implementation without its own
		// version treats the credential like a password login.
		submitCredentials(name, value);
	}

	/** Discards what the sign-in collected, as {@link #cancelLogin()}. */
	default void clear() {
		// Same effect as cancelLogin() unless overridden.
		cancelLogin();
	}
}
