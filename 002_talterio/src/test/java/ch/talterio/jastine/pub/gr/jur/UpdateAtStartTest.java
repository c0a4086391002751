package ch.talterio.jastine.pub.gr.jur;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import ch.talterio.stubs.servers.UpdateServer;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.sun.net.httpserver.HttpServer;

/**
 * The update check at start, switched on in Extras > Optionen (kept in the user's settings): the
 * start without noupdatecheck tells the user of the newer version the update server (the config's
 * updaterurl) offers, as the check from the menu does; the check's timeout and period are read
 * without error.
 */
public class UpdateAtStartTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void startTellsOfTheNewerVersion() throws Exception {
		File home = tmp.newFolder("home");
		// The settings file lives under the home that is set as user.home below. It must exist
		// before Start.main reads it.
		File settings = new File(home, ".Kanton GR/SofTax GR 2021 JP/SofTax GR 2021 JP.properties");
		settings.getParentFile().mkdirs();
		// ISO-8859-1 is the encoding java.util.Properties uses to read a stream.
		Files.write(settings.toPath(), "update.auto.enabled=true\n".getBytes("ISO-8859-1"));
		File dir = tmp.newFolder("update");
		Files.write(new File(dir, "updateinfo.properties").toPath(),
				"product=SofTaxGRJP\nyear=2021\nversion=1.0.1\n".getBytes("ISO-8859-1"));
		// Obtained before the start, so exceptions logged during it end up in the list the last
		// assertion reads.
		List<Throwable> logged = Gui.loggedExceptions();
		HttpServer server = UpdateServer.start(UpdateServer.DEFAULT_PORT, dir);
		try {
			System.setProperty("user.home", home.getPath());
			// There is no noupdatecheck argument, so the check runs at start.
			Start.main(new String[0]);
			JDialog update = Gui.waitFor("Programm-Update");
			assertNotNull("the update found at start is shown", update);
			JOptionPane pane = Gui.find(update, JOptionPane.class, null);
			// The message is read from the pane kept above. The dialog is gone before any
			// assertion can fail.
			SwingUtilities.invokeAndWait(update::dispose);
			assertEquals("Update verf\u00fcgbar - Version: 1.0.1 (Aktuell: 1.0.0)", pane.getMessage());
			// A NumberFormatException here would come from reading the check's timeout or period.
			assertFalse(logged.toString(), logged.stream().anyMatch(e -> e instanceof NumberFormatException));
		} finally {
			Gui.closeDialogs();
			server.stop(0);
		}
	}
}
