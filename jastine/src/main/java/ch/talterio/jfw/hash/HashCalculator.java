/*
 * Computes the SHA-256 digest of whatever a URL's stream yields, reading it in 8192-byte blocks
 * and closing the stream even when reading fails.
 */
package ch.talterio.jfw.hash;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Digest (SHA-256) of a resource's content, to tell whether it has changed.
 */
public class HashCalculator {

	public byte[] hash(URL resource) throws NoSuchAlgorithmException, IOException {
		MessageDigest digest = MessageDigest.getInstance("SHA-256");
		InputStream in = resource.openStream();
		try {
			byte[] buffer = new byte[8192];
			// read yields -1 at the end, which ends the loop; each pass feeds only the n bytes
			// actually read.
			for (int n = in.read(buffer); n > 0; n = in.read(buffer)) {
				digest.update(buffer, 0, n);
			}
		} finally {
			in.close();
		}
		return digest.digest();
	}
}
