/*
 * Runs JSTP sessions over plain sockets against a data server that ServerManager starts once for
 * the class, on a free port with a new temporary base directory, and stops afterwards. Every
 * command opens its own connection: send checks the greeting and writes one CRLF-terminated
 * command, and readLine reads the answer byte by byte up to a line feed. A LOGIN answer yields a
 * session id, and later commands such as NEW, PUT, GET, LST and PWC carry it as a quoted
 * parameter. Two tests start their own JstServer on another port to check SHUTDOWN; the second
 * runs only if the machine has a non-loopback IPv4 address.
 */
package ch.talterio.jastine.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import ch.talterio.jastine.test.Screen;
import java.awt.Frame;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Collections;

import javax.swing.SwingUtilities;

import org.junit.AfterClass;
import org.junit.Assume;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * A JSTP client session against the data server started through ServerManager: greeting, login,
 * a new file stored with PUT and read back with GET and LST; a context's password set, checked and
 * changed; SHUTDOWN after STATUS, and refused from another machine.
 */
public class ServerSessionTest {

    /**
     * The system property jstp.host can set the host; by default the tests connect through the
     * loopback address.
     */
    private static final String HOST = System.getProperty("jstp.host", "127.0.0.1");
    /**
     * This is the port that send connects to. The backup test moves it to the restarted server,
     * and the shutdown test swaps it for a while and then restores it.
     */
    private static int port;

    @BeforeClass
    public static void startServer() throws Exception {
        File base = Files.createTempDirectory("jstserver").toFile();
        // The base directory ends with a separator because later code appends the context name
        // straight to it, as the backup test does.
        ServerManager.getInstance().setBaseDirectory(base.getPath() + File.separator);
        port = Screen.freePort();
        // The true flag is the one the other-address test sets to false to get a server listening
        // on all interfaces.
        ServerManager.getInstance().startServerOnPort(true, port);
    }

    @AfterClass
    public static void stopServer() {
        ServerManager.getInstance().stopServer();
    }

    /** Opens a connection, checks the greeting, sends one command line and returns the socket. */
    private static Socket send(String line) throws Exception {
        Socket s = new Socket(HOST, port);
        // Every connection first receives the greeting; consuming it here means the next readLine
        // returns the answer to the command.
        assertEquals(ServerConnection.GREETING, readLine(s.getInputStream()));
        // Commands are sent as UTF-8 and end in CRLF.
        s.getOutputStream().write((line + "\r\n").getBytes(StandardCharsets.UTF_8));
        s.getOutputStream().flush();
        return s;
    }

    private static String readLine(InputStream in) throws Exception {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        int c;
        // Reading stops at a line feed or at end of stream; at end of stream, the bytes read so
        // far are returned, which may be an empty string.
        while ((c = in.read()) != -1 && c != '\n') {
            // Carriage returns are dropped, so a CRLF ending yields the bare line.
            if (c != '\r') {
                b.write(c);
            }
        }
        // Bytes are collected first and decoded once, so multi-byte UTF-8 characters are not
        // split.
        return b.toString("UTF-8");
    }

    @Test
    public void loginStoreAndReadBack() throws Exception {
        // The LOGIN connection stays open for the whole test, while each later command uses a new
        // connection that carries the session id.
        try (Socket login = send("LOGIN context=\"Default\"")) {
            String sessionLine = readLine(login.getInputStream());
            assertTrue(sessionLine, sessionLine.startsWith(ServerConnection.PREFIX_SESSION));
            // The session id is the rest of the answer line after the session prefix.
            String session = sessionLine.substring(ServerConnection.PREFIX_SESSION.length());

            String fileId;
            try (Socket s = send("NEW session=\"" + session + "\"")) {
                String line = readLine(s.getInputStream());
                assertTrue(line, line.startsWith(ServerConnection.PREFIX_FILEID));
                fileId = line.substring(ServerConnection.PREFIX_FILEID.length());
            }

            String content = "<Steuererklaerung>Muster</Steuererklaerung>";
            // attribute1 is stored with the file, and LST lists it on the line after the file id.
            try (Socket s = send("PUT session=\"" + session + "\" fileid=\"" + fileId + "\" attribute1=\"Muster Hans\"")) {
                assertEquals(ServerConnection.RESP_READY_TO_RECEIVE, readLine(s.getInputStream()));
                OutputStream out = s.getOutputStream();
                // The data carries no length; the server reads until the EOF marker, which is not
                // stored as part of the file.
                out.write((content + ServerConnection.EOF_MARKER).getBytes(StandardCharsets.UTF_8));
                out.flush();
                assertEquals(ServerConnection.RESP_DONE, readLine(s.getInputStream()));
            }

            try (Socket s = send("GET session=\"" + session + "\" fileid=\"" + fileId + "\"")) {
                InputStream in = s.getInputStream();
                // GET answers with a data line, then sends the file bytes until the stream closes,
                // which is why readAllBytes is used.
                assertEquals(ServerConnection.DATA_RESPONSE, readLine(in));
                assertEquals(content, new String(in.readAllBytes(), StandardCharsets.UTF_8));
            }

            try (Socket s = send("LST session=\"" + session + "\"")) {
                BufferedReader r = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
                // After the data marker, LST gives a file id, and the next line holds that file's
                // attribute1.
                assertEquals(ServerConnection.DATA_MARKER, r.readLine());
                assertEquals(fileId, r.readLine());
                assertEquals("Muster Hans", r.readLine());
            }
        }
    }

