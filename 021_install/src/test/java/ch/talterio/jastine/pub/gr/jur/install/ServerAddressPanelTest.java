/*
 * Starts the data server on a free local port with a fresh temporary base directory, before any
 * test runs, and stops it after all tests. Each connection test builds the server-address panel
 * from installer variables, as the installer would. It clicks "Test connection" on a separate
 * thread, then reads and closes the dialog that the click opens.
 */
package ch.talterio.jastine.pub.gr.jur.install;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import ch.talterio.jastine.server.ServerManager;

import com.zerog.awt.ZGStandardDialog;
import com.zerog.ia.api.pub.CustomCodePanelProxy;
import com.zerog.ia.api.pub.GUIAccess;

import java.awt.Font;
import java.awt.Frame;
import java.awt.Window;
import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;

import javax.swing.JFrame;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The server-address panel's connection test (button "Test connection") against the data server
 * on 127.0.0.1, and against a port where nothing listens.
 */
public class ServerAddressPanelTest {

    /**
     * The host can be set with the system property jstp.host and defaults to the loopback address.
     */
    private static final String HOST = System.getProperty("jstp.host", "127.0.0.1");
    private static int port;

    @BeforeClass
    public static void startServer() throws Exception {
        ServerManager.getInstance().setBaseDirectory(
                Files.createTempDirectory("jstserver").toFile().getPath() + File.separator);
        port = freePort();
        ServerManager.getInstance().startServerOnPort(true, port);
    }

    @AfterClass
    public static void stopServer() {
        ServerManager.getInstance().stopServer();
    }

    private static int freePort() throws Exception {
        // Binding port 0 lets the system choose a free port. The socket closes on return, so the
        // port is free again, though another process could take it before it is used.
        try (ServerSocket s = new ServerSocket(0)) {
            return s.getLocalPort();
        }
    }

    /** Sets the panel up as the host does, presses the test button and returns the message shown. */
    private static String connectionTest(int testPort) throws Exception {
        final JFrame frame = new JFrame("Installer");
        frame.setFont(new Font("Dialog", Font.PLAIN, 12));
        CustomCodePanelProxy ccpp = new CustomCodePanelProxy();
        ccpp.setVariable("INSTALLER_UI", "SWING");
        ccpp.setVariable("CP_LOCALES_ENABLE", "false");
        ccpp.setVariable("HOST", HOST);
        ccpp.setVariable("PORT", String.valueOf(testPort));
        ccpp.putService(GUIAccess.class, new GUIAccess() {
            public Frame getFrame() {
                return frame;
            }

            public void goNext() {
            }
        });
        final ServerAddressPanel panel = new ServerAddressPanel();
        assertTrue(panel.setupUI(ccpp));
        // The click runs on its own thread so that this thread can find the dialog and press its
        // button. The join then waits up to 5 s for the click to finish.
        Thread click = new Thread(() -> panel.actionPerformed(null));
        click.start();
        try {
            // Polls 200 times at 100 ms, so about 20 s. If no dialog shows in that time, the
            // result is null.
            for (int i = 0; i < 200; i++) {
                for (Window w : Window.getWindows()) {
                    if (w instanceof ZGStandardDialog && w.isShowing()) {
                        ZGStandardDialog dialog = (ZGStandardDialog) w;
                        String message = dialog.getMessage();
                        dialog.pressDefaultButton();
                        click.join(5000);
                        dialog.dispose();
                        return message;
                    }
                }
                Thread.sleep(100);
            }
            return null;
        } finally {
            frame.dispose();
        }
    }

    @Test
    public void connectionTestAgainstDataServer() throws Exception {
        assertEquals("Connection ok", connectionTest(port));
        // A newly chosen free port has no listener, so the test is expected to fail there.
        assertEquals("Connection not ok", connectionTest(freePort()));
    }
}
