package ch.talterio.jfw.update.check;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import ch.talterio.jfw.AppConfig;
import ch.talterio.jfw.update.ConfigLoader;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;

import org.junit.Test;

/**
 * The version comparison of an update check: the update information below updaterurl against
 * product, year and version of the program's config.
 */
public class UpdateCheckTest {

    private static String serverOffers(String product, String year, String version) throws Exception {
        File dir = Files.createTempDirectory("updater").toFile();
        try (FileWriter w = new FileWriter(new File(dir, ConfigLoader.UPDATE_INFO_FILE))) {
            w.write("product=" + product + "\nyear=" + year + "\nversion=" + version + "\n");
        }
        return dir.toURI().toString();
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
