package ch.talterio.jastine.pub.gr.nat.fiduciary.deadline;

import ch.talterio.jastine.AppContext;
import ch.talterio.jastine.document.DocumentException;
import ch.talterio.jastine.document.DocumentProcessor;
import ch.talterio.jastine.persistence.file.AttachmentHolder;
import ch.talterio.jastine.persistence.file.DocumentParser;
import ch.talterio.jastine.pub.gr.nat.ProductConstants;
import ch.talterio.jastine.pub.gr.nat.Start;
import ch.talterio.jastine.pub.gr.nat.fiduciary.deadline.model.Fristverlaengerung;
import ch.talterio.jastine.pub.gr.nat.fiduciary.deadline.model.ObjectFactory;
import ch.talterio.jfw.date.calendar.DateCalendar;
import ch.talterio.jfw.security.WrongPasswordException;
import ch.talterio.jfw.util.PathUtil;

import java.io.File;
import java.util.Date;
import java.util.GregorianCalendar;

import javax.xml.datatype.DatatypeConstants;
import javax.xml.datatype.DatatypeFactory;
import javax.xml.datatype.XMLGregorianCalendar;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Helper to parse the Form-Data from Tax-Documents.
 */
public class DeadlineExtensionFileReader {
	static final Logger logger = Logger.getLogger("DeadlineExtensionFileSniffer");

	private Document xmlDocument = null;
	private File sourceFile = null;
	private Fristverlaengerung deadlineExtension = null;

	/**
	 * CTOR
	 *
	 * @throws InstantiationException is thrown if the file cannot be read or its data cannot be retrieved.
	 *
	 * @param documentFile the source file for the reader.
	 */
	public DeadlineExtensionFileReader(File documentFile) throws InstantiationException {
		// An absent file or a directory raises InstantiationError, not the declared
		// InstantiationException, so callers catching only the checked exception will not see this
		// case.
		if (documentFile != null && documentFile.exists() && !documentFile.isDirectory()) {
			sourceFile = documentFile;

			//Read the document.
			xmlDocument = loadDocument(sourceFile);

			//Check if a document was created.
			if (xmlDocument != null) {
				//Try to read the data from the document.
				try {
					// Any failure while reading fields, including the RuntimeExceptions for
					// missing mandatory values, is logged and rethrown as InstantiationException,
					// so a half-filled extension is never kept.
					deadlineExtension = buildDeadlineExtension();
				}
				catch (Exception e) {
					logger.error("Could not read Data: ", e);
					throw new InstantiationException("Could not retrive Data: " + e.getMessage());
				}

			} else {
				throw new InstantiationException("Could not read XML-Document: "
												 + documentFile.getAbsolutePath());
			}
		} else {
			throw new InstantiationError("No valid file provided: "
										 + ((documentFile != null) ? documentFile.getAbsolutePath(): "null"));
		}
	}





	/**
	 * Read the DeadlineExtension.
	 *
	 * @return a DeadlineExtension of the Submitter.
	 */
	public Fristverlaengerung getDeadlineExtension() {
		return deadlineExtension;
	}





