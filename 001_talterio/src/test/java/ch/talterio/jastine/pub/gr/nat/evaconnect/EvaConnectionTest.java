/*
 * Tests a line-based socket protocol: a client connects over loopback, reads one greeting line,
 * then sends CRLF-terminated command lines and reads one reply line for each. One test starts the
 * program as a separate JVM in EVA server mode, imports an SDS XML file, drives the shown window
 * with java.awt.Robot to change a Steuerwert, and checks the rewritten file. The other test runs
 * ServerConnector in-process and checks the error replies and that quit ends the connection. Both
 * retry the connect because the server may not be listening yet.
 */
package ch.talterio.jastine.pub.gr.nat.evaconnect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeFalse;

import ch.talterio.jastine.test.Screen;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

import org.junit.Test;

/**
 * The local EVA connection as the valuation program sees it: the program listens
 * (ServerConnector), greets, answers each command line with ok/error and ends on quit; started as
 * the EVA server it imports an SDS file and shows its securities.
 */
public class EvaConnectionTest {

	/**
	 * Holds the SDS file, the child program's home folder and its log; JUnit deletes it after each
	 * test.
	 */
	@org.junit.Rule
	public org.junit.rules.TemporaryFolder tmp = new org.junit.rules.TemporaryFolder();

	/**
	 * The valuation program's way in: gr.nat started as the EVA server (README start command with
	 * EVAAbxValor server port=N) imports an SDS file and shows the securities table at an imported row;
	 * OK writes the file back in the form it was read in (AbxBarcodeTransformatorEVA.xsl: a Deklaration
	 * with the changed Steuerwert and each row's number in ID), so that it can be imported again.
	 */
	@Test
	public void evaServerImportsAnSdsFileAndShowsItsSecurities() throws Exception {
		// Robot input and screen capture need a display, so on a headless system the test is
		// skipped rather than failed.
		assumeFalse(java.awt.GraphicsEnvironment.isHeadless());
		int port = Screen.freePort();
		java.io.File sds = tmp.newFile("sds.xml");
		java.nio.file.Files.write(sds.toPath(), ("<Deklaration><Steuerjahr>2021</Steuerjahr><Steuerpflichtiger><Name>Valor</Name>"
				+ "<Geburtsdatum>05.01.1980</Geburtsdatum></Steuerpflichtiger>"
				+ "<Wertschrift ID=\"0\"><Bezeichnung>Aktie A</Bezeichnung><Steuerwert>1000</Steuerwert></Wertschrift>"
				+ "<Wertschrift ID=\"1\"><Bezeichnung>Aktie B</Bezeichnung><Steuerwert>2000</Steuerwert><Ertrag>0</Ertrag></Wertschrift>"
				+ "<Wertschrift ID=\"2\"><Bezeichnung>Aktie C</Bezeichnung><Steuerwert>3000</Steuerwert></Wertschrift>"
				+ "</Deklaration>").getBytes(StandardCharsets.UTF_8));
		// A child JVM with this test's class path; user.home points into the temporary folder, and
		// its combined output goes to program.log.
		Process program = new ProcessBuilder(new java.io.File(System.getProperty("java.home"), "bin/java").getPath(),
				"--add-exports", "java.desktop/sun.swing=ALL-UNNAMED", "-Duser.home=" + tmp.newFolder("home"), "-cp",
				System.getProperty("java.class.path"), "ch.talterio.jastine.pub.gr.nat.Start", "EVAAbxValor", "server",
				"port=" + port).redirectErrorStream(true).redirectOutput(tmp.newFile("program.log")).start();
		Socket socket = null;
		try {
			// Up to 300 tries 100 ms apart, about 30 seconds, while the child JVM starts; if every
			// try fails, socket stays null and the next line throws.
			for (int i = 0; socket == null && i < 300; i++) {
				try {
					socket = new Socket(InetAddress.getLoopbackAddress(), port);
				} catch (java.net.ConnectException e) {
					Thread.sleep(100);
				}
			}
			// A read waiting over 60 seconds throws SocketTimeoutException, so a hung program
			// fails the test instead of blocking it.
			socket.setSoTimeout(60000);
			BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
			OutputStream out = socket.getOutputStream();
			// The greeting is read and dropped so that each later readLine is the reply to the
			// command just written.
			in.readLine(); // ready
			out.write(("show 0\r\n").getBytes(StandardCharsets.UTF_8));
			assertEquals("nothing imported yet", Responses.ERROR, in.readLine());
			out.write(("file " + sds.getPath() + "\r\n").getBytes(StandardCharsets.UTF_8));
			assertEquals(Responses.OK, in.readLine());
			// The file holds rows with IDs 0 to 2, so row 3 does not exist.
			out.write(("show 3\r\n").getBytes(StandardCharsets.UTF_8));
			assertEquals("no row 3 imported", Responses.ERROR, in.readLine());
			out.write(("show 1\r\n").getBytes(StandardCharsets.UTF_8));
			assertEquals("the securities table shows the imported row", Responses.OK, in.readLine());
			// Tab to Steuerwert, a click into the cell being edited (its yellow), 2500, Enter; Ctrl+Tab goes to OK
			java.awt.Robot robot = new java.awt.Robot();
			robot.setAutoDelay(100);
			robot.delay(1000);
			// Two Tabs move the focus to the Steuerwert cell.
			keys(robot, java.awt.event.KeyEvent.VK_TAB, java.awt.event.KeyEvent.VK_TAB);
			clickEditedCell(robot);
			robot.keyPress(java.awt.event.KeyEvent.VK_CONTROL);
			// Ctrl+A selects the cell's text so that the typed 2500 replaces 1000.
			keys(robot, java.awt.event.KeyEvent.VK_A);
			robot.keyRelease(java.awt.event.KeyEvent.VK_CONTROL);
			keys(robot, java.awt.event.KeyEvent.VK_2, java.awt.event.KeyEvent.VK_5, java.awt.event.KeyEvent.VK_0,
					java.awt.event.KeyEvent.VK_0, java.awt.event.KeyEvent.VK_ENTER);
			robot.keyPress(java.awt.event.KeyEvent.VK_CONTROL);
			keys(robot, java.awt.event.KeyEvent.VK_TAB);
			robot.keyRelease(java.awt.event.KeyEvent.VK_CONTROL);
			keys(robot, java.awt.event.KeyEvent.VK_ENTER);
			// After OK the program writes "saved" and the row number on the connection without
			// being sent a command.
			assertEquals("the window was at the row shown", "saved 1", in.readLine());
			// Whitespace between tags is removed so the checks do not depend on how the program
			// indents the file it writes.
			String saved = new String(java.nio.file.Files.readAllBytes(sds.toPath()), StandardCharsets.UTF_8).replaceAll(">\\s+<", "><");
			// Requires the head data, the IDs and row 1's Ertrag to be kept, and row 1's
			// Steuerwert to be 2500.
			assertTrue(saved, saved.contains("<Deklaration><Steuerjahr>2021</Steuerjahr><Steuerpflichtiger>")
					&& saved.contains("<Geburtsdatum>05.01.1980</Geburtsdatum>") && saved.contains("<Wertschrift ID=\"0\"><Bezeichnung>Aktie A<")
					&& saved.contains("<Wertschrift ID=\"1\"><Bezeichnung>Aktie B<")
					&& saved.contains("<Steuerwert>2500</Steuerwert><Ertrag>0</Ertrag></Wertschrift><Wertschrift ID=\"2\"><Bezeichnung>Aktie C<"));
			out.write(("file " + sds.getPath() + "\r\n").getBytes(StandardCharsets.UTF_8));
			assertEquals(Responses.OK, in.readLine());
			out.write(("show 2\r\n").getBytes(StandardCharsets.UTF_8));
			assertEquals("the saved file's rows are read again", Responses.OK, in.readLine());
			robot.delay(1000); // Escape ends the cell's editing, then closes the window
			keys(robot, java.awt.event.KeyEvent.VK_ESCAPE, java.awt.event.KeyEvent.VK_ESCAPE);
			assertEquals("cancelled 2", in.readLine());
			// Cancelling must leave the file as the OK step saved it.
			assertEquals("the changed value was read back", saved, new String(java.nio.file.Files.readAllBytes(sds.toPath()),
					StandardCharsets.UTF_8).replaceAll(">\\s+<", "><"));
		} finally {
			if (socket != null) {
				socket.close();
			}
			// Ends the child even if it is still running; waitFor makes sure it has exited before
			// the test returns.
			program.destroyForcibly().waitFor();
		}
	}

