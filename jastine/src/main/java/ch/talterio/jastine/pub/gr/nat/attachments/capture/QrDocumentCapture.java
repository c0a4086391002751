package ch.talterio.jastine.pub.gr.nat.attachments.capture;

import A.A.A.C;

import ch.talterio.jastine.pub.gr.nat.errors.ConnectionException;
import ch.talterio.jastine.pub.gr.nat.errors.DocumentCaptureException;
import ch.talterio.jastine.pub.gr.nat.errors.FileProcessingException;
import ch.talterio.jastine.pub.gr.nat.errors.HttpServerException;
import ch.talterio.jastine.pub.gr.nat.errors.HttpStatusException;
import ch.talterio.jfw.Application;
import ch.talterio.jfw.security.SHA256;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.codec.binary.Base64;
import org.apache.log4j.Logger;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

/**
 * Diese Klasse stellt die Funktionen der Session-Verwaltung bereit. 
 *
 */
public class QrDocumentCapture {

	/** the log */
	final static Logger logger = Logger.getLogger("GRDocCaptureSession");
	
	/** Indikator für Response keine Daten */
	private static final int RESPONSE_NONE = 1;
	
	/** Indikator für Response JSON-Daten */
	private static final int RESPONSE_JSON = 2;
	
	/** Indikator für Binäre Response */
	private static final int RESPONSE_FILE = 3;
	
	/** HTTP-GET */
	private static final String METHOD_GET = "GET";

	/** HTTP-POST */
	private static final String METHOD_POST = "POST";
	
	/** HTTP-PUT */
	private static final String METHOD_PUT = "PUT";
	
	/** Pfad der Applikation auf dem Server */
	private static final String APP_PATH = "esoftax";
	
	/** Pfad der Anwendung */
	private static final String QR_PATH = "esoftaxqr";

	/** Version der API */
	private static final String API_VERSION = "1.0";

	/** REST-Request, um den QR-Code zu erzeugen */
	private JSONObject request;
	
	/** Vom Server erzeugtes Dokument */
	private JSONObject createdDocument;
	
	/** Generierter AES-Key */
	private byte[] aesKey;
	
	/**
	 * Konstruktor
	 */
	public QrDocumentCapture() {
	}
	
	/**
	 * Aufräumen der Session
	 */
	public void release() {
		//Nicht notwendig, da Temp-Files erst beim Beenden der VM gelöscht werden
	}
	
	/**
	 * QR-Code Image vom Server abholen
	 * 
	 * @return QR-Code oder null, falls nicht angehängt werden kann
	 */
	public BufferedImage fetchQrImage() {
		BufferedImage ret = null;

		try {
			C._B imageType = C._B.B;
			ret = C.A(buildQrUrl(), imageType).E(5, 4);
		} catch (DocumentCaptureException e) {
			//anscheinend sind weder Internet noch die DocumentCapture-Applikation nicht
			//erreichbar, daher kein QR-Code -> munter weitermachen
		}

		//Mock-Upload ggf. durchführen
		if (isMockEnabled()) {
			uploadMockDocument();
		}
		
		return ret;
	}
	
	/**
	 * Generiert die URL für den QR-Code
	 * 
	 * @return URL-String
	 */
	private String buildQrUrl() throws DocumentCaptureException {
		// The whole request, including the AES key, travels Base64-encoded in the query parameter.
		// Building the URL creates the server document on first use.
		return getQrCodeUrl() + "?param=" +  Base64.encodeBase64String(buildRequest().toJSONString().getBytes());
	}
	
	/**
	 * Generiert den JSON-Request
	 * 
	 * @return JSONObject
	 */
	@SuppressWarnings("unchecked")
	private JSONObject buildRequest() throws DocumentCaptureException {
		// The request is built once per instance. Later calls return the same uuid, key and hash,
		// so the QR code, upload and download all refer to one document and one key.
		if (request == null) {
			request = new JSONObject();
			
			//UUID and created-time of Document
			createdDocument = createDocument();
			request.put("uuid", createdDocument.get("uuid"));
			
			// A 256-bit key is 32 bytes, which Base64-encodes to 44 characters ending in one '='.
			request.put("key", Base64.encodeBase64String(generateAesKey()));
			
			//Link zum Document-Server
			request.put("host", getServerUrl());
			request.put("created", createdDocument.get("created"));
			request.put("expires", createdDocument.get("expires"));
			
			//Übertragungssicherung
			String hashValue = "";
			// The concatenation order is uuid, key, host, created, expires, and any checker must
			// hash in the same order. created and expires must be JSON strings, or the cast throws
			// ClassCastException. A missing field contributes the text "null".
			String request_check = (String)request.get("uuid") + (String)request.get("key") + (String)request.get("host") + (String) request.get("created") + (String) request.get("expires");
			try {
				hashValue = Base64.encodeBase64String(new SHA256().digest(request_check.getBytes()));
			} catch (NoSuchAlgorithmException e) {
			}
			request.put("hash", hashValue);
		}
		return request;
	}