	/*
	 * **************************************************************************************************************
	 * Internal Implementation
	 * **************************************************************************************************************
	 */
	/**
	 * The core Parsing method.
	 *
	 * Load all Values from the document and build the DeadlineExtension from it.
	 *
	 * @return the built DeadlineExtension.
	 * @throws Exception when a required field is missing or a date cannot be converted.
	 */
	private Fristverlaengerung buildDeadlineExtension()
		throws Exception {
		Document sourceDocument = xmlDocument;
		//Start building the deadline extension. And fill it with all available Information.
		Fristverlaengerung deadlineExtension = null;
		deadlineExtension = new ch.talterio.jastine.pub.gr.nat.fiduciary.deadline.model.ObjectFactory().createFristverlaengerung();

		// The tax event period is fixed at 2021 whatever the document contains.
		deadlineExtension.setTaxEventPeriod(ProductConstants.CURRENT_YEAR);

		//The submission time is now.
		GregorianCalendar gc = new GregorianCalendar();
		// The submission timestamp is the moment of parsing, not the file's own time.
		gc.setTime(new Date(System.currentTimeMillis()));

		XMLGregorianCalendar xmlGC = DatatypeFactory.newInstance().newXMLGregorianCalendar(gc);
		// The timezone is cleared so the timestamp is written as local time without an offset.
		xmlGC.setTimezone(DatatypeConstants.FIELD_UNDEFINED);
		deadlineExtension.setTaxDeadlineSubmitted(xmlGC);

		// + + + + + + + + + + + + + + + + + + + + + + + + + + + + + + + +
		//				Directly in the Document.
		// + + + + + + + + + + + + + + + + + + + + + + + + + + + + + + + +

		//get the STE
		Element e_rootElement = sourceDocument.getDocumentElement();
		// If StEDaten or the StaticElements entry is missing, the lookups return null and every
		// findElementById below returns null too, so the first mandatory field fails with a
		// NullPointerException that becomes "No RegisterNR found".
		Node e_ste = findChild(e_rootElement, "StEDaten");

		//get the Static DataEntry
		e_ste = findChildById(e_ste, "TaxElement", "StaticElements");

		////Register Number
		String registernumber = null;

		//Data
		Element e_data;
		//Get known elements, and fill them in the TaxDeadlineExtension
		try {
			e_data = findElementById(e_ste, "DataElement", "MDT_CRegNr");
			// getAttribute returns an empty string, not null, when the attribute is absent, so an
			// element without Value passes the null check below with an empty register number.
			registernumber = e_data.getAttribute("Value");
		} catch (Exception e) {
			//No RegisterNumber could be found!
			throw new RuntimeException("No RegisterNR found: " + sourceFile.getAbsolutePath(), e);
		}

		//Set Registernumber in TaxDeadlineExtension
		if (registernumber != null) {
			deadlineExtension.setTaxPersRegisterId(registernumber);
		} else {
			throw new RuntimeException("No RegisterNR found: " + sourceFile.getAbsolutePath());
		}


		////Lastname
		String lastname = null;

		//Get known elements, and fill them in the TaxDeadlineExtension
		try {
			e_data = findElementById(e_ste, "DataElement", "MDT_CName");
			lastname = e_data.getAttribute("Value");
		} catch (Exception e) {
			//No Lastname could be found!
			throw new RuntimeException("No LastName found: " + sourceFile.getAbsolutePath(), e);
		}

		//Set Lastname in TaxDeadlineExtension
		if (lastname != null) {
			deadlineExtension.setTaxPersOfficialName(lastname);
		} else {
			throw new RuntimeException("No LastName found: " + sourceFile.getAbsolutePath());
		}


		////FirstName
		String firstname = null;

		//Get known elements, and fill them in the TaxDeadlineExtension
		try {
			e_data = findElementById(e_ste, "DataElement", "MDT_CVorname");
			firstname = e_data.getAttribute("Value");
		} catch (Exception e) {
			//No FirstName could be found!
			throw new RuntimeException("No FirstName found: " + sourceFile.getAbsolutePath(), e);
		}

		//Set the FirstName in TaxDeadlineExtension.
		if (firstname != null) {
			deadlineExtension.setTaxPersFirstName(firstname);
		} else {
			throw new RuntimeException("No FirstName found: " + sourceFile.getAbsolutePath());
		}


		////Date Of Birth
		String birthday = null;
		// The birth date is tried under two identifiers: first MDT_DGeburtsdatum, then
		// MDT_DUEGeburtsdatum for form type 1e; only when both fail is the file rejected.
		DateCalendar birthdate = null;
		boolean success = false;
		try {
			e_data = findElementById(e_ste, "DataElement", "MDT_DGeburtsdatum");
			birthday = e_data.getAttribute("Value");
			//convert the value into a date
			birthdate = new DateCalendar();
			// Both a missing element and an unparsable value make this throw, and either one
			// triggers the 1e fallback.
			birthdate.parse(birthday);
			success = true;
		} catch (Exception e) {
			logger.warn("No Birthdate found. Maybe 1e.");
		}

		if (!success) {
			//the tax form could be of type 1e, where the birth date has another identifier.
			try {
				e_data = findElementById(e_ste, "DataElement", "MDT_DUEGeburtsdatum");
				birthday = e_data.getAttribute("Value");
				//convert the value into a date
				birthdate = new DateCalendar();
				birthdate.parse(birthday);
				success = true;
			} catch (Exception e) {
				throw new RuntimeException("No Birthdate found (incl. 1e): " + sourceFile.getAbsolutePath(), e);
			}
		}

		if (success) {
			// Convert the Date-Object into XMLGregorianCalendar and set it as BirthDate.
			XMLGregorianCalendar dob = DatatypeFactory.newInstance().newXMLGregorianCalendar(birthdate);
			dob.setTimezone(DatatypeConstants.FIELD_UNDEFINED);
			deadlineExtension.setTaxPersDateOfBirth(dob);
		} else {
			throw new RuntimeException("No Birthdate found: " + sourceFile.getAbsolutePath());
		}


		////Zip Code
		String zipCode = null;
		//Get known elements, and fill them in the TaxDeadlineExtension
		try {
			e_data = findElementById(e_ste, "DataElement", "MDT_CPlz");
			zipCode = e_data.getAttribute("Value");
		} catch (Exception e) {
			//No ZipCode could be found!
			throw new RuntimeException("No ZIP Code found: " + sourceFile.getAbsolutePath(), e);
		}

		//Set ZipCode in TaxDeadlineExtension.
		if (zipCode != null) {
			deadlineExtension.setTaxPersZipCode(zipCode);
		} else {
			throw new RuntimeException("No ZIP Code found: " + sourceFile.getAbsolutePath());
		}


		////Town
		String town = null;
		//Get known elements, and fill them in the TaxDeadlineExtension
		try {
			// A missing town reports "No ZIP Code found", so that message alone does not tell
			// which of the two fields is absent.
			e_data = findElementById(e_ste, "DataElement", "MDT_COrt");
			town = e_data.getAttribute("Value");
		} catch (Exception e) {
			//No Town could be found!
			throw new RuntimeException("No ZIP Code found: " + sourceFile.getAbsolutePath(), e);
		}

		//Set Town in TaxDeadlineExtension.
		if (town != null) {
			deadlineExtension.setTaxPersTown(town);
		} else {
			throw new RuntimeException("No ZIP Code found: " + sourceFile.getAbsolutePath());
		}


		////EMail
		String eMail = null;
		//Get known elements, and fill them in the TaxDeadlineExtension
		try {
			// The e-mail is optional: a missing element only logs a warning and leaves the field
			// unset.
			e_data = findElementById(e_ste, "DataElement", "MDT_CEmail");
			eMail = e_data.getAttribute("Value");
		} catch (Exception e) {
			//No EMail could be found!
			logger.warn("Could not retrive Info about: " + " EMail | " + sourceFile.getAbsolutePath());
		}

		//Set EMail in TaxDeadlineExtension.
		if (eMail != null) {
			deadlineExtension.setTaxPersEmail(eMail);
		} else {
			logger.warn("Could not retrive Info about: " + " EMail | " + sourceFile.getAbsolutePath());
		}


		////accomplish
		String accomlished = null;
		// Because getAttribute never returns null here, miss stays false, and the warning below is
		// logged whenever the flag is absent or not true.
		boolean miss = false;
		try {
			e_data = findElementById(e_ste, "DataElement", "MDT_DSterkAbgeschlossen");
			accomlished = e_data.getAttribute("Value");
			if (accomlished == null) {
				miss = true;
			}
		} catch (Exception e) {
			//A missing accomplish flag is not an error.
		}

		//Mark the extension as accomplished.
		if ((accomlished != null) && PathUtil.isTrue(accomlished)) {
			deadlineExtension.setAccomplished(true);
		} else if (!miss) {
			logger.warn("Could not retrive Info about: " + " accomplish" + " | " + sourceFile.getAbsolutePath());
		}

		return deadlineExtension;
	}





