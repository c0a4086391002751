package ch.talterio.jastine.pdftax.conftool;

import ch.talterio.jastine.pdftax.JstPdfTax;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * Runs a PdfTax configuration: the barcode XML of the input file is printed to the output PDF
 * through {@link JstPdfTax}, with the publication path, the print sequence as default title and
 * the listed form classes. PdfTax runs on the program of the publication path (its published
 * classes: a class folder and the jars in it, the tax model ch.talterio.F.C among them): the
 * framework is loaded again, together with those classes, in a class loader of their own.
 */
public class JstPdfTaxConfExecutor {

	/**
	 * Logs under the start class's name.
	 */
	static final Logger logger = Logger.getLogger(JstPdfTaxConfToolStart.class);

	/** The name PdfTax runs under (as FileTax runs under "FileTax"). */
	public static final String APPLICATION_NAME = "PdfTax";

	/** The workspace that holds the publication projects (the folder the tool is started in). */
	public String getWorkspacePath() {
		return System.getProperty("user.dir");
	}

	public void executeConfiguration(JstPdfTaxConfiguration config) throws JstConfException, JstPdfTaxExecutionException {
		// The checks run in order: input, then output, then publication. The first failure stops
		// the run.
		if (config.getInputFile() == null || !new File(config.getInputFile()).isFile()) {
			throw new JstConfException("Eingabedatei fehlt: " + config.getInputFile());
		}
		if (config.getOutputFile() == null || config.getOutputFile().trim().length() == 0) {
			throw new JstConfException("Ausgabedatei fehlt");
		}
		if (config.getPubliPath() == null || !publiFolder(config.getPubliPath()).isDirectory()) {
			throw new JstConfException("Publi-Installation fehlt: " + config.getPubliPath());
		}
		// Restored in finally so the tool thread gets its own loader back even when PdfTax fails.
		ClassLoader toolLoader = Thread.currentThread().getContextClassLoader();
		try {
			byte[] barcode = Files.readAllBytes(new File(config.getInputFile()).toPath());
			String publiPath = publiFolder(config.getPubliPath()).getCanonicalPath();
			// The parent is the platform loader, not the tool's, so JstPdfTax and the framework
			// come from the listed class path as a separate copy. getPlatformClassLoader needs
			// Java 9 or later.
			ClassLoader loader = new URLClassLoader(classPath(publiPath), ClassLoader.getPlatformClassLoader());
			Thread.currentThread().setContextClassLoader(loader);
			// Loaded by name because this copy is a different class from the tool's JstPdfTax; a
			// cast would fail, so it is called by reflection.
			Class pdfTaxClass = loader.loadClass(JstPdfTax.class.getName());
			Object pdfTax = pdfTaxClass.getConstructor(String.class, String.class, String.class)
					.newInstance(APPLICATION_NAME, null, null);
			pdfTaxClass.getMethod("printToPdf", String.class, byte[].class, String.class, String.class, String.class)
					.invoke(pdfTax, publiPath, barcode, config.getOutputFile(), config.getPrintSequence(),
							config.getSupressedFormCalss() == null ? "" : config.getSupressedFormCalss());
		} catch (Exception e) {
			// Every failure, reflection errors included, is wrapped; an InvocationTargetException
			// holds PdfTax's own exception as its cause.
			logger.error("Fehler beim Ausführen von PdfTax.", e);
			throw new JstPdfTaxExecutionException("PdfTax failed", e);
		} finally {
			Thread.currentThread().setContextClassLoader(toolLoader);
		}
	}

	/** The publication folder; the tool lists it in the Windows form (backslashes). */
	private static File publiFolder(String publiPath) {
		// On Windows the separator is a backslash, so the path stays unchanged.
		return new File(publiPath.replace('\\', File.separatorChar));
	}

	/** The publication's classes (the folder and its jars) first, then the framework's class path. */
	private static URL[] classPath(String publiPath) throws Exception {
		List urls = new ArrayList();
		urls.add(new File(publiPath).toURI().toURL());
		// Only jars directly in the folder are taken; listFiles gives null for a non-folder, hence
		// the check below.
		File[] jars = new File(publiPath).listFiles((dir, name) -> name.endsWith(".jar"));
		for (int i = 0; jars != null && i < jars.length; i++) {
			urls.add(jars[i].toURI().toURL());
		}
		// URLClassLoader searches the URLs in order, so the publication's classes come before the
		// framework's.
		String[] entries = System.getProperty("java.class.path").split(File.pathSeparator);
		for (int i = 0; i < entries.length; i++) {
			urls.add(new File(entries[i]).toURI().toURL());
		}
		return (URL[]) urls.toArray(new URL[urls.size()]);
	}
}