	/**
	 * Den AES-Key für die symmetrische Verschlüsselung erzeugen (wird für jedes Dokument neu erzeugt).
	 * 
	 * @return Key
	 */
	private byte[] generateAesKey() {
		// The key is cached per instance. Encryption for upload and decryption after download must
		// use this same key, so a new document needs a new instance.
		if (aesKey == null) {
			KeyGenerator kgen = null;
			try {
				kgen = KeyGenerator.getInstance("AES");
			} catch (NoSuchAlgorithmException e) {
				logger.error("Kann keinen AES Schlüssel generieren.", e);
				// Returns without caching, so the next call tries again.
				return null;
			}
			kgen.init(256);
			SecretKey skey = kgen.generateKey();
			aesKey = skey.getEncoded();
		}
		return aesKey;
	}
	
	/**
	 * Dokument beim Doc-Server erzeugen
	 * 
	 * @return Das erzeuge Dokument
	 */
	public JSONObject createDocument() throws DocumentCaptureException {
		if (createdDocument == null) {
			// The POST carries no body and is sent at most once per instance, because the result
			// is cached.
			createdDocument = (JSONObject)sendRequest(getServerUrl() + "/" + APP_PATH + "/" + QR_PATH + "/" + API_VERSION + "/documents", METHOD_POST, "application/json", null, RESPONSE_JSON);
		}
		return createdDocument;
	}
	
	/**
	 * Hochladen einer PDF-Datei vom Classpath, nur für Demozwecke
	 */
	private void uploadMockDocument() {
		InputStream fis = null;
		CipherOutputStream cos = null;
		ByteArrayOutputStream bos = null;

		try {
			//Resource is located in classpath
			fis = QrDocumentCapture.class.getResourceAsStream("mock.pdf");
			
			//File in JSON wrappen
			bos = new ByteArrayOutputStream();
			int length;
			byte[] bytes = new byte[4096];
			// If mock.pdf is not on the classpath beside this class, fis is null and this read
			// throws. The exception is only logged.
			while ((length = fis.read(bytes)) != -1) {
				bos.write(bytes, 0, length);
			}
			bos.close();

			JSONObject json = new JSONObject();
			// The PDF is wrapped as Base64 in the "document" field, the same shape
			// downloadDocument unwraps.
			json.put("document", Base64.encodeBase64String(bos.toByteArray()));

			//Mit AES Key symmetrisch verschlüsseln
			SecretKeySpec skeySpec = new SecretKeySpec(generateAesKey(), "AES");
			// This transformation must match the one used for decryption in downloadDocument, or
			// the downloaded file cannot be read.
			Cipher cipher = Cipher.getInstance("AES");
			cipher.init(Cipher.ENCRYPT_MODE, skeySpec);
			bos = new ByteArrayOutputStream();
			cos = new CipherOutputStream(bos, cipher);
			cos.write(json.toJSONString().getBytes());
			// Close before reading bos. CipherOutputStream writes the final padded block only on
			// close, so reading earlier would lose the last bytes.
			cos.close();

		    //Upload
			sendRequest(getServerUrl() + "/" + APP_PATH + "/" + QR_PATH + "/" + API_VERSION + "/documents/" + createDocument().get("uuid"), METHOD_PUT, "application/octet-stream", bos.toByteArray(), RESPONSE_NONE);

		} catch (Exception e) {
			logger.error("Exception in Mock-Put", e);
		} finally {
	        try {
				cos.close();
			} catch (Exception e) {
			}
	        try {
				bos.close();
			} catch (Exception e) {
			}
			try {
				fis.close();
			} catch (Exception e) {
			}
		}
	}
	
