/*
 * Loads a mandant XML file, either from the record currently open in Start or by reading it from
 * disk, and checks it against the application schema. It then copies selected values of the
 * StaticElements section into string fields. The constructor walks to StEDaten, then to the
 * TaxElement whose ID is StaticElements, then picks DataElement children by ID and takes their
 * Value attribute; any element not found leaves its field null. Dates are reformatted to the
 * display format while loading. csvHeader and toCsvLine produce fifteen separator-terminated
 * columns in the same order, so a header followed by one line per file forms a table.
 */
package ch.talterio.jastine.pub.vs.nat.mandant;

import ch.talterio.jastine.Application;
import ch.talterio.jastine.data.record.AppContext;
import ch.talterio.jastine.document.access.DocumentReader;
import ch.talterio.jastine.document.DocumentProcessor;
import ch.talterio.jastine.document.DocumentException;
import ch.talterio.jastine.document.ValidationException;
import ch.talterio.jastine.pub.startpanel.Start;
import ch.talterio.jfw.security.WrongPasswordException;
import ch.talterio.jfw.Resources;
import ch.talterio.jfw.tools.StringTools;
import ch.talterio.jfw.types.date.DateValue;

import java.io.File;
import java.io.IOException;

import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/** 
 * Reads the static data of a mandant XML file and offers it as CSV.
 */
public class MandantFile {

	/**
	 * The logger name is fixed as "XmlMandantFile" and not taken from the class, so log
	 * configuration must use that name.
	 */
	static final Logger logger =  Logger.getLogger("XmlMandantFile");	
	/**
	 * Ends both the header row and every data row.
	 */
	public static final String NEWLINE = "\r\n";
	/**
	 * Every column, including the last, is followed by the separator, so each row ends with a
	 * trailing semicolon before NEWLINE.
	 */
	private static String SEPARATOR =";";
	
	/**
	 * getFile returns this file, and setFile can replace it without reading anything again, so the
	 * loaded fields then no longer come from the stored file.
	 */
	private File file;
	
	@SuppressWarnings("unused")
	private String taxYear, taxNumber, lastName, firstName, zipCode, city, birthDate, representative, endDate;
	/**
	 * After construction exactly one of closed and noEndDate is true: closed when a non-empty
	 * close date was found, noEndDate otherwise.
	 */
	private boolean closed = false;
	private boolean noEndDate = false;
	private String address1, address2, address3, address4, address5, address6;
	
	/**
	 * Starts true and is changed only through setValid; the constructor never sets it from the
	 * schema check.
	 */
	private boolean valid = true;

