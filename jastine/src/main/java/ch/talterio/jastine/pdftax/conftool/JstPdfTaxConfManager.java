/*
 * Keeps one configuration per process, created on first getInstance call, and replaces it whenever
 * a .cnf file is read or written. loadConfiguration builds a fresh configuration from the
 * properties keys, while saveConfiguration writes the non-null values of the given configuration
 * and then makes it the current one. Keys missing from a file read back as empty strings, except
 * the publication path, which stays null.
 */
package ch.talterio.jastine.pdftax.conftool;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

/**
 * Holds the current PdfTax configuration and reads/writes .cnf files (properties with the
 * JstPdfTaxConfiguration keys).
 */
public class JstPdfTaxConfManager {

	private static JstPdfTaxConfManager instance;

	/**
	 * Starts in the same state as loadConfiguration(null), with a null publication path, so
	 * getConfiguration never returns null.
	 */
	private JstPdfTaxConfiguration configuration = new JstPdfTaxConfiguration("", null, "", "", "");

	public static synchronized JstPdfTaxConfManager getInstance() {
		if (instance == null) {
			instance = new JstPdfTaxConfManager();
		}
		return instance;
	}

	public JstPdfTaxConfiguration getConfiguration() {
		return configuration;
	}

	/**
	 * Reads a .cnf file into the current configuration; null starts a new, empty configuration.
	 */
	public JstPdfTaxConfiguration loadConfiguration(File file) throws IOException {
		if (file == null) {
			configuration = new JstPdfTaxConfiguration("", null, "", "", "");
			return configuration;
		}
		Properties p = new Properties();
		try (InputStream in = new FileInputStream(file)) {
			p.load(in);
		}
		// Missing keys default to "", but the publication path has no default, so a file without
		// publiPath leaves it null rather than empty.
		configuration = new JstPdfTaxConfiguration(p.getProperty(JstPdfTaxConfiguration.KEY_PRINT_SEQUENCE, ""),
				p.getProperty(JstPdfTaxConfiguration.KEY_PUBLI_PATH),
				p.getProperty(JstPdfTaxConfiguration.KEY_INPUT_FILE, ""),
				p.getProperty(JstPdfTaxConfiguration.KEY_OUTPUT_FILE, ""),
				p.getProperty(JstPdfTaxConfiguration.KEY_SUPPRESSED_FORM_CLASS, ""));
		return configuration;
	}

	public void saveConfiguration(JstPdfTaxConfiguration config, String path) throws IOException {
		Properties p = new Properties();
		put(p, JstPdfTaxConfiguration.KEY_PRINT_SEQUENCE, config.getPrintSequence());
		put(p, JstPdfTaxConfiguration.KEY_PUBLI_PATH, config.getPubliPath());
		put(p, JstPdfTaxConfiguration.KEY_INPUT_FILE, config.getInputFile());
		put(p, JstPdfTaxConfiguration.KEY_OUTPUT_FILE, config.getOutputFile());
		put(p, JstPdfTaxConfiguration.KEY_SUPPRESSED_FORM_CLASS, config.getSupressedFormCalss());
		try (OutputStream out = new FileOutputStream(path)) {
			p.store(out, "PdfTax-Konfiguration");
		}
		// The given configuration becomes the current one only after store succeeded; if writing
		// throws, the previous configuration stays current.
		configuration = config;
	}

	private static void put(Properties p, String key, String value) {
		// Null values are skipped because Properties, a Hashtable, rejects null values; a skipped
		// key is absent from the file and takes the load defaults when read back.
		if (value != null) {
			p.setProperty(key, value);
		}
	}
}
