/*
 * Runs the EncryptPropertyFile install action on a plain properties file holding one entry. It
 * splits the output at fixed offsets and decrypts the rest with the key read from that same
 * output. It checks that the four installer values arrive as properties, that the locale "de"
 * becomes "de_CH" and that the existing entry is kept.
 */
package ch.talterio.jastine.pub.gr.jur.install;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.zerog.ia.api.pub.InstallerProxy;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Properties;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Assume;
import org.junit.Test;

/**
 * EncryptPropertyFile writes data, host, port and Locale into the client properties file, encrypted
 * by IAEncryptableOutputStream: "JFW_1.0", the 20-byte password digest, the 16-byte Blowfish key,
 * then the cipher text.
 */
public class EncryptPropertyFileTest {

    @Test
    public void writesEncryptedClientProperties() throws Exception {
        // Skipped when os.name starts with "Mac".
        Assume.assumeFalse(System.getProperty("os.name").startsWith("Mac"));
        File file = File.createTempFile("client", ".properties");
        file.deleteOnExit();
        Properties before = new Properties();
        before.setProperty("user", "kept");
        // Stored before the install, so the action must read and keep this entry while adding its
        // own.
        try (OutputStream out = new FileOutputStream(file)) {
            before.store(out, null);
        }

        InstallerProxy ip = new InstallerProxy();
        ip.setVariable("FILE_TO_ENCRYPT", file.getPath());
        ip.setVariable("INSTALL_FOLDER_DATA", "/srv/daten");
        ip.setVariable("HOST", "127.0.0.1");
        ip.setVariable("PORT", "11555");
        ip.setVariable("INSTALLER_LOCALE", "de");
        new EncryptPropertyFile().install(ip);

        byte[] bytes = Files.readAllBytes(file.toPath());
        // Offsets: bytes 0 to 6 are the header, 7 to 26 the 20-byte digest, 27 to 42 the 16-byte
        // key, and 43 to the end the cipher text.
        assertEquals("JFW_1.0", new String(bytes, 0, 7, "US-ASCII"));
        assertArrayEquals(new IAPassword().getMessageDigest(), Arrays.copyOfRange(bytes, 7, 27));
        // "Blowfish" alone takes the provider's default mode and padding, so decryption only
        // succeeds if the writer used the same defaults.
        Cipher cipher = Cipher.getInstance("Blowfish");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(Arrays.copyOfRange(bytes, 27, 43), "Blowfish"));
        Properties after = new Properties();
        after.load(new ByteArrayInputStream(cipher.doFinal(Arrays.copyOfRange(bytes, 43, bytes.length))));

        assertEquals("/srv/daten", after.getProperty("data"));
        assertEquals("127.0.0.1", after.getProperty("host"));
        assertEquals("11555", after.getProperty("port"));
        // The installer variable "de" is written as "de_CH".
        assertEquals("de_CH", after.getProperty("Locale"));
        assertEquals("kept", after.getProperty("user"));
    }
}