	/**
	 * Das vom Server bereitgestellt Dokument herunterladen
	 */
	public File downloadDocument() throws DocumentCaptureException {
		File downloaded = ((File)sendRequest(getServerUrl() + "/" + APP_PATH + "/" + QR_PATH + "/" + API_VERSION + "/documents/" + createDocument().get("uuid"), METHOD_GET, "application/octet-stream", null, RESPONSE_FILE));
		
		//Porcessing of downloaded file

		File json = null;
		CipherInputStream cis = null;
		FileInputStream fis = null;
		FileOutputStream fos = null;
		
		try {
			//Entschlüsseltes JSON in temp-file
			json = File.createTempFile("grdoccapture", ".json");
			// Temp files rely on deleteOnExit, which is why release() has nothing to do.
			json.deleteOnExit();
		} catch (Exception e) {
			logger.error("Could not create temp-file", e);
			throw new FileProcessingException(e);
		}

		try {
			// This is the key sent in the QR request. A different instance generates another key
			// and cannot decrypt this file.
			SecretKeySpec skeySpec = new SecretKeySpec(generateAesKey(), "AES");
			Cipher cipher = Cipher.getInstance("AES");
			cipher.init(Cipher.DECRYPT_MODE, skeySpec);
			fis = new FileInputStream(downloaded);
			cis = new CipherInputStream(fis, cipher);
			fos = new FileOutputStream(json);
			int length;
			byte[] bytes = new byte[1024];
			while ((length = cis.read(bytes)) != -1) {
				fos.write(bytes, 0, length);
			}
		} catch (Exception e) {
			logger.error("Error while decrypting file " + downloaded.getPath(), e);
			throw new FileProcessingException(e);
		} finally {
			try {
				cis.close();
			} catch (Exception e) {
			}
			try {
				fis.close();
			} catch (Exception e) {
			}
			try {
				fos.close();
			} catch (Exception e) {
			}
		}
		// Reached only after successful decryption. On failure the ciphertext file stays until VM
		// exit.
		downloaded.delete();
		
		//Nun das PDF aus dem JSON entpacken
		JSONParser parser = new JSONParser();
		JSONObject jsonObject = null;

		InputStream is = null;
		OutputStream os = null;
		InputStreamReader isr = null;

		File pdfFile = null;
		
		try {
			pdfFile = File.createTempFile("grdoccapture", ".pdf");
			pdfFile.deleteOnExit();
			is = new FileInputStream(json);
			isr = new InputStreamReader(is);
			os = new FileOutputStream(pdfFile);
			jsonObject = (JSONObject) parser.parse(isr);
			// The whole JSON is parsed in memory, and only the "document" field is used.
			os.write(Base64.decodeBase64((String)jsonObject.get("document")));
		} catch (Exception e) {
			logger.error("Error while decoding to pdf-file", e);
			throw new FileProcessingException(e);
		} finally {
			try {
				os.close();
			} catch (Exception e) {
			}
			try {
				isr.close();
			} catch (Exception e) {
			}
			try {
				is.close();
			} catch (Exception e) {
			}
		}
		// The plaintext JSON is removed here. The returned PDF belongs to the caller and is
		// deleted at VM exit at the latest.
		json.delete();
		
		return pdfFile;
	}
	