	/**
	 * A wrong password does not leave here as an exception, because loadDocument logs it instead
	 * of rethrowing it.
	 */
	public MandantFile(File xml) throws IOException, DocumentException  {
		super();

		this.file = xml;

		Document doc = loadDocument(xml);
		Element root = doc.getDocumentElement();
				
		// findChildById returns null for a null parent, so if StEDaten or the StaticElements
		// TaxElement is missing, staticElements is null, every lookup below yields null and all
		// fields stay null.
		Node staticElements = this.findChildById(this.findChild(root, "StEDaten"), "TaxElement", "StaticElements");
		
		Element el;
		
		// Each block copies Value only when the DataElement exists; an existing element without a
		// Value attribute gives the empty string, as DOM getAttribute does for absent attributes.
		if( (el=this.findElement(staticElements, "DataElement","MDT_NSteuerJahr")) != null) {
			this.taxYear = el.getAttribute("Value");
		}
				
		if( (el=this.findElement(staticElements, "DataElement","MDT_CSteuerpflNr")) != null) {
			this.taxNumber = el.getAttribute("Value");
		}
		
		if( (el=this.findElement(staticElements, "DataElement","MDT_CName")) != null) {
			this.lastName = el.getAttribute("Value");
		}

		if( (el=this.findElement(staticElements, "DataElement","MDT_CVorname")) != null) {
			this.firstName = el.getAttribute("Value");
		}

		if( (el=this.findElement(staticElements, "DataElement","MDT_CPlz")) != null) {
			this.zipCode = el.getAttribute("Value");
		}

		if( (el=this.findElement(staticElements, "DataElement","MDT_COrt")) != null) {
			this.city = el.getAttribute("Value");
		}

		// The date is parsed only when Value is non-empty, so an empty birth date leaves the field
		// null instead of reaching DateValue.parse.
		if( (el=this.findElement(staticElements, "DataElement","MDT_DGeburtsdatum")) != null && el.getAttribute("Value").length() > 0) {
			this.birthDate = DateValue.parse(el.getAttribute("Value")).format(DateValue.getDisplayFormat());
		}

		if( (el=this.findElement(staticElements, "DataElement","HA1_CVertreter")) != null) {
			this.representative = el.getAttribute("Value");
		}

		// Example: a non-empty Value gives closed true and a formatted endDate; an empty Value or
		// a missing element gives noEndDate true and leaves endDate null.
		if( (el=this.findElement(staticElements, "DataElement","MDT_DSterkAbgeschlossen")) != null) {
			if(el.getAttribute("Value").length() > 0) {
				this.closed = true;
				this.endDate = DateValue.parse(el.getAttribute("Value")).format(DateValue.getDisplayFormat());
			} else {
				this.noEndDate = true;
			}
		} else {
			this.noEndDate = true;
		}

		if( (el=this.findElement(staticElements, "DataElement","MDT_CAdresse1")) != null) {
			this.address1 = el.getAttribute("Value");
		}
		if( (el=this.findElement(staticElements, "DataElement","HA1_CAdresse2")) != null) {
			this.address2 = el.getAttribute("Value");
		}
		if( (el=this.findElement(staticElements, "DataElement","HA1_CAdresse3")) != null) {
			this.address3 = el.getAttribute("Value");
		}
		if( (el=this.findElement(staticElements, "DataElement","HA1_CAdresse4")) != null) {
			this.address4 = el.getAttribute("Value");
		}
		if( (el=this.findElement(staticElements, "DataElement","HA1_CAdresse5")) != null) {
			this.address5 = el.getAttribute("Value");
		}
		if( (el=this.findElement(staticElements, "DataElement","HA1_CAdresse6")) != null) {
			this.address6 = el.getAttribute("Value");
		}
}
	
	
	/**
	 * Builds the header row from resource texts in the same column order as toCsvLine: nine data
	 * columns, then six address columns labelled with one resource text plus the numbers 1 to 6.
	 * Header texts are not passed through StringTools.escape, unlike the data values.
	 */
	public static String csvHeader() {
		
		StringBuilder result = new StringBuilder();
		result.append(Resources.getInstance().getString("_steuerjahr")).append(SEPARATOR);
		result.append(Resources.getInstance().getString("_SteuerpflNr")).append(SEPARATOR);
		
		result.append(Resources.getInstance().getString("_Name")).append(SEPARATOR);
		result.append(Resources.getInstance().getString("_Vorname")).append(SEPARATOR);
		result.append(Resources.getInstance().getString("_PLZ")).append(SEPARATOR);
		result.append(Resources.getInstance().getString("_Ort")).append(SEPARATOR);
		result.append(Resources.getInstance().getString("_Geburtsdatum")).append(SEPARATOR);
		result.append(Resources.getInstance().getString("_Representative")).append(SEPARATOR);
		result.append(Resources.getInstance().getString("_beendetAm")).append(SEPARATOR);
	
		result.append(Resources.getInstance().getString("_adresszeile")+" 1").append(SEPARATOR);
		result.append(Resources.getInstance().getString("_adresszeile")+" 2").append(SEPARATOR);
		result.append(Resources.getInstance().getString("_adresszeile")+" 3").append(SEPARATOR);
		result.append(Resources.getInstance().getString("_adresszeile")+" 4").append(SEPARATOR);
		result.append(Resources.getInstance().getString("_adresszeile")+" 5").append(SEPARATOR);
		result.append(Resources.getInstance().getString("_adresszeile")+" 6").append(SEPARATOR);
		
		result.append(NEWLINE);
		
		return result.toString();
		
	}
	
	
	/**
	 * Passes each getter result through StringTools.escape before appending the separator; the
	 * column order must stay in step with csvHeader or values land under the wrong headings.
	 */
	public String toCsvLine() {
		
		StringBuilder result = new StringBuilder();
		result.append(StringTools.escape(this.getTaxYear())).append(SEPARATOR);
		result.append(StringTools.escape(this.getTaxNumber())).append(SEPARATOR);
		
		result.append(StringTools.escape(this.getLastName())).append(SEPARATOR);
		result.append(StringTools.escape(this.getFirstName())).append(SEPARATOR);
		result.append(StringTools.escape(this.getZipCode())).append(SEPARATOR);
		result.append(StringTools.escape(this.getCity())).append(SEPARATOR);
		result.append(StringTools.escape(this.getBirthDate())).append(SEPARATOR);
		result.append(StringTools.escape(this.getRepresentative())).append(SEPARATOR);
		result.append(StringTools.escape(this.getEndDate())).append(SEPARATOR);
	
		result.append(StringTools.escape(this.getAddress1())).append(SEPARATOR);
		result.append(StringTools.escape(this.getAddress2())).append(SEPARATOR);
		result.append(StringTools.escape(this.getAddress3())).append(SEPARATOR);
		result.append(StringTools.escape(this.getAddress4())).append(SEPARATOR);
		result.append(StringTools.escape(this.getAddress5())).append(SEPARATOR);
		result.append(StringTools.escape(this.getAddress6())).append(SEPARATOR);
		
		result.append(NEWLINE);
		
		return result.toString();
		
	}
	
	
	/**
	 * Returns the parsed document, or null when a wrong password stopped loading or the document
	 * fails the schema check. Any other exception is logged and rethrown.
	 */
	private Document loadDocument(File xml) throws IOException, DocumentException {
		
		Document result = null;

		// create a document builder factory
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setValidating(false); // do not validate
		factory.setNamespaceAware(true);

		// the currently opened record is taken from memory, other files are read
		AppContext ctx = null;
		try {

			// File.equals compares path names, so the open record is reused only when its File
			// denotes the same path; its in-memory content is then parsed instead of the file on
			// disk.
			if (Start.getInstance().getRecord()!=null && xml.equals(Start.getInstance().getRecord().getFile())) {
				result = (new DocumentProcessor()).load(Start.getInstance().getRecord().getContent());
			}
			else {
				// Only this branch creates an AppContext, and the finally block disposes it after
				// reading, whether or not reading succeeded.
				ctx = new AppContext(xml, true);
				result = (new DocumentReader()).read(ctx);
			}

		}
		catch (Exception e) {
			// Every failure is logged as an error first; a WrongPasswordException is also logged
			// as a warning and swallowed, which leaves result null.
			logger.error( "Exception while loading document: "+xml.getAbsolutePath(), e);
			if (e instanceof WrongPasswordException) {
				logger.warn("WrongPasswordException:",e);
			}
			else {
				throw e;
			}
		}
		finally {
			// ctx stays null when the open record was used, so dispose runs only for a context
			// created in this method.
			if (ctx != null) {
				ctx.dispose();
			}
		}

		// If the document is invalid
		if (!this.validate(result)) {
			// An invalid or missing document is reported by returning null, not by an exception.
			result = null;
			logger.warn( "Could not process item (file invalid): "+xml.getAbsolutePath());
		}
		
		return result;
	}


