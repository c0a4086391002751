package ch.talterio.jfw.update.check;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import ch.talterio.jastine.test.Screen;
import ch.talterio.jfw.AppConfig;
import ch.talterio.jfw.update.ConfigLoader;

import ch.talterio.stubs.servers.UpdateServer;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The version comparison of an update check: the update information below updaterurl against
 * product, year and version of the program's config, served by the update server stand-in on
 * 127.0.0.1.
 */
public class UpdateCheckTest {

    private static final String HOST = System.getProperty("update.host", "127.0.0.1");
    private static File dir;
    private static HttpServer server;
    private static int port;

    @BeforeClass
    public static void startServer() throws Exception {
        dir = Files.createTempDirectory("updater").toFile();
        port = Screen.freePort();
        server = UpdateServer.start(port, dir);
    }

    @AfterClass
    public static void stopServer() {
        server.stop(0);
    }

    private static String serverOffers(String product, String year, String version) throws Exception {
        try (FileWriter w = new FileWriter(new File(dir, ConfigLoader.UPDATE_INFO_FILE))) {
            w.write("product=" + product + "\nyear=" + year + "\nversion=" + version + "\n");
        }
        return "http://" + HOST + ":" + port + "/";
    }

    @Test
    public void newerVersionOfSameProductAndYearIsAnUpdate() throws Exception {
        AppConfig config = AppConfig.instance;
        config.setProperty("product.name", "SofTax");
        config.setProperty("product.year", "2026");
        config.setProperty("version", "1.9.3");

        config.setProperty("updaterurl", serverOffers("SofTax", "2026", "1.10.0"));
        assertEquals("1.10.0", UpdateChecker.findUpdate().getVersionString());

        config.setProperty("updaterurl", serverOffers("SofTax", "2026", "1.9.3"));
        assertNull(UpdateChecker.findUpdate());

        config.setProperty("updaterurl", serverOffers("SofTax", "2027", "2.0.0"));
        assertNull(UpdateChecker.findUpdate());
    }
}