	/**
	 * REST-Request ausführen
	 * 
	 * @param url URL des Servers
	 * @param method HTTP-Methode (POST, PUT, etc.)
	 * @param type Content-Type und Accept-Type des Servers
	 * @param payload Optionaler Payload (z.B. Dokument-Datei bei PUT)
	 * @param responseType (siehe RESPONSE_xxx)
	 * @return je nach ResponseType JSONObject oder File, sonst null
	 */
	public Object sendRequest(String url, String method, String type, Object payload, int responseType) throws DocumentCaptureException {
		
		HttpURLConnection connection = null;
		
		try {
			//Configuration
			connection = (HttpURLConnection)new URL(url).openConnection();
			connection.setConnectTimeout(getTimeout());
			connection.setReadTimeout(getTimeout());

            //Headers
            connection.setRequestMethod(method);
            connection.setRequestProperty("Accept", type);
            connection.setRequestProperty("Content-Type", type);
            // Output is opened only when a payload exists. Opening it on a GET would make
            // HttpURLConnection send a POST instead.
            connection.setDoOutput(true);

			//Payload schreiben
            if (payload != null) {
	            OutputStream os = connection.getOutputStream();
	            // Only String (as UTF-8) and byte[] are written. Any other payload type sends an
	            // empty body.
	            if (payload instanceof String)
	            	os.write(((String)payload).getBytes("UTF-8"));
	            else if (payload instanceof byte[])
	            	os.write((byte[])payload);
	            os.flush();
            }
            
            //Fehlerhandling
            if (connection.getResponseCode() != 200) {
            	String msg = "Error calling HTTP " + method + "-Method: " + url + " returned " + connection.getResponseCode() + " " + connection.getResponseMessage();
            	logger.error(msg);
            	// HttpServerException extends HttpStatusException, so callers catching the parent
            	// also receive status 500.
            	if (connection.getResponseCode() == 500) {
            		throw new HttpServerException(connection.getResponseCode(), connection.getResponseMessage());
            	} else {
            		throw new HttpStatusException(connection.getResponseCode(), connection.getResponseMessage());
            	}
            }
            
            //Antwort verarbeiten
            if (responseType == RESPONSE_JSON) {
            	JSONParser parser = new JSONParser();
            	JSONObject jsonObject = null;
    			InputStream is = null;
    			InputStreamReader isr = null;
            	try {
        			is = connection.getInputStream();
        			isr = new InputStreamReader(is);
        			return parser.parse(isr);
        		} catch (ParseException e) {
        			logger.error("Error while parsing JSON-Message", e);
        			// A ParseException becomes FileProcessingException. An IOException while
        			// reading reaches the outer catch and becomes ConnectionException.
        			throw new FileProcessingException(e);
        		} finally {
        			try {
        				isr.close();
        			} catch (Exception e) {
        			}
        			try {
        				is.close();
        			} catch (Exception e) {
        			}
        		}
            } else if (responseType == RESPONSE_FILE) {
            	InputStream is = null;
    			FileOutputStream fos = null;
    			File tempFile = null;
            	try {
    				tempFile = File.createTempFile("grdoccapture", ".tmp");
    				tempFile.deleteOnExit();
        			is = connection.getInputStream();
        			fos = new FileOutputStream(tempFile);
        			byte[] bytes = new byte[4096];
        			int length;
        			while ((length = is.read(bytes)) != -1) {
        				fos.write(bytes, 0, length);
        			}
    			} catch (Exception e) {
    				logger.error("Could not write temp-file", e);
    				// Every failure here, including network reads, surfaces as
    				// FileProcessingException rather than ConnectionException.
    				throw new FileProcessingException(e);
    			} finally {
    				try {
    					is.close();
    				} catch (Exception e) {
    				}
    				try {
    					fos.close();
    				} catch (Exception e) {
    				}
    			}
    			return tempFile;
            }

		} catch (MalformedURLException e) {
			throw new ConnectionException(e);
		} catch (IOException e) {
			throw new ConnectionException(e);
		} finally {
			try {
				if (connection != null) {
					connection.disconnect();
				}
			} catch (Exception e) {
			}
		}
		// Reached for RESPONSE_NONE, so the result is null.
		return null;
	}
	
	/**
	 * Prüfen, ob Mock-Mode aktiv ist
	 * 
	 * @return true, falls dem so ist
	 */
	private boolean isMockEnabled() {
		return Application.getInstance().getConfiguration().getBoolean("jastine.pub.attachments.qr.mock");
	}

	/**
	 * Timeout in Millisekunden
	 * @return Millis
	 */
	private int getTimeout() {
		// The setting is in seconds, e.g. 30 gives 30000 ms, applied to both connect and read.
		return Application.getInstance().getConfiguration().getInteger("jastine.pub.attachments.cloud.timeout").intValue() * 1000;
	}
	
	/**
	 * Server-URL
	 * @return URL-String
	 */
	private String getServerUrl() {
		return Application.getInstance().getConfiguration().getString("jastine.pub.attachments.qr.server.url");
	}

	/**
	 * QR-Generator-URL
	 * @return URL-String
	 */
	private String getQrCodeUrl() {
		return Application.getInstance().getConfiguration().getString("jastine.pub.attachments.qr.qrcode.url");
	}
	
}
