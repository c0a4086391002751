package ch.talterio.jastine.pub.gr.nat.evaconnect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

import org.junit.Test;

/**
 * Job 1.18: the local EVA connection as the valuation program sees it: the program listens
 * (ServerConnector), greets, answers each command line with ok/error and ends on quit.
 */
public class EvaConnectionTest {

	@Test
	public void serverSessionAnswersCommandLines() throws Exception {
		int port;
		try (ServerSocket free = new ServerSocket(0)) {
			port = free.getLocalPort();
		}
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