	/**
	 * Presses and releases each key in turn; modifiers are held by the caller around the call. The
	 * closing 300 ms pause gives the window time to handle the keys.
	 */
	private static void keys(java.awt.Robot robot, int... codes) {
		for (int code : codes) {
			robot.keyPress(code);
			robot.keyRelease(code);
		}
		robot.delay(300);
	}

	/** Clicks into the table cell being edited (its background 0xFFFFCC), as a user does before typing. */
	private static void clickEditedCell(java.awt.Robot robot) {
		// Averages the coordinates of every screen pixel whose colour, alpha ignored, is the edit
		// colour; pixels at (10,20) and (30,40) give the click point (20,30).
		java.awt.image.BufferedImage screen = robot.createScreenCapture(new java.awt.Rectangle(java.awt.Toolkit.getDefaultToolkit().getScreenSize()));
		long n = 0, sx = 0, sy = 0;
		for (int y = 0; y < screen.getHeight(); y++) {
			for (int x = 0; x < screen.getWidth(); x++) {
				if ((screen.getRGB(x, y) & 0xFFFFFF) == 0xFFFFCC) {
					n++;
					sx += x;
					sy += y;
				}
			}
		}
		// Without a matching pixel n is 0, so the assertion fails before the division by n.
		assertTrue("a cell is being edited", n > 0);
		robot.mouseMove((int) (sx / n), (int) (sy / n));
		robot.mousePress(java.awt.event.InputEvent.BUTTON1_DOWN_MASK);
		robot.mouseRelease(java.awt.event.InputEvent.BUTTON1_DOWN_MASK);
		robot.delay(300);
	}

