/*
 * Runs an OAuth-style sign-in inside a modal Swing dialog by embedding a JavaFX WebView, and
 * stores the authorization code it receives in the given AuthSettings. The constructor builds the
 * Swing content around a splash panel and queues WebView setup on the JavaFX thread. showDialog
 * then queues the authorize URL with a random state token and, after a short delay, swaps the
 * splash for the browser. Engine listeners watch for the redirect URL, parse code and state, and
 * either pass the code to handleAuthCode or clear the settings; both paths close the dialog
 * through shutdownWebView. Load-state changes start and stop a TimeoutMonitor, which reports back
 * through onConnectionTimeout, and all engine access goes through Platform.runLater while Swing
 * changes go through SwingUtilities.invokeLater.
 */
package ch.talterio.jastine.pub.vs.nat.cloud.login;

import ch.talterio.jastine.pub.vs.nat.attachments.api.AuthSettings;
import ch.talterio.jastine.pub.attachments.cloud.auth.OAuthConfig;
import ch.talterio.jfw.AppContext;
import ch.talterio.jfw.Messages;
import ch.talterio.jfw.ProductInfo;
import ch.talterio.jfw.thread.WorkerThread;

import ch.talterio.jfw.timeout.ConnectionTimeoutListener;
import ch.talterio.jfw.timeout.TimeoutMonitor;
import ch.talterio.jfw.tools.Tools;
import ch.talterio.jfw.gui.BaseDialog;
import ch.talterio.jfw.gui.BasePanel;
import ch.talterio.jfw.ui.BrowserLauncher;

import com.sun.webkit.WebPage;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.security.SecureRandom;

import javafx.application.Platform;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.concurrent.Worker;
import javafx.embed.swing.JFXPanel;
import javafx.event.EventHandler;
import javafx.scene.Scene;
import javafx.scene.web.WebEngine;
import javafx.scene.web.WebEvent;
import javafx.scene.web.WebView;

import javax.swing.JLayeredPane;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;

public class LoginDialog extends BaseDialog implements ConnectionTimeoutListener {

    static final Logger logger = Logger.getLogger("DocAppLoginDialog");

    private static final Integer popupLayer = new Integer(JLayeredPane.DEFAULT_LAYER.intValue() + 1);
    private static final Integer modalLayer = new Integer(popupLayer.intValue() + 1);

    private JFXPanel fxPanel;
    private WebEngine webEngine;
    private BasePanel rootPanel;
    private SplashPanel splashPanel;

    private JLayeredPane layeredPane;

    private String savedUrl = null;

    /**
     * Created on first use by getStateToken and then reused, so the token sent in the authorize
     * URL and the one compared against the redirect's state are the same value.
     */
    private String stateToken = null;
    private AuthSettings settings;
    /**
     * Guards handleAuthCode so the code is stored and the shutdown triggered only once.
     */
    boolean tokenRequested = false;
    /**
     * Set on the first status event whose location starts with the redirect URL, so later status
     * events on the same page are ignored.
     */
    boolean redirectHandled = false;
    TimeoutMonitor loadMonitor;

    public LoginDialog(java.awt.Dialog parent, AuthSettings settings) {
        super(parent, "cloud.dialog.logintitle", true);

        this.settings = settings;
        // Needs the configured timeout when the dialog is built; the monitor is only started
        // later, when a load is scheduled.
        this.loadMonitor = new TimeoutMonitor(this, getTimeoutMillis());

        buildUi();
    }

    private void buildUi() {
        fxPanel = new JFXPanel();
        rootPanel = new BasePanel(new BorderLayout());

        // Java FX in eigenem Thread...
        initWebView();

        // The splash fills the center first; fxPanel is added only by the delayed swap in
        // showDialog.
        splashPanel = new SplashPanel();
        rootPanel.add(splashPanel, BorderLayout.CENTER);
        setContentPane(rootPanel);
    }

