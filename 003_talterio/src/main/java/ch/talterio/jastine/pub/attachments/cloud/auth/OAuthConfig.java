package ch.talterio.jastine.pub.attachments.cloud.auth;

import ch.talterio.jfw.UserSettings;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * Sign-in settings of the cloud document service (OAuth authorization code flow): where the
 * sign-in page is, the client id the program signs in as, the address the sign-in returns to,
 * the tenant context and whether deputies may sign in. The values come from the settings
 * (defaults in AttachmentSettings.properties).
 */
public class OAuthConfig {

	public static final String AUTHORIZE_URL = "jastine.pub.attachments.cloud.oauth.authorizeurl";
	public static final String CLIENT_ID = "jastine.pub.attachments.cloud.oauth.clientid";
	public static final String REDIRECT_URL = "jastine.pub.attachments.cloud.oauth.redirecturl";
	public static final String CONTEXT = "jastine.pub.attachments.cloud.oauth.context";
	public static final String DEPUTY_LOGIN = "jastine.pub.attachments.cloud.deputylogin";

	/**
	 * Read on every call, so a changed setting applies to the next URL built.
	 */
	private String get(String key) {
		return UserSettings.getInstance().getString(key);
	}

	public String getContext() {
		return get(CONTEXT);
	}

	/** "true" when deputies (fiduciaries) may sign in for a taxpayer. */
	public String getDeputyLogin() {
		return get(DEPUTY_LOGIN);
	}

	/** The address the sign-in page returns to; the login dialog watches for it. */
	public String getRedirectUrl() {
		return get(REDIRECT_URL);
	}

	/** The sign-in page with client id and return address; callers append "&state=...". */
	public String buildAuthorizeUrl() {
		// Only client id and return address are encoded; the base address is used as set. For
		// example, a client id "a b" becomes "a+b".
		return get(AUTHORIZE_URL) + "?response_type=code&client_id=" + encode(get(CLIENT_ID)) + "&redirect_uri="
				+ encode(getRedirectUrl());
	}

	private static String encode(String s) {
		// A missing value encodes as empty text, so the URL still builds.
		return URLEncoder.encode(s == null ? "" : s, StandardCharsets.UTF_8);
	}
}
