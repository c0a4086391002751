package ch.talterio.jastine.pub.vs.nat.attachments.qrdownload;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import ch.talterio.jfw.Settings;
import ch.talterio.stubs.servers.QrDocumentServer;

import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.file.Files;

import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

/**
 * 003's QR attachment download (job 3.9, issue 12): the program creates a transfer on the QR document server, a device
 * sends a PDF with the QR code's parameter (encrypted with its key), and the program fetches and decrypts it.
 */
public class QrTransferTest {

	@Test
	public void documentSentByDeviceArrives() throws Exception {
		int port;
		try (ServerSocket s = new ServerSocket(0)) {
			port = s.getLocalPort();
		}
		HttpServer server = QrDocumentServer.start(port, 5);
		try {
			String base = "http://127.0.0.1:" + port;
			Settings.getInstance().setProperty("jastine.pub.attachments.qr.server.url", base);
			Settings.getInstance().setProperty("jastine.pub.attachments.qr.qrcode.url", base + "/esoftax/esoftaxqr/1.0/capture");

			QrAttachmentClient client = new QrAttachmentClient();
			client.connect();
			assertNull(client.download());

			// the device: posts the PDF with the parameter it read from the QR code
			byte[] pdf = "%PDF-1.4 Lohnausweis".getBytes("UTF-8");
			HttpURLConnection device = (HttpURLConnection) new URL(client.getQrText()).openConnection();
			device.setRequestMethod("POST");
			device.setDoOutput(true);
			try (OutputStream out = device.getOutputStream()) {
				out.write(pdf);
			}
			assertEquals(200, device.getResponseCode());

			File received = client.download();
			assertArrayEquals(pdf, Files.readAllBytes(received.toPath()));
		} finally {
			server.stop(0);
		}
	}
}
