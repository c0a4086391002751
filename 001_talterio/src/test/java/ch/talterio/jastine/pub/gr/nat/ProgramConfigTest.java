package ch.talterio.jastine.pub.gr.nat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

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
		System.setProperty("user.home", tmp.newFolder("home").getPath());
		Start.main(new String[0]);

		assertEquals("http://127.0.0.1:18081/esoftax/TaxDeclaration",
				AppConfig.getInstance().getProperty(TaxUploader.URL_PROPERTY_KEY));
		assertEquals("south", Settings.getInstance().getString("validationpanel.position"));
		assertEquals("200", Settings.getInstance().getString("integer.split.wegleitung"));

		File dir = tmp.newFolder("update");
		File info = new File(dir, "updateinfo.properties");
		HttpServer server = UpdateServer.start(UpdateServer.DEFAULT_PORT, dir);
		try {
			Files.write(info.toPath(), "product=SofTaxGRNP\nyear=2021\nversion=1.0.1\n".getBytes("ISO-8859-1"));
			assertEquals("1.0.1", UpdateChecker.findUpdate().getVersionString());
			Files.write(info.toPath(), "product=SofTaxGRNP\nyear=2021\nversion=1.0.0\n".getBytes("ISO-8859-1"));
			assertNull(UpdateChecker.findUpdate());
		} finally {
			server.stop(0);
		}
	}
}
