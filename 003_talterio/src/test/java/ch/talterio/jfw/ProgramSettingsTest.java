package ch.talterio.jfw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import ch.talterio.jastine.pub.defaults.PubDefaultProperties;
import ch.talterio.jastine.pub.startpanel.Start;

import java.nio.file.Files;

import org.junit.Test;

/**
 * The framework's defaults (JstPubDefaults) do not hide the program's own values: after the
 * program's start the save folder, the previous year's folder and the cloud service are the ones the
 * program sets.
 */
public class ProgramSettingsTest {

	@Test
	public void programValuesWinOverFrameworkDefaults() throws Exception {
		// A new home folder, so that settings stored by earlier runs cannot stand in for the
		// values the start sets.
		System.setProperty("user.home", Files.createTempDirectory("vstax-home").toString());
		Start.main(new String[] { "noupdatecheck" });

		assertTrue(Settings.getInstance().getString(PubDefaultProperties.SAVE_DIR).contains("VSTax"));
		// The exact address the program sets. A framework default left in place would fail here.
		assertEquals("http://127.0.0.1:18085", Settings.getInstance().getString(PubDefaultProperties.ATTACHMENTS_CLOUD_URL));
		// the previous year's folder the start sets (ConfigKey.setDefault), as the start panel reads it
		assertTrue(Configuration.getInstance().getProperty("jastine.pub.savedirvorperiode").endsWith("VSTax2018"));
	}
}