    private void initWebView() {
        // The WebView must be created on the JavaFX thread, so this returns before webEngine is
        // set. loadUrl also uses runLater, which runs tasks in order, so its load always finds the
        // engine ready.
        Platform.runLater(new Runnable() {
            @Override
            public void run() {
                WebView browser = new WebView();
                LoginDialog.this.webEngine = browser.getEngine();

                webEngine.setJavaScriptEnabled(true);
                // Installs a fresh in-memory CookieManager as the JVM-wide default, which the
                // WebView uses for its cookies. Every other HTTP client in the process shares it.
                CookieHandler.setDefault(new CookieManager());

                //Page Title Listener
                webEngine.titleProperty().addListener(new ChangeListener<String>() {
                    @Override
                    public void changed(ObservableValue<? extends String> observable, String oldValue, final String newValue) {
                        // Quick'n'dirty-Variante, um Auth-Fehlschlag abzufangen
                        if (newValue != null && newValue.contains("Apache")) {
                            loadMonitor.stop();
                            SwingUtilities.invokeLater(new Runnable() {
                                @Override
                                public void run() {
                                    if (Messages.showOptionDialog("VSTax 2019", "cloud.login.autherror", JOptionPane.QUESTION_MESSAGE, JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
                                        BrowserLauncher.open(AppContext.getInstance().getProperties().getString("jastine.pub.attachments.cloud.telltaxstatus"));
                                    }
                                }
                            });
                        }
                        // The dialog title follows every page title change, including null.
                        SwingUtilities.invokeLater(new Runnable() {
                            @Override
                            public void run() {
                                LoginDialog.this.setTitle(newValue);
                            }
                        });
                    }
                });

                //StatusListener catches the redirectUrl with code & state
                webEngine.setOnStatusChanged(new EventHandler<WebEvent<String>>() {
                    @Override
                    public void handle(final WebEvent<String> event) {
                        if (!redirectHandled) {
                            String currentUrl = ((WebEngine) event.getSource()).getLocation();
                            logger.debug("Actual Site in Webview: " + currentUrl);
                            // The redirect URL from OAuthConfig is matched as a prefix, so any
                            // query string after it still matches.
                            if (currentUrl != null && currentUrl.startsWith(new OAuthConfig().getRedirectUrl())) {
                                redirectHandled = true;
                                String code = null;
                                // For example, in "r?code=ab&state=cd" the index pos is 2 and the
                                // text after "code=" is "ab&state=cd". The "&" sits at offset 2,
                                // so l becomes 2+7=9 and substring(7,9) gives "ab". Without a
                                // following "&", the value runs to the end of the URL.
                                int pos = currentUrl.indexOf("code=");
                                if (pos > -1) {
                                    // Nun brauchen wir nur noch den Code, alles andere danach interessiert nicht
                                    int l = currentUrl.substring(pos + 5, currentUrl.length()).indexOf("&");
                                    if (l < 0) {
                                        l = currentUrl.length();
                                    } else {
                                        l += pos + 5;
                                    }
                                    code = currentUrl.substring(pos + 5, l);
                                    logger.debug("Extracted code: " + code);
                                }
                                String state = null;
                                // The same scan for "state=": in the example above pos is 10, no
                                // "&" follows, so l is the length 18 and substring(16,18) gives
                                // "cd".
                                pos = currentUrl.indexOf("state=");
                                if (pos > -1) {
                                    // Nun brauchen wir nur noch den State, alles andere danach interessiert nicht
                                    int l = currentUrl.substring(pos + 6, currentUrl.length()).indexOf("&");
                                    if (l < 0) {
                                        l = currentUrl.length();
                                    } else {
                                        l += pos + 6;
                                    }
                                    state = currentUrl.substring(pos + 6, l);
                                    logger.debug("Extracted state: " + state);
                                }
                                // The code is accepted only if both parameters are present and the
                                // state equals this dialog's token, ignoring case. Any other
                                // outcome shows the error prompt, clears the settings and closes
                                // the dialog.
                                if (code != null && state != null && getStateToken().equalsIgnoreCase(state)) {
                                    final String finalCode = code;
                                    SwingUtilities.invokeLater(new Runnable() {
                                        @Override
                                        public void run() {
                                            handleAuthCode(finalCode);
                                        }
                                    });
                                } else {  // Fehler beim oAuth-SignIn
                                    // Tun wir mal ALLES löschen
                                    SwingUtilities.invokeLater(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (Messages.showOptionDialog("VSTax 2019", "cloud.login.autherror", JOptionPane.QUESTION_MESSAGE, JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
                                                BrowserLauncher.open(AppContext.getInstance().getProperties().getString("jastine.pub.attachments.cloud.telltaxstatus"));
                                            }
                                            settings.clear();
                                            shutdownWebView();
                                        }
                                    });
                                }
                            }
                        }
                    }
                });
                
                
                //Progress Listener
                webEngine.getLoadWorker().workDoneProperty().addListener(new ChangeListener<Number>() {
                    @Override
                    public void changed(ObservableValue<? extends Number> observable, Number oldValue, final Number newValue) {
                        // Progress values are logged on the Swing thread and only when debug
                        // logging is on.
                        if (logger.isDebugEnabled()) {
                            SwingUtilities.invokeLater(new Runnable() {
                                @Override
                                public void run() {
                                    logger.debug("Webview Lade-Fortschritt: " + newValue);
                                }
                            });
                        }
                    }
                });
                
                // Status Listener
                webEngine.getLoadWorker().stateProperty().addListener(new ChangeListener<Worker.State>() {
                    @Override
                    public void changed(ObservableValue observable, Worker.State oldValue, Worker.State newValue) {
                        logger.debug("Webview Statuswechsel: " + newValue);
                        // CANCELLED, READY, FAILED and SUCCEEDED all end a load: the timeout stops
                        // and the busy indicator clears. SCHEDULED starts both again, so each page
                        // load gets its own timeout window.
                        switch (newValue) {
                            case CANCELLED:
                            case READY:
                            case FAILED:
                            case SUCCEEDED:
                                loadMonitor.stop();
                                SwingUtilities.invokeLater(new Runnable() {
                                    @Override
                                    public void run() {
                                        Tools.setBusy(fxPanel, false);
                                    }
                                });
                                if (newValue == Worker.State.SUCCEEDED ) {
                                    try {
                                        webEngine.setJavaScriptEnabled(true);
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                    }
                                }
                                break;

                            case SCHEDULED:
                                loadMonitor.start();
                                SwingUtilities.invokeLater(new Runnable() {
                                    @Override
                                    public void run() {
                                        Tools.setBusy(fxPanel, true);
                                    }
                                });
                                break;
                            case RUNNING:
                            default:
                        }
                    }
                });

                // Error Listener
                webEngine.getLoadWorker().exceptionProperty().addListener(new ChangeListener<Throwable>() {
                    @Override
                    public void changed(ObservableValue<? extends Throwable> observable, Throwable oldValue, final Throwable newValue) {
                        SwingUtilities.invokeLater(new Runnable() {
                            @Override
                            public void run() {
                                logger.error("Error in Login-Dialog: " + 
                                        (newValue != null ? (webEngine.getLocation() + "\n" + newValue.getMessage()) 
                                        : (webEngine.getLocation() + "\nUnexpected error.")));
                                // When the monitor reports a timeout, onConnectionTimeout has
                                // already shown its own message and cancelled, so this message and
                                // cancel are skipped.
                                if (!loadMonitor.hasTimedOut()) {
                                    Messages.showMessageDialog(LoginDialog.this, ProductInfo.CURRENT.getName(),
                                            "cloud.login.authConnectivityError");
                                    onCancel();
                                }
                            }
                        });
                    }
                });
 
                // The scene is attached to fxPanel, which stays off screen until showDialog swaps
                // it in.
                final Scene scene = new Scene(browser);
                fxPanel.setScene(scene);
            }
        });
    }