	/**
	 * Needs no display: the server runs in this JVM.
	 */
	@Test
	public void serverSessionAnswersCommandLines() throws Exception {
		int port = Screen.freePort();
		ServerConnector server = new ServerConnector(port);
		server.start();
		Socket socket = null;
		// Up to 50 tries 100 ms apart, about 5 seconds.
		for (int i = 0; socket == null && i < 50; i++) {
			try {
				socket = new Socket(InetAddress.getLoopbackAddress(), port);
			} catch (java.net.ConnectException e) {
				Thread.sleep(100);
			}
		}
		try {
			socket.setSoTimeout(10000);
			BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
			OutputStream out = socket.getOutputStream();
			assertEquals(Responses.READY, in.readLine());

			out.write("dance now\r\n".getBytes(StandardCharsets.UTF_8));
			assertEquals("unknown command", Responses.ERROR, in.readLine());
			out.write("show x\r\n".getBytes(StandardCharsets.UTF_8));
			assertEquals("row is no number", Responses.ERROR, in.readLine());
			out.write("show 0\r\n".getBytes(StandardCharsets.UTF_8));
			assertEquals("no file loaded yet", Responses.ERROR, in.readLine());

			out.write("quit\r\n".getBytes(StandardCharsets.UTF_8));
			// readLine returns null at end of stream, which shows the server closed the connection
			// after quit.
			assertNull("connection ends after quit", in.readLine());
			assertFalse("a file that can't be read is no import", AbxValorLauncher.getInstance().importPdfFile(new java.io.File(tmp.getRoot(), "none.xml")));
		} finally {
			socket.close();
			// Stops the in-process server so its port is freed for later tests.
			server.cleanup();
		}
	}
}