	/**
	 * Method findChild.
	 * @param node
	 * @param search
	 * @return Node
	 */
	private Node findChild(Node node, String search) {
		// With a null id, findChildById returns the first child element with the given name,
		// whatever its ID attribute holds.
		return findChildById(node, search, null);
	}

	
	/**
	 * Method findChildById.
	 * @param node
	 * @param search
	 * @param id
	 * @return Node
	 */
	private Node findChildById(Node node, String search, String id) {
		// Returns null for a null parent or name, so lookups can be chained without checks between
		// them.
		if (node == null) {
			return null;
		}

		if (search == null) {
			return null;
		}

		NodeList children = node.getChildNodes();
		Node child = null;
		// Only direct children are searched, in document order, and the first match wins; deeper
		// descendants and later duplicates are ignored, and non-element nodes fail the instanceof
		// test.
		for (int i = 0; i < children.getLength(); i++) {
			child = children.item(i);

			// if we found a node with desired name
			if (child instanceof Element && search.equals(child.getNodeName())) {
				// if no id was specified we return
				if (id == null) {
					return child;
				}

				// if the id matches the expected we return
				if (id.equals(((Element) child).getAttribute("ID"))) {
					// An element without an ID attribute gives the empty string from getAttribute,
					// so it never matches a non-empty id.
					return child;
				}
			}
		}

		return null;
	}


