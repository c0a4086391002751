package ch.talterio.jastine.pub.vs.nat.attachments.qrdownload;

import ch.talterio.jastine.pub.gr.nat.attachments.capture.QrDocumentCapture;
import ch.talterio.jastine.pub.gr.nat.errors.ConnectionException;
import ch.talterio.jastine.pub.gr.nat.errors.DocumentCaptureException;
import ch.talterio.jastine.pub.gr.nat.errors.HttpStatusException;
import ch.talterio.jastine.pub.vs.nat.attachments.qr.ConnectivityException;
import ch.talterio.jastine.pub.vs.nat.attachments.qr.ServerException;
import ch.talterio.jastine.pub.vs.nat.attachments.qr.ServiceException;

import java.awt.image.BufferedImage;
import java.io.File;

/**
 * Fetches an attachment that a mobile device sends through the QR document server: the exchange is the
 * framework's {@link QrDocumentCapture} (settings {@code jastine.pub.attachments.qr.server.url},
 * {@code jastine.pub.attachments.qr.qrcode.url}, {@code jastine.pub.attachments.cloud.timeout}); this class
 * gives it the calls and exceptions of program 003.
 */
public class QrAttachmentClient {

	/**
	 * One capture per client: connect creates the slot that getQrImage and download then use, so
	 * all three calls go through the same instance.
	 */
	private final QrDocumentCapture capture = new QrDocumentCapture();

	/** Creates the document slot on the server and the key of this transfer. */
	public void connect() throws ServiceException {
		try {
			capture.createDocument();
		} catch (DocumentCaptureException e) {
			throw map(e);
		}
	}

	/** The QR code the device scans. */
	public BufferedImage getQrImage() throws ServiceException {
		BufferedImage image = capture.fetchQrImage();
		// A missing image becomes a plain ServiceException, not a server or connectivity error.
		if (image == null) {
			throw new ServiceException("no QR code", null);
		}
		return image;
	}

	/**
	 * Fetches the document once the device has sent it.
	 *
	 * @return the PDF (a temporary file), or null while the server has nothing yet
	 */
	public File download() throws ServiceException {
		try {
			return capture.downloadDocument();
		} catch (DocumentCaptureException e) {
			// 404 means the device has not sent the document yet, so null lets the caller keep
			// polling; any other status is an error.
			if (e instanceof HttpStatusException && ((HttpStatusException) e).getStatusCode() == 404) {
				return null;
			}
			throw map(e);
		}
	}

	private static ServiceException map(DocumentCaptureException e) {
		// An HTTP status keeps its code in a ServerException, a connection failure becomes a
		// ConnectivityException, and anything else a plain ServiceException.
		if (e instanceof HttpStatusException) {
			return new ServerException(((HttpStatusException) e).getStatusCode(), ((HttpStatusException) e).getStatusMessage());
		}
		if (e instanceof ConnectionException) {
			return new ConnectivityException(e.getMessage(), e);
		}
		return new ServiceException(e.getMessage(), e);
	}
}