	/**
	 * Load the XML-Document from the source file.
	 * The XML-Document is taken from the currently opened form or loaded directly from the file.
	 *
	 * @param documentFile the source file.
	 * @return a loaded and validated XML-Document, or null if it could not be loaded or is invalid.
	 */
	private Document loadDocument(File documentFile) {
		Document openDocument = null;

		DocumentBuilderFactory dbf;
		dbf = DocumentBuilderFactory.newInstance();
		dbf.setValidating(false);
		dbf.setNamespaceAware(true);

		//Try to open the passed File and return it back.
		try {
			//The requested file is the currently opened form.
			if ((Start.getInstance().getCurrentForm() != null)
				&& (documentFile.equals(Start.getInstance().getCurrentForm().getFile()))) {
				openDocument = (new DocumentProcessor()).createDocument(Start.getInstance().getCurrentForm().getDocument());
			}
			//the file was picked from another place.
			else {
				// The holder is cleared only after a successful load; if load throws, clear is
				// skipped.
				AttachmentHolder holder = new AttachmentHolder(documentFile, true);
				openDocument = (new DocumentParser()).parse(holder);
				holder.dispose(); //clear the holder.
			}

		} catch (Exception e) {
			logger.error("Exception while loading document: " + documentFile.getAbsolutePath(), e);

			//Only a wrong password is tolerated here.
			if (e instanceof WrongPasswordException) {
				logger.warn("WrongPasswordException:", e);
			} else {
				return null;
			}
		}

		//When a Document was returned, validate it first
		if (validateDocument(openDocument)) {
			//Return valid Document
			return openDocument;
		} else {
			//Do not return an Invalid Document!
			logger.warn("Could not process item (file invalid): "
						+ documentFile.getAbsolutePath());
		}

		return null;
	}