    private void loadUrl(final String url) {
        Platform.runLater(new Runnable() {
            @Override
            public void run() {
                // A null url means the standard sign-in request: the OAuthConfig authorize URL
                // with "&state=" and the token appended. Any other url is loaded as given.
                String query = null;
                String urlString = url;
                if (url != null) {
                    urlString = url;
                } else {
                    // Standard-Query für oAuth: URL + State
                    String baseUrl = new OAuthConfig().buildAuthorizeUrl();
                    query = "&state=" + getStateToken();
                    urlString = baseUrl + query;
                }
                logger.debug("Will load URL: " + urlString);
                if (urlString != null) {
                    webEngine.load(urlString);
                }
            }
        });
    }

    /**
     * Makes 20 bytes from SecureRandom and encodes them with Tools.encode; the result is kept in
     * stateToken for later calls.
     */
    private String getStateToken() {
        if (stateToken == null) {
            byte[] nonce = new byte[20];
            new SecureRandom().nextBytes(nonce);
            stateToken = Tools.encode(nonce);
        }
        return stateToken;
    }

    @Override
    public int showDialog() {
        // The load is queued before the dialog is shown, so the page can load behind the splash.
        Dimension size = new Dimension(450, 400);
        setPreferredSize(size);
        pack();
        splashPanel.repaint();
        loadUrl(null);
        new WorkerThread(new Runnable() {
            @Override
            public void run() {
                // Kleines Timeout, bis zum Erscheinen der Eingabemaske
                try {
                    // The splash stays up for about 2000 ms. An interrupt ends the wait early, and
                    // the swap still happens.
                    Thread.sleep(2000l);
                } catch (InterruptedException e) {
                }
                SwingUtilities.invokeLater(new Runnable() {
                    @Override
                    public void run() {
                        // The swap runs on the Swing thread, and validate lays out the new center
                        // component.
                        rootPanel.remove(splashPanel);
                        rootPanel.add(fxPanel, BorderLayout.CENTER);
                        rootPanel.validate();
                        fxPanel.requestFocusInWindow();
                        logger.debug("Splash removed. Showing Login");
                    }
                });
            }
        }, "TellTax Splash").start();

        return super.showDialog();
    }

