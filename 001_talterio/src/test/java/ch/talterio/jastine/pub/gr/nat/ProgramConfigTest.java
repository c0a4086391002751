package ch.talterio.jastine.pub.gr.nat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import ch.talterio.jastine.pub.gr.nat.upload.TaxUploader;
import ch.talterio.jfw.AppConfig;
import ch.talterio.jfw.Settings;
import ch.talterio.jfw.update.check.UpdateChecker;
import ch.talterio.stubs.servers.UpdateServer;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.sun.net.httpserver.HttpServer;

/**
 * The program's config file (softax.config) is loaded at start: the upload service and the update
 * server are the ones it names, the update check compares with its version; framework settings the
 * program does not set have the framework's one default.
 */
public class ProgramConfigTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void startLoadsConfigForUploadUpdateCheckAndFrameworkDefaults() throws Exception {
		File dir = tmp.newFolder("update");
		File info = new File(dir, "updateinfo.properties");
		Files.write(info.toPath(), "product=SofTaxGRNP\nyear=2021\nversion=1.0.1\n".getBytes("ISO-8859-1"));
		HttpServer server = UpdateServer.start(UpdateServer.DEFAULT_PORT, dir);
		try {
			System.setProperty("user.home", tmp.newFolder("home").getPath());
			Start.main(new String[0]);

			assertEquals("http://127.0.0.1:18081/esoftax/TaxDeclaration",
					AppConfig.getInstance().getProperty(TaxUploader.URL_PROPERTY_KEY));
			assertEquals("south", Settings.getInstance().getString("validationpanel.position"));
			assertEquals("200", Settings.getInstance().getString("integer.split.wegleitung"));

			// the check at start is off in Optionen (as a new user has it): the start tells of no update
			Thread.sleep(3000);
			assertTrue(java.util.Arrays.stream(java.awt.Window.getWindows()).noneMatch(w -> w.isVisible()
					&& w instanceof javax.swing.JDialog && "Programm-Update".equals(((javax.swing.JDialog) w).getTitle())));
			assertEquals("1.0.1", UpdateChecker.findUpdate().getVersionString());
			Files.write(info.toPath(), "product=SofTaxGRNP\nyear=2021\nversion=1.0.0\n".getBytes("ISO-8859-1"));
			assertNull(UpdateChecker.findUpdate());

			// Extras > Program Update tells the newer version the server offers
			Files.write(info.toPath(), "product=SofTaxGRNP\nyear=2021\nversion=1.0.1\n".getBytes("ISO-8859-1"));
			Gui.closeDialogs();
			Gui.choose(ch.talterio.actions.ProgramUpdateAction.class);
			javax.swing.JDialog result = Gui.waitFor("Programm-Update");
			javax.swing.JOptionPane pane = Gui.find(result, javax.swing.JOptionPane.class, null);
			javax.swing.SwingUtilities.invokeAndWait(result::dispose);
			assertEquals("Update verfügbar - Version: 1.0.1 (Aktuell: 1.0.0)", pane.getMessage());
		} finally {
			server.stop(0);
		}

		// Extras > Optionen: the start guidelines switched on are kept in the settings
		Settings.getInstance().setValue(ch.talterio.jastine.pub.options.OptionKeys.SHOW_START_GUIDELINES_DIALOG, "false");
		Gui.choose(ch.talterio.actions.OptionsAction.class);
		ch.talterio.jastine.pub.gr.nat.dialogs.OptionsDialog options = Gui.waitFor(ch.talterio.jastine.pub.gr.nat.dialogs.OptionsDialog.class);
		Gui.click(options, ch.talterio.jfw.Messages.getInstance().getString("_ShowStartRichtlinienDialog"));
		Thread.sleep(500);
		Gui.click(options, "OK");
		for (int i = 0; i < 50 && options.isVisible(); i++) {
			Thread.sleep(100);
			Gui.closeDialogs(); // a restart notice, if any
		}
		assertEquals("true", Settings.getInstance().getString(ch.talterio.jastine.pub.options.OptionKeys.SHOW_START_GUIDELINES_DIALOG));
	}
}
