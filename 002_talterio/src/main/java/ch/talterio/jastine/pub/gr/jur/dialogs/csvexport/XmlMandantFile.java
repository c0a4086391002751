/*
 * Reads one saved tax document and exposes selected master data as strings for one CSV row. The
 * constructor loads the file and checks it against the application schema; when the file is the
 * application's current document, it uses that document's in-memory data. It then walks from the
 * root's StEDaten child to the TaxElement with ID StaticElements and copies the Value attribute of
 * each matching DataElement. The closing-date element decides the closed and notClosed flags.
 * csvHeader and csvRow join their fields with a semicolon and end each line with CRLF.
 */
package ch.talterio.jastine.pub.gr.jur.dialogs.csvexport;

import ch.talterio.jastine.AppContext;
import ch.talterio.jastine.pub.gr.jur.Start;
import ch.talterio.jastine.xml.DocumentReader;
import ch.talterio.jastine.xml.InvalidDocumentException;
import ch.talterio.jastine.xml.io.AttachmentContext;
import ch.talterio.jastine.xml.io.DocumentParser;
import ch.talterio.jfw.Messages;
import ch.talterio.jfw.security.WrongPasswordException;
import ch.talterio.jfw.types.date.DateValue;
import ch.talterio.jfw.util.TextUtil;

import java.io.File;

