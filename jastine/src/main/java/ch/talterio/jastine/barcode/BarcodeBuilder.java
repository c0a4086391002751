/*
 * Turns the data source's tax document into barcode XML and then into 2D barcode images. The XML
 * passes through a chain of XSLT stylesheets, has any queued extra documents merged in, and may be
 * checked against an XSD schema. It is then encoded by the encoder registered for the chosen
 * barcode class, and the binary payload is painted segment by segment. All state lives in one
 * shared instance: setters configure it, render fills xmlText, encodedBytes, binaryData and images
 * for the getters, and reset clears those results and drops the instance. Helpers also render 1D
 * codes, prepared beans and paintable targets in one step.
 */
package ch.talterio.jastine.barcode;

import ch.talterio.jastine.model.AutosaveListener;
import ch.talterio.jastine.document.SaveContext;
import ch.talterio.jastine.document.DocumentProvider;
import ch.talterio.jastine.document.TaxException;
import ch.talterio.jastine.barcode.schema.SchemaBarcodeEncoder;
import ch.talterio.jastine.barcode.simple.SimpleBarcode;
import ch.talterio.jastine.barcode.standard.StandardBarcode;
import ch.talterio.jfw.JfwApplication;
import ch.talterio.jfw.Settings;
import ch.talterio.jfw.Dialogs;

import com.java4less.rbarcode.BarCode2D;
import com.java4less.rbarcode.BarCodeBean;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.util.LinkedList;
import java.util.Set;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.TransformerFactoryConfigurationError;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;
import javax.xml.validation.Schema;
import javax.xml.validation.SchemaFactory;
import javax.xml.validation.Validator;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

/**
 * Builder to produce XML-, 2D-Barcode- an Image-Output
 */
public class BarcodeBuilder {

	private static final Logger logger = Logger.getLogger("jastine.barcode.JstBarcodeBuilder");

	/**
	 * Base resolution for the barcode beans; render and renderCode multiply it by their functor of
	 * 4, so the libraries get 112.
	 */
	public static final int resolution = 28;

	/**
	 * Created lazily by getInstance; reset sets it back to null, so the next getInstance call
	 * starts from all the field defaults again.
	 */
	private static BarcodeBuilder instance = null;
	/**
	 * Set by setFallbackRules and setFallbackClass; in render it forces schema validation even
	 * outside develop or validation mode, and it makes a failed validation throw unless both
	 * fallbacks are set.
	 */
	private boolean validationEnabled = false;
	/**
	 * Documents queued by addDocument; the next render merges them under the root of the generated
	 * XML and then clears the list.
	 */
	private LinkedList extraDocuments = null;
	
	private String[] stylesheets = null;
	private AutosaveListener dataSource = null;
	private DocumentProvider documentProvider = null;
	private URL schemaUrl = null;
	private boolean blackOnWhite = true;
	/**
	 * render skips validation for this class and the fallback when either is SimpleBarcode or
	 * StandardBarcode, so validation only applies once another class is set.
	 */
	private Class<?> barcodeClass = StandardBarcode.class;
	private Class<?> fallbackClass = StandardBarcode.class;
	private Set ruleSet = null;
	private Set<?> fallbackRules = null;
	private String clientCode = "00";
	private String subject = null;
	private EncodingMode encodingMode = EncodingMode.DEFAULT;
	private BarcodeContext context = null;
	private String infoText = null;
	private String fileExtension = "xml";
	private String outputName = "Barcode";

	/** A correction factor for the horizontal scale of barcodes. */
	private double horizontalScale = 0.66;

	/**
	 * Multiplied by the functor of 4 in render before being stored on each image, like the
	 * horizontal factor.
	 */
	private double verticalScale = 0.86;

	/**
	 * Default and compact limits for the barcode grid; setCompact copies one pair into maxRows and
	 * columns, which setColumns and setMaxRows can then override until the next setCompact.
	 */
	private int defaultMaxRows = 50;
	private int defaultColumns = 12;
	private int compactMaxRows = 46;
	private int compactColumns = 10;
	private int maxRows = defaultMaxRows;
	private int columns = defaultColumns;

