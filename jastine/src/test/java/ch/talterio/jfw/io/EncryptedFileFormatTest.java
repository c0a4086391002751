package ch.talterio.jfw.io;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Test;

import ch.talterio.jfw.security.CipherKey;
import ch.talterio.jfw.security.PasswordException;
import ch.talterio.jfw.security.PasswordKey;

/**
 * The encrypted tax-file format (the round trip itself is tested through each program's save and open): a wrong
 * key is told apart from a damaged file (the load path asks for a password only on a {@link PasswordException}).
 */
public class EncryptedFileFormatTest {

	private static final String XML = "<StE Kanton=\"GR\" Jahr=\"2021\"><StEDaten><Feld Name=\"MDT_Name\" Value=\"Muster\"/></StEDaten></StE>";

	private static byte[] encrypt(byte[] plain, CipherKey key) throws Exception {
		ByteArrayOutputStream file = new ByteArrayOutputStream();
		EncryptedOutputStream out = new EncryptedOutputStream(file, key);
		out.write(plain);
		out.flush();
		out.close();
		return file.toByteArray();
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		byte[] buf = new byte[7];
		int n;
		while ((n = in.read(buf)) > -1) {
			b.write(buf, 0, n);
		}
		in.close();
		return b.toByteArray();
	}

	@Test
	public void wrongPasswordIsAPasswordException() throws Exception {
		byte[] file = encrypt(XML.getBytes(StandardCharsets.UTF_8), new PasswordKey("geheim"));
		try {
			new DecryptedInputStream(new ByteArrayInputStream(file), new PasswordKey("falsch"));
			fail("a wrong password must not open the file");
		} catch (PasswordException expected) {
			// the load path shows the password dialog on this exception
		}
		assertEquals(XML, new String(readAll(new DecryptedInputStream(new ByteArrayInputStream(file),
				new PasswordKey("geheim"))), StandardCharsets.UTF_8));
	}

	@Test
	public void damagedFileIsNoPasswordError() throws Exception {
		byte[] plainXml = XML.getBytes(StandardCharsets.UTF_8);
		try {
			new DecryptedInputStream(new ByteArrayInputStream(plainXml), new CipherKey());
			fail("plain data is not an encrypted file");
		} catch (PasswordException e) {
			fail("a file in another format must not ask for a password");
		} catch (DecryptedInputStream.FormatException expected) {
			// reported as a format error
		}
	}
}