import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class XmlMandantFile
{
	static final Logger LOGGER = Logger.getLogger("XmlMandantFile");
	/**
	 * CRLF ends every header and row line, whatever the platform.
	 */
	public static final String LINE_SEPARATOR = "\r\n";
	
	/**
	 * Appended after every field, including the last, so each line ends with a semicolon just
	 * before CRLF.
	 */
	private static String separator = ";";
	
	private File file;
	private String fiscalYear; // Geschaeftsjahr
	private String registrationNumber; // RegNr
	private String companyName1; // Firma 1
	private String companyName2; // Firma 2
	private String zipCode; // Plz
	private String city; // Ort Hauptsitz
	private String fiscalYearStart; // Beginn Geschaeftsjahr
	private String fiscalYearEnd; // Ende Geschaeftsjahr
	private String representativeAddress; // Vetreter Adresse
	private boolean closed = false; // Sterk
	private boolean notClosed = false; // nicht abgeschlossen
	private String closingDate; // Datum
	private String address1;
	private String address2;
	private String address3;
	private String address4;
	private String address5;
	private String extraAddress;
	/**
	 * Starts true and is cleared only when loading fails; setValid can change it later.
	 */
	private boolean valid = true;
	
	public XmlMandantFile(File file)
	{
		this.file = file;
		
		// parsen
		Document doc = loadDocument(file);
		// After a failed load all fields stay null and both closed and notClosed stay false.
		if(doc == null){
			valid = false;
			return;
		}
		Element root = doc.getDocumentElement();
		Node ste = findChild(root, "StEDaten");
		// findChildNode returns null for a null parent. A missing StEDaten or StaticElements
		// therefore makes every lookup below return null and leaves the fields unset, while
		// notClosed still becomes true.
		Node data = findChildNode(ste, "TaxElement", "StaticElements");
			
		Element e;
		e = findChildElement(data, "DataElement", "MDT_NJahr");
		// DOM getAttribute returns an empty string, not null, when Value is absent, so a present
		// element always sets its field.
		if(e != null) fiscalYear = e.getAttribute("Value");
		
		e = findChildElement(data, "DataElement", "MDT_CRegNr");
		if(e != null) registrationNumber = e.getAttribute("Value");
		
		e = findChildElement(data, "DataElement",
			"MDT_CFirmaGenaueBezeichnung1");
		if(e != null) companyName1 = e.getAttribute("Value");
		
		e = findChildElement(data, "DataElement",
			"MDT_CFirmaGenaueBezeichnung2");
		if(e != null) companyName2 = e.getAttribute("Value");
		
		e = findChildElement(data, "DataElement", "MDT_CPlzHauptsitz");
		if(e != null) zipCode = e.getAttribute("Value");
		
		e = findChildElement(data, "DataElement", "MDT_COrtHauptsitz");
		if(e != null) city = e.getAttribute("Value");
		
		e = findChildElement(data, "DataElement",
			"MDT_DGeschaeftsjahrBeginn");
		// Dates are parsed and re-formatted in DateValue's default format, so every date in the
		// CSV has one format however it was stored.
		if(e != null) fiscalYearStart = DateValue.parse(e.getAttribute(
			"Value")).format(DateValue.getDefaultFormat());
		
		e = findChildElement(data, "DataElement",
			"MDT_DGeschaeftsjahrEnde");
		if(e != null) fiscalYearEnd = DateValue.parse(e.getAttribute(
			"Value")).format(DateValue.getDefaultFormat());
		
		e = findChildElement(data, "DataElement", "MDT_CVertreterAdr1");
		if(e != null) representativeAddress = e.getAttribute("Value");
		
		e = findChildElement(data, "DataElement",
			"MDT_DSterkAbgeschlossen");
		if(e != null){
			// A non-empty Value marks the file as closed and is parsed as the closing date; an
			// empty one marks it not closed. closed and notClosed are therefore exclusive.
			if(e.getAttribute("Value").length() > 0){
				closed = true;
				// A malformed Value makes DateValue.parse throw, which aborts the constructor.
				closingDate = DateValue.parse(e.getAttribute(
					"Value")).format(DateValue.getDefaultFormat());
			}
			else notClosed = true;
		}else notClosed = true;
		
		e = findChildElement(data, "DataElement", "MDT_CAdresse1");
		if(e != null) address1 = e.getAttribute("Value");
		e = findChildElement(data, "DataElement", "MDT_CAdresse2");
		if(e != null) address2 = e.getAttribute("Value");
		e = findChildElement(data, "DataElement", "MDT_CAdresse3");
		if(e != null) address3 = e.getAttribute("Value");
		e = findChildElement(data, "DataElement", "MDT_CAdresse4");
		if(e != null) address4 = e.getAttribute("Value");
		e = findChildElement(data, "DataElement", "MDT_CAdresse5");
		if(e != null) address5 = e.getAttribute("Value");
	}
	
	/**
	 * return the default csv header fields
	 * @return fields
	 */
	public static String csvHeader()
	{
		// Column texts come from the message keys listSterk.cvsHeaderCol1 to
		// listSterk.cvsHeaderCol15. With columns A, B and C the result would be A;B;C; followed by
		// CRLF.
		StringBuilder b = new StringBuilder();
		b.append(Messages.getInstance().getString("listSterk.cvsHeaderCol1"));
		b.append(separator);
		b.append(Messages.getInstance().getString("listSterk.cvsHeaderCol2"));
		b.append(separator);
		b.append(Messages.getInstance().getString("listSterk.cvsHeaderCol3"));
		b.append(separator);
		b.append(Messages.getInstance().getString("listSterk.cvsHeaderCol4"));
		b.append(separator);
		b.append(Messages.getInstance().getString("listSterk.cvsHeaderCol5"));
		b.append(separator);
		b.append(Messages.getInstance().getString("listSterk.cvsHeaderCol6"));
		b.append(separator);
		b.append(Messages.getInstance().getString("listSterk.cvsHeaderCol7"));
		b.append(separator);
		b.append(Messages.getInstance().getString("listSterk.cvsHeaderCol8"));
		b.append(separator);
		b.append(Messages.getInstance().getString("listSterk.cvsHeaderCol9"));
		b.append(separator);
		b.append(Messages.getInstance().getString("listSterk.cvsHeaderCol10"));
		b.append(separator);
		b.append(Messages.getInstance().getString("listSterk.cvsHeaderCol11"));
		b.append(separator);
		b.append(Messages.getInstance().getString("listSterk.cvsHeaderCol12"));
		b.append(separator);
		b.append(Messages.getInstance().getString("listSterk.cvsHeaderCol13"));
		b.append(separator);
		b.append(Messages.getInstance().getString("listSterk.cvsHeaderCol14"));
		b.append(separator);
		b.append(Messages.getInstance().getString("listSterk.cvsHeaderCol15"));
		b.append(separator);
		b.append(LINE_SEPARATOR);
		return b.toString();
	}

	/**
	 * return the current element as a fields for csv
	 * @return fields
	 */
	public String csvRow()
	{
		StringBuilder b = new StringBuilder();
		// Values are written unquoted in a fixed order: year, registration number, two company
		// names, zip, city, fiscal year start and end, representative address, closing date,
		// address lines one to five, then the extra address.
		b.append(TextUtil.toSafeString(getFiscalYear()));
		b.append(separator);
		b.append(TextUtil.toSafeString(getRegistrationNumber()));
		b.append(separator);
		b.append(TextUtil.toSafeString(getCompanyName1()));
		b.append(separator);
		b.append(TextUtil.toSafeString(getCompanyName2()));	
		b.append(separator);
		b.append(TextUtil.toSafeString(getZipCode()));
		b.append(separator);
		b.append(TextUtil.toSafeString(getCity()));
		b.append(separator);
		b.append(TextUtil.toSafeString(getFiscalYearStart()));
		b.append(separator);
		b.append(TextUtil.toSafeString(getFiscalYearEnd()));
		b.append(separator);
		b.append(TextUtil.toSafeString(getRepresentativeAddress()));
		b.append(separator);
		b.append(TextUtil.toSafeString(getClosingDate()));
		b.append(separator);
		b.append(TextUtil.toSafeString(getAddress1()));
		b.append(separator);
		b.append(TextUtil.toSafeString(getAddress2()));
		b.append(separator);
		b.append(TextUtil.toSafeString(getAddress3()));
		b.append(separator);
		b.append(TextUtil.toSafeString(getAddress4()));
		b.append(separator);
		b.append(TextUtil.toSafeString(getAddress5()));
		b.append(separator);
		b.append(TextUtil.toSafeString(getExtraAddress()));
		b.append(separator);
		b.append(LINE_SEPARATOR);
		return b.toString();
	}
	
	/**
	 * tries to load the ste-file data from file
	 * @param file ste-file
	 * @return internal ste-document
	 */
	private Document loadDocument(File file)
	{
		Document doc = null;
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		dbf.setValidating(false);
		dbf.setNamespaceAware(true);
		
		try{
			// When the file is the application's current document, its data is read through
			// DocumentReader from memory instead of parsing the file again.
			if(Start.getInstance().getCurrentDocument() != null
					&& file.equals(Start.getInstance().getCurrentDocument().getFile()))
			{
				// aktuell geladenes Dokument verwenden
				doc = new DocumentReader().read(Start.getInstance()
						.getCurrentDocument().getData());
			}
			else{
				// Other files are parsed through an AttachmentContext that is closed once parsing
				// returns.
				AttachmentContext context = new AttachmentContext(file, true);
				doc = new DocumentParser().parse(context);
				context.close();
			}
		}catch(Exception ex){
			LOGGER.error("Exception while loading document: "+
				file.getAbsolutePath() ,ex);
			// A WrongPasswordException is only logged again as a warning and falls through. doc is
			// still null then, so isValidDocument fails and null is returned after one more
			// warning.
			if(ex instanceof WrongPasswordException){
				// falsches oder fehlendes Passwort
				LOGGER.warn("WrongPasswordException:", ex);
			}else{
				return null;
			}
		}
		// Validation uses the schema held by AppContext, and an InvalidDocumentException counts as
		// invalid.
		if(isValidDocument(doc))
		{
			return doc;
		}
		LOGGER.warn("Could not process item (file invalid): "
				+ file.getAbsolutePath());
		return null;
	}
	
	private Node findChild(Node parent, String id){
		return findChildNode(parent, id, null);
	}
	
	private Node findChildNode(Node parent, String id, String attrId){
		if(parent == null || id == null){
			return null;
		}
		
		Node child = null;
		NodeList nl = parent.getChildNodes();
		
		// Only element children are compared and the first match wins; text and comment nodes are
		// skipped.
		for(int i = 0 ; i < nl.getLength() ; i++){
			Node n = nl.item(i);
			
			if(!(n instanceof Element)){
				continue;
			}
			
			if(id.equals(n.getNodeName())){
				if(attrId == null){
					return n;
				}else if(attrId.equals(((Element)n).getAttribute("ID"))){
					return n;
				}
			}
		}
		return child;
	}
	
	private Element findChildElement(Node parent, String id, String attrId){
		// The cast can't fail, since findChildNode returns only Element nodes or null.
		return (Element)findChildNode(parent, id, attrId);
	}
	
	private boolean isValidDocument(Document doc) {
		boolean valid = doc != null;
		if (valid) {
			try {
				valid = new DocumentReader().validate(doc, AppContext.getInstance().getSchema());
			} catch (InvalidDocumentException e) {
				valid = false;
			}
		}
		return valid;
	}

	
	// getters / setters

	public String getFiscalYear()
	{
		return fiscalYear;
	}

	public String getRegistrationNumber()
	{
		return registrationNumber;
	}

	public String getCompanyName1()
	{
		return companyName1;
	}

	public String getCompanyName2()
	{
		return companyName2;
	}

	public String getZipCode()
	{
		return zipCode;
	}
	
	public String getCity()
	{
		return city;
	}

	public String getFiscalYearStart()
	{
		return fiscalYearStart;
	}

	public String getFiscalYearEnd()
	{
		return fiscalYearEnd;
	}

	public String getRepresentativeAddress()
	{
		return representativeAddress;
	}

	public boolean isClosed()
	{
		return closed;
	}
	
	public boolean isNotClosed()
	{
		return notClosed;
	}

	public String getClosingDate()
	{
		return closingDate;
	}
	
	public String getAddress1(){
		return address1;
	}
	
	public String getAddress2(){
		return address2;
	}
	
	public String getAddress3(){
		return address3;
	}

	public String getAddress4(){
		return address4;
	}

	public String getAddress5(){
		return address5;
	}

	public String getExtraAddress(){
		return extraAddress;
	}

	public boolean isValid()
	{
		return valid;
	}

	public void setValid(boolean valid)
	{
		this.valid = valid;
	}
	
	public File getFile() {
		return file;
	}
	
	public void setFile(File file) {
		this.file = file;
	}

	/**
	 * Returns the same field as getRegistrationNumber.
	 */
	public String getRegNumber() {
		return registrationNumber;
	}
	
	
}
