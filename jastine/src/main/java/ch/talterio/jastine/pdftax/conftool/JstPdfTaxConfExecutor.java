package ch.talterio.jastine.pdftax.conftool;

import ch.talterio.jastine.pdftax.JstPdfTax;

import java.io.File;
import java.nio.file.Files;

import org.apache.log4j.Logger;

/**
 * Runs a PdfTax configuration: the barcode XML of the input file is printed to the output PDF
 * through {@link JstPdfTax}, with the publication path, the print sequence as default title and
 * the listed form classes.
 */
public class JstPdfTaxConfExecutor {

	static final Logger logger = Logger.getLogger(JstPdfTaxConfToolStart.class);

	/** The workspace that holds the publication projects (the folder the tool is started in). */
	public String getWorkspacePath() {
		return System.getProperty("user.dir");
	}

	public void executeConfiguration(JstPdfTaxConfiguration config) throws JstConfException, JstPdfTaxExecutionException {
		if (config.getInputFile() == null || !new File(config.getInputFile()).isFile()) {
			throw new JstConfException("Eingabedatei fehlt: " + config.getInputFile());
		}
		if (config.getOutputFile() == null || config.getOutputFile().trim().length() == 0) {
			throw new JstConfException("Ausgabedatei fehlt");
		}
		try {
			byte[] barcode = Files.readAllBytes(new File(config.getInputFile()).toPath());
			new JstPdfTax().printToPdf(config.getPubliPath() == null ? "" : config.getPubliPath(), barcode,
					config.getOutputFile(), config.getPrintSequence(),
					config.getSupressedFormCalss() == null ? "" : config.getSupressedFormCalss());
		} catch (Exception e) {
			logger.error("Fehler beim Ausführen von PdfTax.", e);
			throw new JstPdfTaxExecutionException("PdfTax failed", e);
		}
	}
}
