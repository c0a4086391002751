package ch.talterio.jastine.pub.gr.nat.attachments.capture;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNotNull;

import ch.talterio.jastine.pub.gr.nat.Start;
import ch.talterio.jfw.Configuration;
import ch.talterio.stubs.servers.QrDocumentServer;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

import org.junit.Test;

/**
 * Job 1.13 on the settings the program ships (softax.config): a document added by QR code round-trips through the
 * QR document server, AES-encrypted.
 */
public class QrDocumentCaptureTest {

	@Test
	public void capturedDocumentIsDownloadedAndDecrypted() throws Exception {
		System.setProperty("user.home", Files.createTempDirectory("grnat-home").toString());
		Start.main(new String[0]);
		Configuration conf = Configuration.getInstance();
		HttpServer server = QrDocumentServer.start(new URL(conf.getString("jastine.pub.attachments.qr.server.url")).getPort(), 5);
		try {
			// the device's upload: the client's own demo upload (mock.pdf next to the class)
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
