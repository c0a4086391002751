/*
 * Mutable holder of the five string settings of one PdfTax run; its KEY_ constants are the
 * property names JstPdfTaxConfManager reads and writes. Values are not checked here: the executor
 * rejects a missing input file, output file or publication folder only when the run starts.
 */
package ch.talterio.jastine.pdftax.conftool;

/**
 * One PdfTax run: print sequence, publication path, barcode XML input, PDF output and the form
 * classes to print (comma separated), as stored in a .cnf file.
 */
public class JstPdfTaxConfiguration {

	public static final String DEFAULT_FILE_NAME = "pdftax.cnf";

	public static final String KEY_PRINT_SEQUENCE = "printSequence";
	public static final String KEY_PUBLI_PATH = "publiPath";
	public static final String KEY_INPUT_FILE = "inputFile";
	public static final String KEY_OUTPUT_FILE = "outputFile";
	/**
	 * The key is spelled suppressedFormClasses, unlike the field and its accessors; .cnf files
	 * must use the key's spelling.
	 */
	public static final String KEY_SUPPRESSED_FORM_CLASS = "suppressedFormClasses";

	private String printSequence;
	/**
	 * May be null or empty; it may contain backslashes, which the executor turns into the platform
	 * separator before using the folder.
	 */
	private String publiPath;
	private String inputFile;
	private String outputFile;
	/**
	 * Comma-separated form classes; when null, the executor passes an empty string to printToPdf.
	 */
	private String supressedFormCalss;

	public JstPdfTaxConfiguration(String printSequence, String publiPath, String inputFile, String outputFile,
			String supressedFormCalss) {
		this.printSequence = printSequence;
		this.publiPath = publiPath;
		this.inputFile = inputFile;
		this.outputFile = outputFile;
		this.supressedFormCalss = supressedFormCalss;
	}

	public String getPrintSequence() {
		return printSequence;
	}

	public void setPrintSequence(String printSequence) {
		this.printSequence = printSequence;
	}

	public String getPubliPath() {
		return publiPath;
	}

	public void setPubliPath(String publiPath) {
		this.publiPath = publiPath;
	}

	public String getInputFile() {
		return inputFile;
	}

	public void setInputFile(String inputFile) {
		this.inputFile = inputFile;
	}

	public String getOutputFile() {
		return outputFile;
	}

	public void setOutputFile(String outputFile) {
		this.outputFile = outputFile;
	}

	public String getSupressedFormCalss() {
		return supressedFormCalss;
	}

	public void setSupressedFormCalss(String supressedFormCalss) {
		this.supressedFormCalss = supressedFormCalss;
	}
}
