package ch.talterio.jastine.pub.gr.nat.evaconnect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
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

	@org.junit.Rule
	public org.junit.rules.TemporaryFolder tmp = new org.junit.rules.TemporaryFolder();

	/**
	 * The valuation program's way in: gr.nat started as the EVA server (README start command with
	 * EVAAbxValor server port=N) imports an SDS file and shows the securities table at an imported row.
	 */
	@Test
	public void evaServerImportsAnSdsFileAndShowsItsSecurities() throws Exception {
		assumeFalse(java.awt.GraphicsEnvironment.isHeadless());
		int port = Screen.freePort();
		java.io.File sds = tmp.newFile("sds.xml");
		java.nio.file.Files.write(sds.toPath(), ("<Deklaration><Steuerpflichtiger><Name>Valor</Name></Steuerpflichtiger>"
				+ "<Wertschrift ID=\"0\"><Bezeichnung>Aktie A</Bezeichnung><Steuerwert>1000</Steuerwert></Wertschrift>"
				+ "</Deklaration>").getBytes(StandardCharsets.UTF_8));
		Process program = new ProcessBuilder(new java.io.File(System.getProperty("java.home"), "bin/java").getPath(),
				"--add-exports", "java.desktop/sun.swing=ALL-UNNAMED", "-Duser.home=" + tmp.newFolder("home"), "-cp",
				System.getProperty("java.class.path"), "ch.talterio.jastine.pub.gr.nat.Start", "EVAAbxValor", "server",
				"port=" + port).redirectErrorStream(true).redirectOutput(tmp.newFile("program.log")).start();
		Socket socket = null;
		try {
			for (int i = 0; socket == null && i < 300; i++) {
				try {
					socket = new Socket(InetAddress.getLoopbackAddress(), port);
				} catch (java.net.ConnectException e) {
					Thread.sleep(100);
				}
			}
			socket.setSoTimeout(60000);
			BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
			OutputStream out = socket.getOutputStream();
			in.readLine(); // ready
			out.write(("show 0\r\n").getBytes(StandardCharsets.UTF_8));
			assertEquals("nothing imported yet", Responses.ERROR, in.readLine());
			out.write(("file " + sds.getPath() + "\r\n").getBytes(StandardCharsets.UTF_8));
			assertEquals(Responses.OK, in.readLine());
			out.write(("show 1\r\n").getBytes(StandardCharsets.UTF_8));
			assertEquals("no row 1 imported", Responses.ERROR, in.readLine());
			out.write(("show 0\r\n").getBytes(StandardCharsets.UTF_8));
			assertEquals("the securities table shows the imported row", Responses.OK, in.readLine());
			java.awt.Robot robot = new java.awt.Robot(); // Escape ends the cell's editing, then closes the window
			for (int i = 0; i < 2; i++) {
				robot.delay(500);
				robot.keyPress(java.awt.event.KeyEvent.VK_ESCAPE);
				robot.keyRelease(java.awt.event.KeyEvent.VK_ESCAPE);
			}
			assertEquals("the window was at the row shown", "cancelled 0", in.readLine());
		} finally {
			if (socket != null) {
				socket.close();
			}
			program.destroyForcibly().waitFor();
		}
	}

	@Test
	public void serverSessionAnswersCommandLines() throws Exception {
		int port = Screen.freePort();
		ServerConnector server = new ServerConnector(port);
		server.start();
		Socket socket = null;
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
			assertNull("connection ends after quit", in.readLine());
		} finally {
			socket.close();
			server.cleanup();
		}
	}
}