	/**
	 * Canvas size before scaling; render multiplies by 4, so the default 230 by 196 gives a 920 by
	 * 784 pixel image and the compact size gives 800 by 720.
	 */
	private int defaultWidth = 230;
	private int defaultHeight = 196;
	private int compactWidth = 200;
	private int compactHeight = 180;
	private int width = defaultWidth;
	private int height = defaultHeight;
	/**
	 * Stays null until render and is replaced with a new list on each render.
	 */
	private ImageList images;
	
	/**
	 * Results of the last render; all four are cleared by reset.
	 */
	private byte[] binaryData = null;
	private String xmlText = null;
	private byte[] encodedBytes = null;
	private String assembledXml = null;

	private BarcodeBuilder() {
	}

	public static BarcodeBuilder getInstance() {
		if (instance == null) {
			instance = new BarcodeBuilder();
		}
		return instance;
	}

	/**
	 * Overwrites any values given earlier through setColumns or setMaxRows.
	 */
	public void setCompact(boolean compact) {
		if (compact) { 
			this.height = this.compactHeight;
			this.width = this.compactWidth;
			this.columns = this.compactColumns;
			this.maxRows = this.compactMaxRows;
		}
		else {
			this.height = this.defaultHeight;
			this.width = this.defaultWidth;
			this.columns = this.defaultColumns;
			this.maxRows = this.defaultMaxRows;
		}
	}

	public ImageList getImages() {
		return images;
	}

	public byte[] getBinaryData() {
		return binaryData;
	}

	public String getXmlText() {
		return xmlText;
	}

	public byte[] getEncodedBytes() {
		return encodedBytes;
	}

	/**
	 * Returns 0 before the first render and after reset, when images is null.
	 */
	public int getImageCount() {
		if (images != null) {
			return images.size();
		}
		return 0;
	}

	public void setBlackOnWhite(boolean iswhite) {
		this.blackOnWhite = iswhite;
	}

	/**
	 * The document's first child is moved into the barcode XML by mergeDocuments, so the caller's
	 * document loses that node.
	 */
	public void addDocument(Document doc) {
		if (this.extraDocuments == null) {
			this.extraDocuments = new LinkedList();
		}
		extraDocuments.add(doc);
	}

	public void setStylesheet(String stylesheet) {	
		this.stylesheets = new String[]{stylesheet};
	}

	public void setStylesheets(String[] stylesheets) {
		this.stylesheets = stylesheets;
	}

	/**
	 * Returns only the first stylesheet, the one buildXml applies to the DOM.
	 */
	public String getStylesheet() {
		return this.stylesheets == null ? null : this.stylesheets[0];
	}

	public void setSchemaUrl(URL schemaUrl) {
		this.schemaUrl = schemaUrl;
	}

	public void setRuleSet(Set<?> ruleSet) {
		this.ruleSet = ruleSet;
	}

	/**
	 * Clearing the rules only turns validation off when no fallback class is set; since
	 * fallbackClass defaults to StandardBarcode, passing null otherwise leaves the flag as it was.
	 */
	public void setFallbackRules(Set<?> fallbackrules) {
		this.fallbackRules = fallbackrules;
		if (fallbackrules != null) {
			this.validationEnabled = true;
		} else if (this.fallbackClass == null) {
			this.validationEnabled = false;
		}
	}

	/**
	 * Replaces any context set earlier with one built from the model name and a fixed second
	 * argument.
	 */
	public void useIbmScanTax(String taxModelName) {
		this.setContext(new BarcodeContext(taxModelName, "IBMScanTax"));
	}

	public void setClientCode(String clientCode) {
		this.clientCode = clientCode;
	}

	public void setEncodingMode(EncodingMode encodingMode) {
		this.encodingMode = encodingMode;
	}

	public void setContext(BarcodeContext context) {
		this.context = context;
	}

