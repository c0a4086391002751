package ch.talterio.jastine.persistence.file;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.GeneralSecurityException;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import ch.talterio.jastine.model.AbstractTaxModelXml;
import ch.talterio.jastine.persistence.Format;
import ch.talterio.jastine.persistence.JstCauseException;
import ch.talterio.jastine.persistence.TaxModelSerializer;
import ch.talterio.jfw.io.DecryptedInputStream;
import ch.talterio.jfw.io.EncryptedOutputStream;
import ch.talterio.jfw.security.CipherKey;
import ch.talterio.jfw.security.PasswordException;

/**
 * Saves the tax model of a handle as Xml in the encrypted tax file (key: the handle's password key,
 * else the program's key) and loads it back. The file is first written beside the target and then
 * moved over it, so a failed save leaves the old file intact. A document of another tax year is
 * loaded by the format, when the format is a serializer (last year's return taken over). The handle's attachments
 * are kept with the tax file, in the folder beside it ({@link #attachmentFolder(File)}), and found there again when
 * it is loaded.
 */
public class DefaultFileSaver implements FileSaver {

	@Override
	public void save(FileHandle fileHandle, Format format) throws JstCauseException {
		File target = fileHandle.getFile();
		if (target == null) {
			throw new JstCauseException("no file to save to");
		}
		// Checked up front so a read-only target fails before anything is written.
		if (target.exists() && !target.canWrite()) {
			throw new FileReadOnlyException("read-only: " + target);
		}
		AbstractTaxModelXml model = xmlModel(fileHandle);
		CipherKey key = key(fileHandle);
		// The temp file sits in the target's directory, so the move stays on one file system; e.g.
		// "a.tax" is written as "~a.tax.tmp".
		File temp = new File(target.getAbsoluteFile().getParentFile(), "~" + target.getName() + ".tmp");
		OutputStream out = null;
		try {
			out = new EncryptedOutputStream(new BufferedOutputStream(new FileOutputStream(temp)), key);
			model.writeXml(out);
			// Closed before the move so all encrypted bytes are written; out = null keeps the
			// finally block from closing it again.
			out.close();
			out = null;
			// The old file is replaced only once the new one is complete, so a failure up to here
			// leaves it untouched.
			java.nio.file.Files.move(temp.toPath(), target.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
			// An IOException here comes after the tax file was replaced and skips the handle
			// updates below.
			keepAttachments(fileHandle.getAttachments(), target);
			fileHandle.setCipher(key);
			fileHandle.setReopened(false);
			// written: the handle's file is on disk (after save as too, whose handle began as a copy without file)
			fileHandle.setNew(false);
		} catch (IOException e) {
			throw new JstCauseException("cannot save " + target, e);
		} catch (GeneralSecurityException e) {
			throw new JstCauseException("cannot encrypt " + target, e);
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					// the save failed already
				}
			}
			// Always runs; after a successful move the temp file is gone and the delete does
			// nothing.
			temp.delete();
		}
	}

	@Override
	public void load(FileHandle fileHandle, Format format) throws JstCauseException {
		File source = fileHandle.getFile();
		CipherKey key = key(fileHandle);
		InputStream in = null;
		try {
			in = new DecryptedInputStream(new BufferedInputStream(new FileInputStream(source)), key);
			if (fileHandle.getDocument() instanceof AbstractTaxModelXml && format instanceof TaxModelSerializer) {
				// a document of another tax year is the serializer's to read (or refuse)
				byte[] xml = readAll(in);
				org.w3c.dom.Document document = xmlFactory().newDocumentBuilder()
						.parse(new java.io.ByteArrayInputStream(xml));
				AbstractTaxModelXml model = (AbstractTaxModelXml) fileHandle.getDocument();
				TaxModelSerializer serializer = (TaxModelSerializer) format;
				// Only a different tax year goes through the serializer; the same year is read by
				// the model directly.
				if (serializer.readTaxYear(document) != model.getTaxYear()) {
					serializer.deserialize(document, model);
				} else {
					model.readXml(new java.io.ByteArrayInputStream(xml));
				}
			} else if (fileHandle.getDocument() instanceof AbstractTaxModelXml) {
				((AbstractTaxModelXml) fileHandle.getDocument()).readXml(in);
			} else {
				// no document: the file must at least read as Xml
				xmlFactory().newDocumentBuilder()
						.parse(new java.io.ByteArrayInputStream(readAll(in)));
			}
			// Attachments are looked up only after the content loaded, so a failed load leaves the
			// handle's attachments as they were.
			findAttachments(fileHandle, source);
			fileHandle.setCipher(key);
			// Marks a handle filled from disk; save sets this back to false.
			fileHandle.setReopened(true);
		} catch (PasswordException e) {
			throw new JstCauseException("wrong password for " + source, e);
		} catch (java.io.FileNotFoundException e) {
			throw new JstCauseException("file not found: " + source, e);
		} catch (DecryptedInputStream.FormatException e) {
			// A bad file format keeps its own type, so callers can tell it from other load errors.
			throw new FileFormatException(e.getMessage(), e);
		} catch (IOException e) {
			throw new JstCauseException("cannot load " + source, e);
		} catch (Exception e) {
			// Parser, serializer and other failures end here with the same message as I/O errors.
			throw new JstCauseException("cannot load " + source, e);
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					// ignore
				}
			}
		}
	}

	@Override
	public void load(FileHandle fileHandle) throws JstCauseException {
		// Without a format no serializer is tried, and the model reads the Xml whatever its tax
		// year.
		load(fileHandle, null);
	}

	/** The parser of a return's XML: a file may come from someone else, so no external entity is resolved. */
	public static DocumentBuilderFactory xmlFactory() throws ParserConfigurationException {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		factory.setXIncludeAware(false);
		factory.setExpandEntityReferences(false);
		return factory;
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream plain = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		// Loops until read reports the end of the stream with -1.
		for (int n; (n = in.read(buf)) > -1;) {
			plain.write(buf, 0, n);
		}
		return plain.toByteArray();
	}

	/** The folder that keeps the attachments of the tax file: beside it, named after it. */
	private static File attachmentFolder(File taxFile) {
		// E.g. "a.tax" keeps its attachments in "a.tax_Beilagen" in the same directory.
		return new File(taxFile.getAbsoluteFile().getParentFile(), taxFile.getName() + "_Beilagen");
	}

	/** The handle gets the attachments kept beside the tax file (also those of a return restored from its autosave). */
	static void findAttachments(FileHandle fileHandle, File taxFile) {
		// Cleared first so attachments from an earlier load do not remain.
		fileHandle.getAttachments().clear();
		for (File kept : keptAttachments(taxFile)) {
			fileHandle.getAttachments().add(new Attachment(kept));
		}
	}

	/** The attachment files kept beside the tax file (none: empty). */
	public static File[] keptAttachments(File taxFile) {
		File[] kept = attachmentFolder(taxFile).listFiles(File::isFile);
		// listFiles gives null when the folder is missing or unreadable; callers get an empty
		// array instead.
		return kept == null ? new File[0] : kept;
	}

	/**
	 * Copies the attachments into the folder beside the tax file (an attachment already kept there stays) and deletes
	 * the kept files the return no longer holds; no attachments, no folder. The programs that save their tax file
	 * themselves keep their attachments through this too.
	 */
	public static void keepAttachments(java.util.Collection<? extends ch.talterio.jastine.persistence.attachment.Attachment> attachments,
			File taxFile) throws IOException {
		File folder = attachmentFolder(taxFile);
		java.util.Set<String> names = new java.util.HashSet<String>();
		for (ch.talterio.jastine.persistence.attachment.Attachment a : attachments) {
			File copy = new File(folder, a.getFileName());
			// Every name is recorded, even when the attachment's file is gone, so its kept copy is
			// not deleted below.
			names.add(copy.getName());
			// A file that already is the kept copy is not copied onto itself. Attachments with the
			// same name share one kept file, and the later one wins.
			if (a.getFile().isFile() && !a.getFile().getAbsoluteFile().equals(copy.getAbsoluteFile())) {
				folder.mkdirs();
				java.nio.file.Files.copy(a.getFile().toPath(), copy.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
			}
		}
		File[] kept = folder.listFiles(File::isFile);
		for (int i = 0; kept != null && i < kept.length; i++) {
			if (!names.contains(kept[i].getName())) {
				// Deleted through this package's Attachment, whose delete removes the file.
				new Attachment(kept[i]).delete();
			}
		}
		if (names.isEmpty()) {
			// Every kept file was deleted above; delete fails anyway if the folder is not empty.
			folder.delete();
		}
	}

	private static CipherKey key(FileHandle fileHandle) {
		// Without a password key a new CipherKey is used, the program's key per the class comment.
		return fileHandle.getPasswordKey() != null ? fileHandle.getPasswordKey() : new CipherKey();
	}

	private static AbstractTaxModelXml xmlModel(FileHandle fileHandle) throws JstCauseException {
		// Checked before the temp file is created, so a wrong document type writes nothing.
		if (!(fileHandle.getDocument() instanceof AbstractTaxModelXml)) {
			throw new JstCauseException("only Xml tax models can be saved");
		}
		return (AbstractTaxModelXml) fileHandle.getDocument();
	}
}
