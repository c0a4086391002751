package ch.talterio.jastine.pub.vs.nat.attachments.qrdownload;

import ch.talterio.jastine.pub.vs.nat.attachments.qr.ConnectivityException;
import ch.talterio.jastine.pub.vs.nat.attachments.qr.ServerException;
import ch.talterio.jastine.pub.vs.nat.attachments.qr.ServiceException;
import ch.talterio.jfw.Settings;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.spec.SecretKeySpec;

import org.apache.log4j.Logger;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

import A.A.A.C;

/**
 * Fetches an attachment that a mobile device sends through the QR document server (settings
 * {@code jastine.pub.attachments.qr.server.url}, {@code jastine.pub.attachments.qr.qrcode.url}): {@link #connect()}
 * creates a document slot on the server and a fresh AES key; the QR code ({@link #getQrImage()}) hands slot, key,
 * server and a SHA-256 check value to the device, which uploads the document encrypted with the key;
 * {@link #download()} fetches it, decrypts it and unpacks the PDF ({@code {"document": base64}}).
 */
public class QrAttachmentClient {

	static final Logger log = Logger.getLogger("QrAttachmentClient");

	static final String DOCUMENTS = "/esoftax/esoftaxqr/1.0/documents";

	private JSONObject document;
	private byte[] key;

	/** Creates the document slot on the server and the key of this transfer. */
	public void connect() throws ServiceException {
		try {
			KeyGenerator generator = KeyGenerator.getInstance("AES");
			generator.init(256);
			key = generator.generateKey().getEncoded();
		} catch (GeneralSecurityException e) {
			throw new ServiceException("no AES key", e);
		}
		byte[] answer = request(getServerUrl() + DOCUMENTS, "POST");
		try {
			document = (JSONObject) new JSONParser().parse(new String(answer, StandardCharsets.UTF_8));
		} catch (Exception e) {
			throw new ServiceException("answer not readable", e);
		}
	}

	/** The text of the QR code: the capture address with the transfer's parameter. */
	@SuppressWarnings("unchecked")
	public String getQrText() throws ServiceException {
		JSONObject request = new JSONObject();
		request.put("uuid", document.get("uuid"));
		request.put("key", Base64.getEncoder().encodeToString(key));
		request.put("host", getServerUrl());
		request.put("created", document.get("created"));
		request.put("expires", document.get("expires"));
		String check = "" + request.get("uuid") + request.get("key") + request.get("host") + request.get("created")
				+ request.get("expires");
		try {
			request.put("hash", Base64.getEncoder().encodeToString(
					MessageDigest.getInstance("SHA-256").digest(check.getBytes(StandardCharsets.UTF_8))));
		} catch (GeneralSecurityException e) {
			throw new ServiceException("no SHA-256", e);
		}
		return getQrCodeUrl() + "?param="
				+ Base64.getEncoder().encodeToString(request.toJSONString().getBytes(StandardCharsets.UTF_8));
	}

	/** The QR code the device scans. */
	public BufferedImage getQrImage() throws ServiceException {
		return C.A(getQrText(), C._B.B).E(5, 4);
	}

	/**
	 * Fetches the document once the device has sent it.
	 *
	 * @return the PDF (a temporary file), or null while the server has nothing yet
	 */
	public File download() throws ServiceException {
		byte[] encrypted;
		try {
			encrypted = request(getServerUrl() + DOCUMENTS + "/" + document.get("uuid"), "GET");
		} catch (ServerException e) {
			if (e.getStatus() == 404) {
				return null;
			}
			throw e;
		}
		try {
			Cipher cipher = Cipher.getInstance("AES");
			cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"));
			String json = new String(cipher.doFinal(encrypted), StandardCharsets.UTF_8);
			JSONObject wrapped = (JSONObject) new JSONParser().parse(json);
			File pdf = File.createTempFile("vsqrdocument", ".pdf");
			pdf.deleteOnExit();
			Files.write(pdf.toPath(), Base64.getMimeDecoder().decode((String) wrapped.get("document")));
			return pdf;
		} catch (Exception e) {
			log.error("QR-Dokument nicht lesbar", e);
			throw new ServiceException("document not readable", e);
		}
	}

	private byte[] request(String url, String method) throws ServiceException {
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setRequestMethod(method);
			int timeout = Settings.getInstance().getInt("jastine.pub.attachments.cloud.timeout", 30) * 1000;
			connection.setConnectTimeout(timeout);
			connection.setReadTimeout(timeout);
			if ("POST".equals(method)) {
				connection.setDoOutput(true);
				connection.getOutputStream().close();
			}
			int status = connection.getResponseCode();
			if (status != 200) {
				throw new ServerException(status, method + " " + url + " returned " + status);
			}
			try (InputStream in = connection.getInputStream()) {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[] buffer = new byte[8192];
				for (int n = in.read(buffer); n != -1; n = in.read(buffer)) {
					out.write(buffer, 0, n);
				}
				return out.toByteArray();
			}
		} catch (IOException e) {
			throw new ConnectivityException("no connection to " + url, e);
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	private String getServerUrl() {
		return Settings.getInstance().getProperty("jastine.pub.attachments.qr.server.url");
	}

	private String getQrCodeUrl() {
		return Settings.getInstance().getProperty("jastine.pub.attachments.qr.qrcode.url");
	}
}
