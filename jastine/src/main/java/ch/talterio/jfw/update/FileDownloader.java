package ch.talterio.jfw.update;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * Downloads a URL (http, https or file) into a local file, through the JVM's proxy settings.
 */
class FileDownloader {

    static void download(String url, File target) throws IOException {
        try (InputStream in = new URL(url).openStream()) {
            // An existing target is replaced; the target's directory must already exist.
            Files.copy(in, target.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
    }
}
