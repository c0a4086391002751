package ch.talterio.jastine.pub.gr.nat.attachments.capture;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNotNull;

import ch.talterio.jfw.Configuration;
import ch.talterio.stubs.servers.QrDocumentServer;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.InputStream;
import java.net.ServerSocket;
import java.nio.file.Files;

import org.junit.Test;

/** Job 1.13: a document added by QR code round-trips through the QR document server, AES-encrypted. */
public class QrDocumentCaptureTest {

	@Test
	public void capturedDocumentIsDownloadedAndDecrypted() throws Exception {
		int port;
		try (ServerSocket s = new ServerSocket(0)) {
			port = s.getLocalPort();
		}
		HttpServer server = QrDocumentServer.start(port, 5);
		try {
			Configuration conf = Configuration.getInstance();
			conf.setProperty("jastine.pub.attachments.qr.server.url", "http://127.0.0.1:" + port);
			conf.setProperty("jastine.pub.attachments.qr.qrcode.url", "http://127.0.0.1:" + port + QrDocumentServer.BASE + "capture");
			conf.setProperty("jastine.pub.attachments.cloud.timeout", "10");
			// the client's own device upload (mock.pdf next to the class)
			conf.setProperty("jastine.pub.attachments.qr.mock", "true");

			QrDocumentCapture capture = new QrDocumentCapture();
			assertNotNull(capture.fetchQrImage());
			File pdf = capture.downloadDocument();

			byte[] expected;
			try (InputStream in = QrDocumentCapture.class.getResourceAsStream("mock.pdf")) {
				expected = in.readAllBytes();
			}
			assertArrayEquals(expected, Files.readAllBytes(pdf.toPath()));
		} finally {
			server.stop(0);
		}
	}
}
