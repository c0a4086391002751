/*
 * Copies a file byte for byte through buffered streams. The String overload wraps both names in
 * File objects and delegates to the File overload. That overload opens the source for reading,
 * creates or truncates the target through FileOutputStream, and passes both streams to copyStream,
 * which moves bytes until the input ends.
 */
package ch.talterio.jfw.update;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

class FileUtils {
    private FileUtils() {
    }

    static void copyFile(String srcName, String dstName) throws IOException {
        copyFile(new File(srcName), new File(dstName));
    }

    static void copyFile(File source, File target) throws IOException {
        InputStream is = null;
        OutputStream os = null;
        try {
            is = new BufferedInputStream(new FileInputStream(source));
            os = new BufferedOutputStream(new FileOutputStream(target));
            copyStream(is, os);
            os.flush();
        } catch (IOException e) {
            throw e;
        } finally {
            // The input is closed before the output is flushed. If that close fails, the output is
            // never closed here.
            try {
                if (is != null) {
                    is.close();
                }
                if (os != null) {
                    os.flush();
                    os.close();
                }
            } catch (IOException e) {
            }
        }
    }

    /**
     * Reuses one fixed-size buffer for every read, so memory use stays the same whatever the file
     * size.
     */
    static void copyStream(InputStream is, OutputStream os) throws IOException {
        byte[] buffer = new byte[65535];
        int i;

        while ((i = is.read(buffer)) != -1) {
            // read may fill only part of the buffer, so only the first i bytes are written;
            // writing the whole buffer would repeat stale bytes from an earlier read.
            os.write(buffer, 0, i);
        }
    }
}
