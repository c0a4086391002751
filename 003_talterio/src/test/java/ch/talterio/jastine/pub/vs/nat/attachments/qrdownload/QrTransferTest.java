package ch.talterio.jastine.pub.vs.nat.attachments.qrdownload;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import ch.talterio.jastine.pub.startpanel.Start;
import ch.talterio.jfw.Configuration;
import ch.talterio.stubs.servers.QrDocumentServer;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.Collections;

import org.junit.Test;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.sun.net.httpserver.HttpServer;

/**
 * 003's QR attachment download on the settings the program ships: the program creates a transfer on the
 * QR document server, a device scans the QR code and sends a PDF with its parameter (the server checks the hash and
 * encrypts with the key), and the program fetches and decrypts it.
 */
public class QrTransferTest {

	@Test
	public void documentSentByDeviceArrives() throws Exception {
		// A fresh user.home means the program starts with the settings it ships, not those of an
		// earlier run.
		System.setProperty("user.home", Files.createTempDirectory("vstax-home").toString());
		Start.main(new String[] { "noupdatecheck" });
		// The server listens on the port of the configured URL, so the shipped setting is used
		// unchanged.
		int port = new URL(Configuration.getInstance().getString("jastine.pub.attachments.qr.server.url")).getPort();
		HttpServer server = QrDocumentServer.start(port, 5);
		try {
			QrAttachmentClient client = new QrAttachmentClient();
			client.connect();
			BufferedImage qr = client.getQrImage();
			// Nothing has been sent yet, so download gives null.
			assertNull(client.download());

			// the device: reads the QR code and posts the PDF to the address it names
			int[] pixels = qr.getRGB(0, 0, qr.getWidth(), qr.getHeight(), null, 0, qr.getWidth());
			// PURE_BARCODE applies because the image holds only the code, with no surroundings to
			// search.
			String text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
					new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), pixels))),
					Collections.singletonMap(DecodeHintType.PURE_BARCODE, Boolean.TRUE)).getText();
			// The downloaded file must equal these bytes exactly, so the whole path through the
			// server and the client's decryption is checked.
			byte[] pdf = "%PDF-1.4 Lohnausweis".getBytes("UTF-8");
			HttpURLConnection device = (HttpURLConnection) new URL(text).openConnection();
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