	/**
	 * Function to check if a loaded Document could be validated properly.
	 *
	 * @param openDocument the Document to be checked.
	 * @return TRUE if the Document could be validated; FALSE is returned when the validation failed.
	 */
	private boolean validateDocument(Document openDocument) {
		// A null document counts as invalid without calling the validator.
		boolean valid = (openDocument != null);
		if (valid) {
			//Validate the Document to be processed.
			try {
				// The document is checked against the application's validation schema; a
				// DocumentException counts as invalid instead of propagating.
				valid = (new DocumentProcessor()).validate(openDocument,
											 AppContext.getInstance().getSchema());
			} catch (DocumentException pe) {
				//Do nothing but set invalid.
				valid = false;
			}
		}

		return valid;
	}


	/**
	 * Helper method to find a Specific Child of a Node.
	 * For Details see: findChildById(Node n, String name, String id)
	 *
	 * @param n a Node which contains the child wanted
	 * @param name the name of the child.
	 * @return the searched child or null if fail.
	 */
	private Node findChild(Node n, String name) {
		return findChildById(n, name, null);
	}


	/**
	 * Helper Method to find a child within a tree
	 * A Child consists of Name and Id.
	 *
	 * @param n node where to find the child
	 * @param name name of the Child
	 * @param id of the Child (can be null --> no id)
	 * @return a node that matches the specified name and id; NULL if not found.
	 */
	private Node findChildById(Node n, String name, String id) {
		if ((n != null) && (name != null)) {
			NodeList nl = n.getChildNodes();
			Element e;
			for (int i = 0; i < nl.getLength(); i++) {
				Node candidate = nl.item(i);
				// Only direct children are searched, never deeper descendants, and the first match
				// in document order wins.
				if ((candidate instanceof Element) && name.equals(candidate.getNodeName())) {
					//if no id is required it will pass here
					if (id == null) {
						return candidate;
					}

					//otherwise Verify the id.
					e = (Element) candidate;
					// A child without an ID attribute yields an empty string, so it never matches
					// a non-null id.
					if (id.equals(e.getAttribute("ID"))) {
						return candidate;
					}
				}
			}
		}

		return null;
	}


	/**
	 * Helper Method to find a child within a tree.
	 *
	 * This variation does it the same way as findChildById(), but returns an Element instead of Node.
	 *
	 * @param n node where to find the child
	 * @param name name of the Child
	 * @param id of the Child (can be null --> no id)
	 * @return an element that matches the specified name and id; NULL if not found.
	 */
	private Element findElementById(Node n, String name, String id) {
		// The cast cannot fail, because findChildById only returns Element instances or null.
		return (Element) findChildById(n, name, id);
	}
}
