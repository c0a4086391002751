package ch.talterio.jastine.pub.vs.nat.attachments.settings;

import ch.talterio.jfw.UserSettings;

import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;
import java.util.Properties;

import org.apache.log4j.Logger;

/**
 * The attachment and cloud settings the program ships (AttachmentSettings.properties next to
 * this class); they become defaults of the user settings, so a user value still wins.
 */
public class AttachmentSettings {

	static final Logger LOG = Logger.getLogger("jastine.pub.vs.nat.attachments.settings.AttachmentSettings");

	private static AttachmentSettings instance;

	private final Properties properties = new Properties();

	public static synchronized AttachmentSettings getInstance() {
		// Created lazily, once, under the class lock.
		if (instance == null) {
			instance = new AttachmentSettings();
		}
		return instance;
	}

	public void load() {
		InputStream in = AttachmentSettings.class.getResourceAsStream("AttachmentSettings.properties");
		// Without the file no defaults are set, and the user settings keep only their own values.
		if (in == null) {
			LOG.warn("AttachmentSettings.properties fehlt");
			return;
		}
		try {
			properties.load(in);
		} catch (IOException e) {
			LOG.error("AttachmentSettings.properties nicht lesbar", e);
		} finally {
			try {
				in.close();
			} catch (IOException e) {
				// nothing to do
			}
		}
		// This also runs after a read error, pushing whatever was read before the error.
		for (Iterator it = properties.keySet().iterator(); it.hasNext();) {
			String key = (String) it.next();
			UserSettings.getInstance().setDefault(key, properties.getProperty(key));
		}
	}
}
