package ch.talterio.jastine.persistence.file;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;

import ch.talterio.jfw.io.DecryptedInputStream;
import ch.talterio.jfw.security.CipherKey;

/**
 * Reads a tax file as XML document: the file is decrypted with the handle's password key, or the
 * program's key when it has none (as DefaultFileSaver writes it).
 */
public class DocumentParser {

	public Document parse(FileHandle file) throws Exception {
		// A handle without a password uses the program's own key, so files saved without a
		// password still decrypt.
		CipherKey key = file.getPasswordKey() != null ? file.getPasswordKey() : new CipherKey();
		// The resources close the whole stream chain, down to the file, even when parsing throws.
		try (InputStream in = new DecryptedInputStream(new BufferedInputStream(new FileInputStream(file.getFile())), key)) {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// Any DOCTYPE is refused, so a file cannot bring in external entities or entity
			// definitions.
			factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			return factory.newDocumentBuilder().parse(in);
		}
	}
}
