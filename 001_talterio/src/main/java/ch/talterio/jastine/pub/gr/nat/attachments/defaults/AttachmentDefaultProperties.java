/*
 * Holds the attachment module's default settings as a lazily created singleton filled from
 * attachmentDefaults.properties through the DefaultProperties base. It also exposes the key names
 * for the QR server and QR code URLs, the QR mock switch and the cloud timeout.
 */
package ch.talterio.jastine.pub.gr.nat.attachments.defaults;

import ch.talterio.jfw.defaults.DefaultProperties;

import java.io.IOException;

import org.apache.log4j.Logger;

public class AttachmentDefaultProperties extends DefaultProperties
{
	static final Logger LOG = Logger.getLogger("jastine.pub.vs.nat.attachments.defaults.AttachmentDefaultProperties");

	public static final String QR_SERVER_URL_KEY = "jastine.pub.attachments.qr.server.url";
	public static final String QR_CODE_URL_KEY = "jastine.pub.attachments.qr.qrcode.url";
	public static final String QR_MOCK_KEY = "jastine.pub.attachments.qr.mock";
	public static final String CLOUD_TIMEOUT_KEY = "jastine.pub.attachments.cloud.timeout";
	
	private static AttachmentDefaultProperties instance = null;

	/**
	 * Synchronized, so concurrent first calls still create only one instance.
	 */
	public static synchronized DefaultProperties getInstance()
	{
		if (instance == null)
		{
			instance = new AttachmentDefaultProperties();
		}
		
		return instance;
	}
	
	/**
	 * Clears the shared instance, so the next getInstance call builds and loads a fresh one.
	 */
	public synchronized void destruct()
	{
		instance = null;
	}
	

	/**
	 * Loads the attachment defaults from attachmentDefaults.properties
	 */
	@Override
	protected void loadDefaults()
	{
		try
		{
			// The resource is resolved relative to this class's package; an IOException is only
			// logged and not rethrown.
			load(AttachmentDefaultProperties.class.getResourceAsStream("attachmentDefaults.properties"));
		}
		catch (IOException e)
		{
			LOG.error("Cannot initialize Attachment-Defaults.", e);
		}
	}

}