    /**
     * Bereinigt das WebEngine-Objekt im JavaFX-Thread und schliesst den Dialog
     */
    private void shutdownWebView() {
        Platform.runLater(new Runnable() {
            @Override
            public void run() {
                webEngine.getLoadWorker().cancel();
                fxPanel.setScene(null);
                // Turning off implicit exit keeps the JavaFX runtime alive after this scene is
                // removed, so a later dialog can use JavaFX again.
                Platform.setImplicitExit(false);
                // close runs only after the load is cancelled and the scene detached on the JavaFX
                // thread.
                SwingUtilities.invokeLater(new Runnable() {
                    @Override
                    public void run() {
                        close();
                    }
                });
            }
        });
    }

    private int getTimeoutMillis() {
        // The property holds seconds, for example 30, which gives 30 * 1000 = 30000 ms.
        return AppContext.getInstance().getProperties().getInteger("jastine.pub.attachments.cloud.timeout") * 1000;
    }

    @Override
    public void onConnectionTimeout(TimeoutMonitor monitor) {
        // The pending load is cancelled on the JavaFX thread, which fires the state listener's
        // CANCELLED branch.
        Platform.runLater(new Runnable() {
            @Override
            public void run() {
                webEngine.getLoadWorker().cancel();
            }
        });
        logger.error("Timeout in Login-Dialog.");
        Messages.showMessageDialog(this, ProductInfo.CURRENT.getName(), "cloud.login.authConnectivityError");
        onCancel();
    }
    
    @Override
    public boolean onCancel() {
        // Cancelling clears any stored credentials before the dialog closes, so no partial sign-in
        // is left behind.
        settings.clear();
        shutdownWebView();
        return false;
    }

    /**
     * Übergibt den erhaltenen Code an die Settings und schliesst anschliessend den Dialog.
     *
     * @param code Der Identifikations-Code, wenn die Anmeldung erfolgreich war.
     */
    private void handleAuthCode(String code) {
        if (!tokenRequested) {
            tokenRequested = true;
            logger.debug("Login ok. Now getting Token.");
            // The code is stored as a char array under the key "code"; exchanging it for a token
            // is left to whoever reads the settings.
            settings.setCredential("code", code.toCharArray());
            shutdownWebView();
        }
    }
    
    private class WebEngineDocumentListener implements ChangeListener<Document> {
        private final WebEngine engine;
        
        public WebEngineDocumentListener(WebEngine engine) {
            this.engine = engine;
        }

        @Override
        public void changed(ObservableValue<? extends Document> observable, Document oldValue, Document newValue) {
            try {
                java.lang.reflect.Field pageField = engine.getClass().getDeclaredField("page");
                pageField.setAccessible(true);
                WebPage page = (WebPage) pageField.get(engine);
                java.awt.Color theColor = new java.awt.Color(0,0,255,60).darker();
            } catch (Exception ex) {
            }
        }
    }
}