	/**
	 * Simply returns the result of findChildById with the result cast to element. Method findElement.
	 * 
	 * @param node
	 * @param search
	 * @param id
	 * @return Element
	 */
	private Element findElement(Node node, String search, String id) {
		// The cast cannot fail, because findChildById returns either null or a node that passed
		// its instanceof Element test.
		return (Element) this.findChildById(node, search, id);
	}
	
	
	/**
	 * Method validate.
	 * @param doc
	 * @return boolean
	 */
	private boolean validate(Document doc) {
		// A null document counts as invalid without consulting the schema; otherwise
		// DocumentProcessor.validate against the application schema decides, and a
		// ValidationException also counts as invalid.
		boolean result = (doc != null);
		
		if (result) {
			try {
				result = (new DocumentProcessor()).validate(doc, Application.getInstance().getSchema());
			}
			catch (ValidationException te) {
				result = false;
			}
		}
		
		return result;
	}


	/** The return is still being worked on (not closed). */
	public boolean isRunning() {
		// Always the opposite of isCompleted and isClosed, since all three read the closed flag
		// set by the constructor.
		return !this.closed;
	}

	/** The return is closed (completed). */
	public boolean isCompleted() {
		return this.closed;
	}

	/**
	 * @return the taxYear
	 */
	public String getTaxYear() {
		return this.taxYear;
	}


	/**
	 * @return the taxNumber
	 */
	public String getTaxNumber() {
		return this.taxNumber;
	}


	/**
	 * @return the lastName
	 */
	public String getLastName() {
		return this.lastName;
	}


	/**
	 * @return the firstName
	 */
	public String getFirstName() {
		return this.firstName;
	}


	/**
	 * @return the zipCode
	 */
	public String getZipCode() {
		return this.zipCode;
	}


	/**
	 * @return the city
	 */
	public String getCity() {
		return this.city;
	}


	/**
	 * @return the birthDate
	 */
	public String getBirthDate() {
		return this.birthDate;
	}


	/**
	 * @return the representative
	 */
	public String getRepresentative() {
		return this.representative;
	}



	/**
	 * @return the closed
	 */
	public boolean isClosed() {
		return this.closed;
	}


	/**
	 * @return the endDate
	 */
	public String getEndDate() {
		return this.endDate;
	}


	/**
	 * @return the address1
	 */
	public String getAddress1() {
		return this.address1;
	}


	/**
	 * @return the address2
	 */
	public String getAddress2() {
		return this.address2;
	}


	/**
	 * @return the address3
	 */
	public String getAddress3() {
		return this.address3;
	}


	/**
	 * @return the address4
	 */
	public String getAddress4() {
		return this.address4;
	}


	/**
	 * @return the address5
	 */
	public String getAddress5() {
		return this.address5;
	}


	/**
	 * @return the address6
	 */
	public String getAddress6() {
		return this.address6;
	}


	/**
	 * @return the valid
	 */
	public boolean isValid() {
		return this.valid;
	}


	/**
	 * @param valid the valid to set
	 */
	public void setValid(boolean valid) {
		this.valid = valid;
	}


	/**
	 * @return the file
	 */
	public File getFile() {
		return this.file;
	}


	/**
	 * @param file the file to set
	 */
	public void setFile(File file) {
		this.file = file;
	}


	/**
	 * @return the taxpayerNumber
	 */
	public String getTaxpayerNumber() {
		// Returns the same field as getTaxNumber.
		return this.taxNumber;
	}


	/**
	 * @return the noEndDate
	 */
	public boolean getNoEndDate() {
		// True when no non-empty close date was found; never true together with isClosed.
		return this.noEndDate;
	}
	
}