    /** A save that renamed context.db to its backup and then failed leaves only the backup: the next start uses it. */
    @Test
    public void backupOfAnUnfinishedSaveIsUsedAtStart() throws Exception {
        String fileId;
        try (Socket login = send("LOGIN context=\"Default\"")) {
            // This PUT has no attribute1 and stores only the data.
            String session = readLine(login.getInputStream()).substring(ServerConnection.PREFIX_SESSION.length());
            fileId = answer("NEW session=\"" + session + "\"").substring(ServerConnection.PREFIX_FILEID.length());
            try (Socket s = send("PUT session=\"" + session + "\" fileid=\"" + fileId + "\"")) {
                assertEquals(ServerConnection.RESP_READY_TO_RECEIVE, readLine(s.getInputStream()));
                s.getOutputStream().write(("Muster" + ServerConnection.EOF_MARKER).getBytes(StandardCharsets.UTF_8));
                assertEquals(ServerConnection.RESP_DONE, readLine(s.getInputStream()));
            }
        }
        // The server is stopped first, and then context.db is renamed to .bak. This reproduces a
        // save that renamed the file and then failed.
        ServerManager.getInstance().stopServer();
        // getBaseDirectory ends with the separator set in startServer, so the context folder is
        // the base plus the context name.
        File context = new File(ServerManager.getInstance().getBaseDirectory() + "Default", "context.db");
        assertTrue(context.renameTo(new File(context.getPath() + ".bak")));
        // The restarted server gets a new free port, and later tests in the class connect to it as
        // well.
        port = Screen.freePort();
        // With context.db gone, only the .bak file can supply the file created above, so finding
        // its id in LST shows the backup was loaded.
        ServerManager.getInstance().startServerOnPort(true, port);
        try (Socket login = send("LOGIN context=\"Default\"")) {
            String session = readLine(login.getInputStream()).substring(ServerConnection.PREFIX_SESSION.length());
            try (Socket s = send("LST session=\"" + session + "\"")) {
                String list = new String(s.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
                assertTrue(list, list.contains(fileId));
            }
        }
    }

    /** A client that ends the data with the terminator and a line break in one write: the file holds the data only. */
    @Test
    public void bytesAfterTheTerminatorAreNotStored() throws Exception {
        try (Socket login = send("LOGIN context=\"Default\"")) {
            String session = readLine(login.getInputStream()).substring(ServerConnection.PREFIX_SESSION.length());
            String fileId = answer("NEW session=\"" + session + "\"").substring(ServerConnection.PREFIX_FILEID.length());
            try (Socket s = send("PUT session=\"" + session + "\" fileid=\"" + fileId + "\"")) {
                assertEquals(ServerConnection.RESP_READY_TO_RECEIVE, readLine(s.getInputStream()));
                // The terminator and CRLF go out in one write, so the extra bytes can reach the
                // server together with the marker.
                s.getOutputStream().write(("Muster" + ServerConnection.EOF_MARKER + "\r\n").getBytes(StandardCharsets.UTF_8));
                assertEquals(ServerConnection.RESP_DONE, readLine(s.getInputStream()));
            }
            try (Socket s = send("GET session=\"" + session + "\" fileid=\"" + fileId + "\"")) {
                InputStream in = s.getInputStream();
                assertEquals(ServerConnection.DATA_RESPONSE, readLine(in));
                // Only the bytes before the marker come back; the trailing CRLF was not stored.
                assertEquals("Muster", new String(in.readAllBytes(), StandardCharsets.UTF_8));
            }
        }
    }

    @Test
    public void unknownSessionIsRefused() throws Exception {
        // No LOGIN produced this id, so the server answers with the invalid-session error instead
        // of data.
        try (Socket s = send("GET session=\"999999\" fileid=\"x\"")) {
            assertEquals(ServerConnection.ERR_INVALID_SESSION, readLine(s.getInputStream()));
        }
    }

    /** The digest parameter as a client sends it: "HASH:" and the SHA-1 of the password in hex (none: zeros). */
    private static String hash(String password) throws Exception {
        // A null password yields as many zero bytes as a SHA-1 digest has, 20, which gives 40
        // zeros after the prefix.
        byte[] digest = password == null ? new byte[20]
                : MessageDigest.getInstance("SHA-1").digest(password.getBytes(StandardCharsets.UTF_8));
        StringBuilder hex = new StringBuilder("HASH:");
        for (byte b : digest) {
            // %02X writes each byte as two upper-case hex digits, negative bytes included; for
            // example, -1 becomes FF.
            hex.append(String.format("%02X", b));
        }
        return hex.toString();
    }

    /**
     * Sends one command, reads one answer line, and closes the socket.
     */
    private static String answer(String line) throws Exception {
        try (Socket s = send(line)) {
            return readLine(s.getInputStream());
        }
    }

    /**
     * PWC carries the old and new password digests, and a null for either becomes the zero digest.
     */
    private static String pwc(String session, String old, String n) throws Exception {
        return answer("PWC session=\"" + session + "\" old=\"" + hash(old) + "\" new=\"" + hash(n) + "\"");
    }

    @Test
    public void passwordSetCheckedAndChanged() throws Exception {
        try (Socket login = send("LOGIN context=\"Default\"")) {
            String session = readLine(login.getInputStream()).substring(ServerConnection.PREFIX_SESSION.length());
            // No password is set yet, so the old digest sent is the zero one.
            assertEquals(ServerConnection.RESP_DONE, pwc(session, null, "geheim"));
        }
        String login = "LOGIN context=\"Default\" adminpwdigest=\"";
        // Once a password is set, a LOGIN without adminpwdigest is refused, and a LOGIN with a
        // wrong digest fails.
        assertEquals(ServerConnection.ERR_AUTH_REQUIRED, answer("LOGIN context=\"Default\""));
        assertEquals(ServerConnection.ERR_AUTH_FAILED, answer(login + hash("falsch") + "\""));
        try (Socket s = send(login + hash("geheim") + "\"")) {
            String session = readLine(s.getInputStream()).substring(ServerConnection.PREFIX_SESSION.length());
            // A wrong old password leaves the password unchanged, so the next change, made with
            // the right old password, succeeds.
            assertEquals(ServerConnection.ERR_AUTH_FAILED, pwc(session, "falsch", "neu"));
            assertEquals(ServerConnection.RESP_DONE, pwc(session, "geheim", "neu"));
            // After the change, the previous password no longer logs in.
            assertEquals(ServerConnection.ERR_AUTH_FAILED, answer(login + hash("geheim") + "\""));
            // zeros remove the password again
            assertEquals(ServerConnection.RESP_DONE, pwc(session, "neu", null));
        }
        // With the password removed, a plain LOGIN gets a session again, which leaves the shared
        // context open to the other tests.
        assertTrue(answer("LOGIN context=\"Default\"").startsWith(ServerConnection.PREFIX_SESSION));
    }

    @Test
    public void shutdownAfterStatusEndsServerAndWindow() throws Exception {
        // This test runs a second server on its own port; send reads the static port, so the test
        // swaps it and restores it in finally.
        int savedPort = port;
        port = Screen.freePort();
        JstServer server = new JstServer(true, port);
        try {
            server.start();
            // The server runs on its own thread, so the test waits for isListening before
            // connecting.
            while (!server.isListening()) {
                Thread.sleep(50);
            }
            assertEquals(ServerConnection.RESP_OK, answer("STATUS"));
            // An empty invokeAndWait returns only after the event thread has handled every event
            // queued before it.
            SwingUtilities.invokeAndWait(() -> { });
            assertEquals(ServerConnection.RESP_OK, answer("SHUTDOWN"));
            // Waits up to ten seconds for the server thread to end after SHUTDOWN.
            server.join(10000);
            assertFalse(server.isAlive());
            SwingUtilities.invokeAndWait(() -> { });
            // Once the queued events have run, no frame may still be displayable.
            for (Frame f : Frame.getFrames()) {
                assertFalse(f.getTitle(), f.isDisplayable());
            }
        } finally {
            port = savedPort;
        }
    }

    /** A server listening on all interfaces stays up when a client on another address sends SHUTDOWN. */
    @Test
    public void shutdownFromAnotherAddressIsRefused() throws Exception {
        InetAddress other = null;
        // The last non-loopback IPv4 address found is used, so the server sees the client on that
        // address rather than on loopback.
        for (NetworkInterface n : Collections.list(NetworkInterface.getNetworkInterfaces())) {
            for (InetAddress a : Collections.list(n.getInetAddresses())) {
                if (a instanceof Inet4Address && !a.isLoopbackAddress()) {
                    other = a;
                }
            }
        }
        // The test is skipped, not failed, on a machine without such an address.
        Assume.assumeNotNull(other);
        int p = Screen.freePort();
        // false makes the server listen on all interfaces, so it can be reached at the other
        // address.
        JstServer server = new JstServer(false, p);
        server.start();
        while (!server.isListening()) {
            Thread.sleep(50);
        }
        try (Socket s = new Socket(other, p)) {
            assertEquals(ServerConnection.GREETING, readLine(s.getInputStream()));
            s.getOutputStream().write("SHUTDOWN\r\n".getBytes(StandardCharsets.UTF_8));
            // SHUTDOWN from a non-local address gets the not-implemented error, and the server
            // keeps running.
            assertEquals(ServerConnection.ERR_NOT_IMPLEMENTED, readLine(s.getInputStream()));
        } finally {
            // SHUTDOWN was refused, so the server is stopped directly, and join then waits up to
            // ten seconds for its thread to end.
            server.shutdown();
        }
        server.join(10000);
    }
}