	public void setInfoText(String infoText) {
		this.infoText = infoText;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	/**
	 * Clearing the provider makes buildXml fall back to a new SaveContext for each build.
	 */
	public void setDataSource(AutosaveListener dataSource) {
		this.dataSource = dataSource;
		this.documentProvider = null;
	}

	public void setDataSource(AutosaveListener dataSource, DocumentProvider prov) {
		this.dataSource = dataSource;
		this.documentProvider = prov;
	}

	/**
	 * Looked up through BarcodeRegistration.forClass in render to obtain the encoder.
	 */
	public void setBarcodeClass(Class<?> barcodeClass) {
		this.barcodeClass = barcodeClass;
	}

	/**
	 * Mirrors setFallbackRules: null only disables validation when the fallback rules are also
	 * null.
	 */
	public void setFallbackClass(Class<?> fallbackClass) {
		this.fallbackClass = fallbackClass;
		if (fallbackClass != null) {
			this.validationEnabled = true;
		} else if (this.fallbackRules == null) {
			this.validationEnabled = false;
		}
	}

	public void setHorizontalScale(double horizontalScale) {
		this.horizontalScale = horizontalScale;
	}

	public void setColumns(int columns) {
		this.columns = columns;
	}

	public void setMaxRows(int maxRows) {
		this.maxRows = maxRows;
	}

	public void setVerticalScale(double verticalScale) {
		this.verticalScale = verticalScale;
	}

	/**
	 * Built anew on each call from the data source (the current return); stylesheets must be set
	 * with a non-null first entry.
	 */
	public String buildXml() throws Exception {
		Document doc = null;
		// The SaveContext fallback is created for each call, so nothing is cached between builds.
		DocumentProvider prov = this.documentProvider == null ? new SaveContext() : this.documentProvider;
		try {
			doc = prov.createDocument(dataSource);
		}
		catch (TaxException taxEx) {
			// reset clears the results, the data source and the singleton before the exception is
			// passed on, so callers must fetch a new instance with getInstance.
			this.reset();
			throw taxEx;
		}
		TransformDialog dialog = new TransformDialog();
		// The first stylesheet works on the DOM; each later non-null one gets the previous result
		// as UTF-8 bytes, and null entries are skipped.
		this.assembledXml =  ch.talterio.jfw.xml.XmlHelper.transformDocument(doc, this.stylesheets[0] , dialog);
		for (int i = 1; i < this.stylesheets.length; i++) {
			if (this.stylesheets[i] != null) {
				this.assembledXml = ch.talterio.jfw.xml.XmlHelper.transformBytes(this.assembledXml.getBytes("UTF-8"), this.stylesheets[i] , dialog);
			}
		}
		// Removes every tab from the result, including tabs inside text values.
		this.assembledXml = this.assembledXml.replaceAll("\t", "");
		return this.assembledXml ;
	}

	public void render() throws Exception {
		// Scale factor for the canvas, the resolution and the image scales; raising it enlarges
		// the painted image without changing its printed size.
		int functor = 4;
		// Local copies, so a switch to the fallback class and rules only affects this call and
		// leaves the configured values in place.
		Class bc = barcodeClass;
		Set rules = ruleSet;
		try {
			xmlText = buildXml();

			if (extraDocuments != null) {
				xmlText = mergeDocuments(extraDocuments, xmlText);
				// Cleared so that a later render does not merge the same documents a second time.
				extraDocuments = null;
			}

			// Develop or validation mode validates even when validationEnabled is false, and it
			// also makes validateXml show dialogs.
			boolean doValidate = (JfwApplication.thisApp.hasOption("develop") || JfwApplication.thisApp
					.isValidationMode());
			boolean isBarcode = bc != SimpleBarcode.class && bc != StandardBarcode.class;
			if (isBarcode && (doValidate || this.validationEnabled)) {
				boolean validated = validateXml(xmlText, schemaUrl, doValidate);
				// Both fallbacks must be present to switch; otherwise a failure throws only when
				// validationEnabled is set, so in develop mode alone an invalid XML is still
				// encoded with the original class.
				if (!validated && (fallbackClass != null) && (this.fallbackRules != null)) {
					bc = this.fallbackClass;
					rules = this.fallbackRules;
				} else if (!validated && this.validationEnabled) {
					throw (new javax.xml.bind.ValidationException("Barcode not valid"));
				}
			}
			if (JfwApplication.thisApp.hasOption("develop")) {
				logger.debug("barcode " + xmlText);
			}

		}
		catch (Exception e) {
			logger.error("Error in Barcode-Transformation", e);
			throw e;
		}

		BarcodeEncoder builder = null;
		BarcodeRegistration meta;
		try {		
			meta = BarcodeRegistration.forClass(bc); 
		}
		catch (BarcodeRegistrationException ex) {
			logger.error("Kann den Barcode nicht registrieren..", ex);
			throw ex;
		}
		builder = meta.createEncoder();
		// Schema-aware encoders get the same schema URL that was used for validation.
		if (builder instanceof SchemaBarcodeEncoder) {
			((SchemaBarcodeEncoder) builder).setSchemaUrl(this.schemaUrl);
		}
		try {
			// The bytes use the encoder's own charset, so getEncodedBytes can differ from UTF-8.
			this.encodedBytes = xmlText.getBytes(builder.getEncoding()); 
		}
		catch (UnsupportedEncodingException ex) {
			logger.error("Encoding not supported", ex);
			throw ex;
		}

		if (JfwApplication.thisApp.hasOption("develop")) {
			try {
				// Develop mode writes the final XML to the save directory, named Barcode.xml with
				// the defaults.
				String outPath =  Settings.getInstance().getString("_SaveDir") + File.separatorChar + this.outputName + "." + this.fileExtension;
				FileOutputStream fos = new FileOutputStream(outPath);
				fos.write(xmlText.getBytes(builder.getEncoding()));
				fos.close();
			}
			catch (Exception logEx) {
				logger.error("Error while writing Debug-Output", logEx);
				throw logEx;
			}
		}

		images = new ImageList();
		BarCode2D bc2d = new BarCode2D();
		// With the default size this sets a 920 by 784 canvas at resolution 112.
		bc2d.setSize(this.width * functor, this.height * functor);
		bc2d.resolution = resolution * functor;
		bc2d.X = 0.034;
		bc2d.barHeightCM = 0.133;
		bc2d.PDFMaxRows = maxRows;
		bc2d.PDFColumns = columns;
		bc2d.PDFECLevel = 5;
		// Each of the four digits of the macro file id is Math.random() times 10 truncated, so it
		// falls in 0 to 9.
		bc2d.PDFMacroFileId = new int[] {
				new Double(Math.random() * 10).intValue(),
				new Double(Math.random() * 10).intValue(),
				new Double(Math.random() * 10).intValue(),
				new Double(Math.random() * 10).intValue() };
		bc2d.PDFMode = 0;
		bc2d.barType = 30;
		bc2d.leftMarginCM = 0;
		bc2d.topMarginCM = 0;

		// The payload carries the settings and the rules, possibly the fallback rules, to the
		// encoder, which fills in the binary data read back below.
		BarcodePayload platform = new BarcodePayload();
		platform.setEncodingMode(this.encodingMode);
		platform.setContext(this.context);
		platform.setInfoText(this.infoText);
		platform.setClientInfo(new ClientInfo(this.clientCode, "Examplesoft"));
		platform.setSubject(this.subject);
		platform.setRules(rules);

		try {
			builder.encode(platform, xmlText);
		}
		catch (BarcodeRegistrationException ex) {
			logger.error("Kann den Barcode nicht registrieren..", ex);
			throw ex;
		}
		this.binaryData = platform.getBinaryData();

		bc2d.codeBinary = binaryData;
		// The segment count is set to 1 before prepareMacroPDF, and the loop reads it afterwards,
		// so there is one image for each segment prepareMacroPDF leaves.
		bc2d.PDFMacroSegmentCount = 1;
		bc2d.prepareMacroPDF();

		for (int j = 0; j < bc2d.PDFMacroSegmentCount; j++) {
			bc2d.PDFMacroSegment = j;
			if (j == bc2d.PDFMacroSegmentCount - 1) {
				// The last segment is allowed one more row; the increment stays on this local bean
				// only.
				bc2d.PDFMaxRows++;
			}
			int format = BufferedImage.TYPE_BYTE_INDEXED;
			// Black on white uses an ARGB image with an almost transparent white background and
			// opaque black bars; otherwise the bean's colors are left unchanged and an indexed
			// image is used.
			if (this.blackOnWhite) {
				bc2d.backColor = new Color(255,255,255,1);
				bc2d.barColor  = new Color(0,0,0,255);
				format = BufferedImage.TYPE_INT_ARGB;
			}
			BarcodeImage bi = new BarcodeImage(bc2d.getSize().width, bc2d.getSize().height, format);
			Graphics2D g2 = bi.createGraphics();
			bc2d.paint(g2);
			bi.flush();
			// The factors are multiplied by 4 to offset the enlarged canvas, e.g. 0.66 times 4
			// gives 2.64.
			bi.setHorizontalScale(this.horizontalScale * functor);
			bi.setVerticalScale(this.verticalScale * functor);
			this.images.add(bi);
		}
	}

	/**
	 * Configuration fields such as the stylesheets stay on this object, but since the instance
	 * reference is dropped, the next getInstance returns a fresh builder with the defaults.
	 */
	public void reset() {
		if (images != null) {
			images.clear();
			images = null;
		}
		this.binaryData = null;
		this.xmlText = null;
		this.encodedBytes = null;
		this.assembledXml = null;
		dataSource = null;
		documentProvider = null;
		instance = null;
	}


	/**
	 * renders a 1D Barcode in one step
	 */
	public BarcodeImage renderCode(int barCodeType, String code, boolean printText) {
		// A null code yields null instead of an image.
		if (code == null) {
			return null;
		}

		// With the functor this gives an 800 by 240 canvas at resolution 112.
		final int length = 200;
		final int height = 60; 

		int functor = 4;

		BarCodeBean codeBean = new BarCodeBean();
		codeBean.barType = barCodeType;
		codeBean.setSize(length * functor, height * functor);
		codeBean.resolution = resolution * functor;
		codeBean.barHeightCM = 1;
		codeBean.X = 0.028;
		if (printText) {
			codeBean.textFont = new Font("sansserif", Font.PLAIN, 10 * functor);
		}
		else {
			// A null font is set when printText is false, so no text is printed under the bars.
			codeBean.textFont = null;
		}
		codeBean.code = code;
		codeBean.checkCharacter = false;

		BarcodeImage bi = new BarcodeImage(
				codeBean.getSize().width, 
				codeBean.getSize().height,
				BufferedImage.TYPE_BYTE_INDEXED);
		Graphics2D g2 = bi.createGraphics();
		codeBean.paint(g2);

		// The scales become 2.88 and 3.2, undoing the fourfold canvas.
		bi.setHorizontalScale(0.72 * functor);
		bi.setVerticalScale(0.8 * functor);

		return bi;
	}

	/**
	 * The bean is painted with its own size and settings; each factor is multiplied by scale, e.g.
	 * 0.72 with scale 4 gives 2.88.
	 */
	public BarcodeImage renderBean(BarCodeBean bean, int scale, double hFactor, double vFactor) {

		BarcodeImage bi = new BarcodeImage(
				bean.getSize().width, 
				bean.getSize().height,
				BufferedImage.TYPE_BYTE_INDEXED);
		Graphics2D g2 = bi.createGraphics();
		bean.paint(g2);

		bi.setHorizontalScale(hFactor * scale);
		bi.setVerticalScale(vFactor * scale);

		return bi;
	}

	public BarcodeImage renderPaintable(PaintableBarcode target) {

		// Dry run to get the actual size
		BarcodeImage swap = new BarcodeImage(1, 1, BufferedImage.TYPE_BYTE_INDEXED);
		// The target is painted twice, so its paint method must be repeatable and must leave its
		// width and height set after the first pass.
		Graphics2D g2 = swap.createGraphics();
		target.paint(g2);

		// Repeat drawing (for real)
		BarcodeImage bi = new BarcodeImage(
				target.getWidth(), 
				target.getHeight(),
				BufferedImage.TYPE_BYTE_INDEXED);
		g2 = bi.createGraphics();
		target.paint(g2);

		return bi;
	}

	/********************************************************
	 * Validation-Stuff
	 ********************************************************/
	public static String mergeDocuments(LinkedList<?> appendDocs, String barcode)
			throws org.xml.sax.SAXException, ParserConfigurationException, IOException,
			TransformerFactoryConfigurationError, TransformerException {
		// A null list returns the barcode unchanged; entries that are not DOM Documents are
		// skipped.
		if (appendDocs != null) {
			Document bcDoc = null;
			bcDoc = ch.talterio.jfw.xml.XmlHelper.parse(barcode);
			// The root is the parsed document's first child, and each added document's first child
			// is moved under it.
			Node root = bcDoc.getFirstChild();
			for (int i = 0; i < appendDocs.size(); i++) {
				if (appendDocs.get(i) instanceof Document) {
					Node add = ((Document) appendDocs.get(i)).getFirstChild();
					// adoptNode moves the node into this document and detaches it from its source,
					// which appendChild requires.
					bcDoc.adoptNode(add);
					root.appendChild(add);
				}
			}
			// write DOM document to a string 
			java.io.StringWriter sw = new java.io.StringWriter();
			StreamResult swr = new StreamResult(sw);
			Transformer transformer = TransformerFactory.newInstance().newTransformer();
			transformer.setOutputProperty(OutputKeys.INDENT, "no");
			transformer.transform(new DOMSource(bcDoc), swr);
			// The merged document is written without indentation, and tabs are removed as in
			// buildXml.
			barcode = sw.toString().replaceAll("\t", "");
		}
		return barcode;
	}

	public static boolean validateXml(String xml, URL barcodeSchemaUrl, boolean doAlert) {

		// With alerts on, a missing schema URL shows an error and fails at once, and for a file
		// URL every .xsd file next to the schema is counted; more than one only shows a message,
		// and validation goes on.
		if (doAlert) {
			if (barcodeSchemaUrl == null) {
				Dialogs
				.showError("Validierungsfehler im 2DBarcode",
						"Barcode .xsd stimmt nicht überein mit Wert im Konstanten File", null);
				return false;
			} else {

				try {
					if (barcodeSchemaUrl != null
							&& !"jar".equalsIgnoreCase(barcodeSchemaUrl.getProtocol())) {
						File file = new File(barcodeSchemaUrl.toURI());
						int c = 0;
						File[] checkList = file.getParentFile().listFiles();
						String mess = "mehr als ein .xsd File vorhanden \n";
						for (int j = 0; j < checkList.length; j++) {
							if (checkList[j].isFile() && checkList[j].getName().endsWith(".xsd")) {
								mess += checkList[j].getName() + "\n";
								c++;
							}
						}
						if (c > 1) {
							Dialogs.showMessage("Validierungsfehler im 2DBarcode", mess);
						}
					}
				} catch (java.net.URISyntaxException ex) {
					Dialogs.showError("Validierungsfehler im 2DBarcode", ex.getMessage(), null);
					ex.printStackTrace();
				}
			}
		}

		// A null URL always fails, with or without alerts; any parse, schema or validation
		// exception also returns false and shows its message when alerts are on.
		if (barcodeSchemaUrl != null) {

			try {
				DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
				factory.setNamespaceAware(true);
				// no external entities or DTDs
				factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
				factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);

				Document doc = factory.newDocumentBuilder().parse(
						new InputSource(new java.io.StringReader(xml)));
				Source schemaFile = new StreamSource(barcodeSchemaUrl.toString());

				SchemaFactory schemaFactory = SchemaFactory
						.newInstance(XMLConstants.W3C_XML_SCHEMA_NS_URI);
				Schema schema = schemaFactory.newSchema(schemaFile);
				Validator validator = schema.newValidator();
				validator.validate(new DOMSource(doc));

			} catch (Exception ex) {
				if (doAlert) {
					Dialogs.showError("Validierungsfehler im 2DBarcode", "Fehler im Barcode:\n{0}",
							new String[]{ ex.getMessage() });
				}
				return false;
			}
		} else {
			return false;
		}

		return true;
	}

	public void setOutputName(String outputName) {
		this.outputName = outputName;
	}
}
