/*
 * Runs the cloud login on a background worker thread that waits for the UI to supply credentials.
 * startLogin launches run, which first checks whether the stored token is still accepted. If it is
 * not, run asks the EDT to show the login dialog and blocks until submitCredentials,
 * submitSecondFactor or cancelLogin wakes it. It then posts the credentials to api/login and keeps
 * the returned Set-Cookie value as the token, which the download handler passes to ServiceCall.
 * loginState records progress using the codes listed at its field, and awaitLoginThread lets
 * callers block until the thread ends.
 */
package ch.talterio.jastine.pub.vs.nat.cloud;

import ch.talterio.jastine.pub.vs.nat.attachments.api.AuthSettings;
import ch.talterio.jastine.pub.vs.nat.attachments.api.ClientContext;
import ch.talterio.jastine.pub.vs.nat.attachments.api.ConnectionException;
import ch.talterio.jastine.pub.vs.nat.attachments.api.HttpStatusException;
import ch.talterio.jastine.pub.vs.nat.attachments.api.LoginFailedException;
import ch.talterio.jastine.pub.vs.nat.attachments.api.ServiceException;
import ch.talterio.jfw.MessageBox;
import ch.talterio.jfw.nativeview.login.NativeLoginView;
import ch.talterio.jfw.thread.WorkerThread;
import ch.talterio.jfw.app.AppContext;

import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;
import org.json.simple.JSONObject;

/**
 * Handles Login for the TrustDrive Cloud.
 * 
 *
 */
public class CloudLoginHandler implements AuthSettings, Runnable {

	/** Logging Facility */
	static final Logger log = Logger.getLogger("TrustDriveLoginHandler");
	
	ClientContext config = null;
	/**
	 * Replaced on every startLogin, and awaitLoginThread joins only the most recent thread.
	 */
	WorkerThread loginThread = null;
	
	private String username = null;
	private char[] password = null;
	/**
	 * The Set-Cookie header value from the last successful login, sent as the Cookie on later
	 * calls; it stays null until then.
	 */
	private String token = null;
	// 0 unknown, 1 canceled, 2 credentials available, 3 second factor available, 4 logged in, 5 login error
	private int loginState = 0;
	
	/**
	 * Creates a {@link CloudLoginHandler}. Call {@link #startLogin(String, String, NativeLoginView)} to
	 * start the login thread.
	 * 
	 * @param config
	 */
	public CloudLoginHandler(ClientContext config){
		this.config = config;
	}
	
	@Override
	public void startLogin(String userName, String url, NativeLoginView _ignored){
		loginThread = new WorkerThread(this, "CloudAttachmentLoginThread");
		loginThread.start();
	}

	@Override
	public int getLoginState() {
		return loginState;
	}
	
	@Override
	public Object getToken() {
		return token;
	}
	
	@Override
	synchronized public void submitCredentials(String username, char[] password) {
		this.username = username;
		this.password = password;
		// The fields are written and notify is called while holding the monitor that
		// waitForUserInput waits on, so the woken thread sees state 2 and the new credentials.
		this.loginState = 2;
		notify();
	}

	@Override
	synchronized public void submitSecondFactor(char[] token){
		// Moves to state 3 and wakes the login thread, which then calls performLogin with the
		// username and password already held.
		loginState = 3;
		notify();
	}
	
	@Override
	synchronized public void cancelLogin(){
		loginState = 1;
		notify();
	}
	
	@Override
	public void awaitLoginThread(){
		// Interrupts are swallowed and the join is retried, so this returns only after the thread
		// has ended, or at once when no thread is running.
		while (true) {
			try {
				if (loginThread != null && loginThread.isAlive()) {
					loginThread.join();
				}
				break;
			} catch (InterruptedException e) {
			}
		}
	}
	
	@Override
	public String getUsername(){
		return null;
	}
	
	@Override
	public String getDomain(){
		return null;
	}
	
	@Override
	public NativeLoginView getLoginPanel(){
		return null;
	}
	
	@Override
	public String getLoginUrl() {
		return null;
	}

