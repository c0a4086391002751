package ch.talterio.jastine.pub.gr.nat;

import static org.junit.Assert.assertEquals;

import ch.talterio.jfw.Settings;

import org.junit.After;
import org.junit.Test;

/** Job 1/16: the program's default settings point its servers to 127.0.0.1; a value of the user wins. */
public class DefaultPropertiesTest {

	@After
	public void tearDown() {
		Settings.getInstance().remove("updaterurl");
		DefaultProperties.getInstance().destruct();
	}

	@Test
	public void defaultsReachTheSettingsAndUserValuesWin() {
		DefaultProperties.getInstance().init();
		assertEquals("http://127.0.0.1:18086/", Settings.getInstance().getProperty("updaterurl"));
		assertEquals("http://127.0.0.1:18083/esoftax/DeadlineExtension",
				Settings.getInstance().getProperty(DefaultProperties.DEADLINE_URL_KEY));
		Settings.getInstance().setProperty("updaterurl", "http://127.0.0.1:9/");
		assertEquals("http://127.0.0.1:9/", Settings.getInstance().getProperty("updaterurl"));
	}
}