	@Override
	public void clearSession() {
	}
	
	
	
// ------------- Login Thread -- Implementation    --------------------------------------
	
	@Override
	public void run(){
		// A state of 4 left from an earlier run is reset to 0 when the server reports that the
		// session needs a new login.
		if (loginState == 4){
			if (isLoginRequired()){	// has timed out
				loginState = 0;
			}
		}
		
		if (isLoginRequired()){
			// Loops until a login succeeds or the user cancels; each failure shows an error
			// message and then reopens the dialog.
			while (true){
				showLoginDialog(); // call EDT to open dialog

				// The dialog opens asynchronously, so this thread blocks here until a submit or
				// cancel method calls notify.
				waitForUserInput();

				if (loginState == 1){
					return;
				}
				
				try {
					performLogin();
					return;		// done
				} catch (LoginFailedException lfe){
					MessageBox.showError(
							config.getView().getParentComponent(), 
							AppContext.getResources(), 
							"cloud.login.badcredentials" 
					);
				} catch (ServiceException se) {
					MessageBox.showError(
							config.getView().getParentComponent(), 
							AppContext.getResources(), 
							"cloud.import.connectivityError"
					);
				}
			} 
		}	
	}

	/**
	 * wait requires holding this object's monitor, hence synchronized. An interrupt repeats the
	 * wait instead of abandoning the login.
	 */
	private synchronized void waitForUserInput(){
		// wait for notify "user-data available"
		while (true) {
			try {
				wait();
				break;
			} catch (InterruptedException ie) {
			}
		}
	}
	private void showLoginDialog(){
		// Swing components must be used on the EDT, so the dialog is queued there while this
		// worker thread carries on.
		SwingUtilities.invokeLater(new Runnable(){
			@Override
			public void run() {
				config.getView().getLoginDialog().showDialog();
			}			
		});
	}
	
	public void performLogin() throws ServiceException{

		JSONObject jsonTxt = new JSONObject();
		jsonTxt.put("username", username);
		// The char[] password is turned into a String so it can go into the JSON body.
		jsonTxt.put("password", new String(password));
		
		try {
			// The token may still be null at this point; callPost does not send a cookie in any
			// case.
			ServiceCall serviceCall = new ServiceCall(getToken());
			// With extractCookie set to true, callPost returns the Set-Cookie header value instead
			// of a parsed body.
			Object result = serviceCall.callPost("api/login", jsonTxt, true);
			token = (String)result;
			loginState = 4;
		} catch (HttpStatusException hse){
			// Only HTTP 400 counts as bad credentials. Other status codes are reported as a
			// connection error.
			if (hse.getStatusCode() == 400){ // authentication failed
				loginState = 0;
				LoginFailedException lfe = new LoginFailedException("Benutzername oder Password falsch.");
				log.warn(lfe.getMessage());
				throw lfe;
			}
			// State 5 marks a login error other than bad credentials.
			loginState = 5;
			throw new ConnectionException(hse);
		} catch (ServiceException se) {
			loginState = 5;
			throw new ConnectionException(se);
		}
	}
	
	/**
	 * Waits two seconds and then sets the login state to logged in.
	 * */
	public void pauseBeforeRetry(){
		try {
			Thread.sleep(2000);
		} catch (InterruptedException ie) {
		}
		loginState = 4;
	}
	
	/**
	 * Checks if authentication is required (if session has timed out).
	 * 
	 * @return
	 */
	public boolean isLoginRequired(){
		// Without a token no login has taken place, so the server is not asked.
		if (getToken() == null){
			return true;
		}
		try {
			ServiceCall serviceCall = new ServiceCall(getToken());
			JSONObject response = (JSONObject) serviceCall.callGet("api/getLoginInformation", true, null);

			// The flag arrives as a string; any value other than true, ignoring case, counts as
			// still logged in.
			String value =  (String) response.get("isLoginRequired");
			if ("true".equalsIgnoreCase(value)){
				return true;
			}else{
				return false;
			}
		} catch (ServiceException se1) {  // check only to initiate login dialog if possible...
			return true;
		}
	}
	
	

}
