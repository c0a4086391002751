package ch.talterio.jastine.pub.gr.nat.export;

import ch.talterio.jastine.AppContext;
import ch.talterio.jastine.document.DocumentProcessor;
import ch.talterio.jastine.document.ValidationException;
import ch.talterio.jastine.persistence.file.AttachmentHolder;
import ch.talterio.jastine.document.attachment.AttachmentReader;
import ch.talterio.jastine.pub.gr.nat.Start;
import ch.talterio.jfw.Messages;
import ch.talterio.jfw.data.date.DateValue;
import ch.talterio.jfw.security.WrongPasswordException;
import ch.talterio.jfw.util.PathUtil;

import java.io.File;

import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Holds all information of a single sterk XML-File.
 */
public class SterkXmlFile
{
	
	/** Standard Log4J logger. */
	static final Logger LOGGER 				= Logger.getLogger( "XmlMandantFile" );

	/** Linebreak used for CSV lines */
	public static final String LINE_BREAK	= "\r\n";
	
	
	/** Column separator for CSV-Lines. */
	private static String SEPARATOR			= ";";

	/** Source XML file */
	private File file;
	
	/** Steuerjahr */
	private String year;

	/** Registrationnumber. */
	private String regNr;
	
	/** LastName. */
	private String lastName;
	
	/** FirstName. */
	private String firstName;
	
	/** PostalCode. */
	private String postalCode;
	
	/** City. */
	private String city;
	
	/** Date of person birth.*/
	private String birthDate;
	
	/** Contract Address 1 */
	private String contractAddress;
	
	/** Sterk is already closed. */
	private boolean sterkClosed = false;

	/** Sterk is not yet finished. */
	private boolean sterkNotFinished = false;
	
	/** Date of finished Sterk */
	private String sterkDate;
	
	/** Address 1 */
	private String address1;

	/** Address 2 */
	private String address2;

	/** Address 3 */
	private String address3;

	/** Address 4 */
	private String address4;

	/** Address 5 */
	private String address5;
	
	/** Addition information. */
	private String extra;
	
	/** The File represents a valid XML-File. */
	private boolean valid = true;


	/**
	 * Reads the static data elements of the given Sterk XML-File.
	 */
	public SterkXmlFile(File file)
	{
		// Kept even when parsing fails.
		this.file = file;

		// Returns null when the file cannot be loaded or fails validation; the file is then marked
		// invalid and, being neither closed nor unfinished, left out of the export.
		Document doc = parseDocument( file );
		if (doc == null)
		{
			valid = false;
			return;
		}
		Node root = findChild( doc.getDocumentElement(), "StEDaten");
		// Every field below is read from the TaxElement with ID "StaticElements"; if that element
		// is missing, each lookup returns null and its field stays null.
		Node staticElements = findChildWithId( root, "TaxElement", "StaticElements");

		Element element = findElement(staticElements, "DataElement", "MDT_NJahr");
		if (element != null)
			year = element.getAttribute("Value");
		
		// regNr
		element = findElement(staticElements, "DataElement", "MDT_CRegNr");
		if (element != null)
			regNr = element.getAttribute("Value");

		// Surname
		element = findElement(staticElements, "DataElement", "MDT_CName");
		if (element != null)
			lastName = element.getAttribute("Value");

		// Firstname
		element = findElement(staticElements, "DataElement", "MDT_CVorname");
		if (element != null)
			firstName = element.getAttribute("Value");

		// postalCode
		element = findElement(staticElements, "DataElement", "MDT_CPlz");
		if (element != null)
			postalCode = element.getAttribute("Value");
		
		// city
		element = findElement(staticElements, "DataElement", "MDT_COrt");
		if (element != null)
			city = element.getAttribute("Value");
		
		// birthDate
		element = findElement(staticElements, "DataElement", "MDT_DGeburtsdatum");
		if (element != null)
			birthDate = DateValue.parse(element.getAttribute("Value")).format(DateValue.getDefaultFormat());

		// contractAddress 1
		element = findElement(staticElements, "DataElement", "MDT_CVERTR_ADR1");
		if (element != null)
			contractAddress = element.getAttribute("Value");
		
		// is Sterk closed?
		element = findElement(staticElements, "DataElement", "MDT_DSterkAbgeschlossen");
		// With the element present, a non-empty Value means closed and an empty one means not
		// finished; with no element at all it also counts as not finished. So exactly one of the
		// two flags is set.
		if (element != null)
		{
			// getAttribute returns an empty string for a missing value
			if (element.getAttribute("Value") != null && element.getAttribute("Value").length() > 0)
			{
				sterkClosed = true;
				sterkDate = DateValue.parse(element.getAttribute("Value")).format(DateValue.getDefaultFormat());
			}
			else
				sterkNotFinished = true;
		}
		else
		{
			sterkNotFinished = true;
		}
		
		// Address 1
		element = findElement(staticElements, "DataElement", "MDT_CAdresse1");
		if (element != null)
			address1 = element.getAttribute("Value");

		// Address 2
		element = findElement(staticElements, "DataElement", "MDT_CAdresse2");
		if (element != null)
			address2 = element.getAttribute("Value");
		
		// Address 3
		element = findElement(staticElements, "DataElement", "MDT_CAdresse3");
		if (element != null)
			address3 = element.getAttribute("Value");
		
		// Address 4
		element = findElement(staticElements, "DataElement", "MDT_CAdresse4");
		if (element != null)
			address4 = element.getAttribute("Value");
		
		// Address 5
		element = findElement(staticElements, "DataElement", "MDT_CAdresse5");
		if (element != null)
			address5 = element.getAttribute("Value");
	}

	/**
	 * Returns the header of the cvs-file.
	 * @return header string
	 */
	public static String csvHeader()
	{
		StringBuilder builder = new StringBuilder();
		// Fifteen headers, each followed by the separator, so every line ends with ";" before the
		// CRLF; the order must match toCsvLine field for field.
		builder.append( Messages.getInstance().getString( "listSterk.cvsHeaderCol1" ));
		builder.append( SEPARATOR );
		builder.append( Messages.getInstance().getString( "listSterk.cvsHeaderCol2" ));
		builder.append( SEPARATOR );
		builder.append( Messages.getInstance().getString( "listSterk.cvsHeaderCol3" ));
		builder.append( SEPARATOR );
		builder.append( Messages.getInstance().getString( "listSterk.cvsHeaderCol4" ));
		builder.append( SEPARATOR );
		builder.append( Messages.getInstance().getString( "listSterk.cvsHeaderCol5" ));
		builder.append( SEPARATOR );
		builder.append( Messages.getInstance().getString( "listSterk.cvsHeaderCol6" ));
		builder.append( SEPARATOR );
		builder.append( Messages.getInstance().getString( "listSterk.cvsHeaderCol7" ));
		builder.append( SEPARATOR );
		builder.append( Messages.getInstance().getString( "listSterk.cvsHeaderCol8" ));
		builder.append( SEPARATOR );
		builder.append( Messages.getInstance().getString( "listSterk.cvsHeaderCol9" ));
		builder.append( SEPARATOR );
		builder.append( Messages.getInstance().getString( "listSterk.cvsHeaderCol10" ));
		builder.append( SEPARATOR );
		builder.append( Messages.getInstance().getString( "listSterk.cvsHeaderCol11" ));
		builder.append( SEPARATOR );
		builder.append( Messages.getInstance().getString( "listSterk.cvsHeaderCol12" ));
		builder.append( SEPARATOR );
		builder.append( Messages.getInstance().getString( "listSterk.cvsHeaderCol13" ));
		builder.append( SEPARATOR );
		builder.append( Messages.getInstance().getString( "listSterk.cvsHeaderCol14" ));
		builder.append( SEPARATOR );
		builder.append( Messages.getInstance().getString( "listSterk.cvsHeaderCol15" ));
		builder.append( SEPARATOR );
		builder.append( LINE_BREAK );

		return builder.toString();
	}	
	
	/**
	 * Returns a one line for the CSV-file of one Sterk XML-File.
	 * @return csv-line for one Sterk XML-File
	 */
	public String toCsvLine()
	{
		StringBuilder builder = new StringBuilder();
		// Fields in the same order as the header columns; null fields go through
		// PathUtil.toSafeString.
		builder.append( PathUtil.toSafeString( getYear() ));
		builder.append( SEPARATOR );
		builder.append( PathUtil.toSafeString( getRegNr() ));
		builder.append( SEPARATOR );
		builder.append( PathUtil.toSafeString( getLastName() ));
		builder.append( SEPARATOR );
		builder.append( PathUtil.toSafeString( getFirstName() ));
		builder.append( SEPARATOR );
		builder.append( PathUtil.toSafeString( getPostalCode() ));
		builder.append( SEPARATOR );
		builder.append( PathUtil.toSafeString( getCity() ));
		builder.append( SEPARATOR );
		builder.append( PathUtil.toSafeString( getBirthDate() ));
		builder.append( SEPARATOR );
		builder.append( PathUtil.toSafeString( getContractAddress() ));
		builder.append( SEPARATOR );
		builder.append( PathUtil.toSafeString( getSterkDate() ));
		builder.append( SEPARATOR );
		builder.append( PathUtil.toSafeString( getAddress1() ));
		builder.append( SEPARATOR );
		builder.append( PathUtil.toSafeString( getAddress2() ));
		builder.append( SEPARATOR );
		builder.append( PathUtil.toSafeString( getAddress3() ));
		builder.append( SEPARATOR );
		builder.append( PathUtil.toSafeString( getAddress4() ));
		builder.append( SEPARATOR );
		builder.append( PathUtil.toSafeString( getAddress5() ));
		builder.append( SEPARATOR );
		// Never set in this class, so this column always holds whatever toSafeString gives for
		// null.
		builder.append( PathUtil.toSafeString( getExtra() ));
		builder.append( SEPARATOR );
		builder.append( LINE_BREAK );

		return builder.toString();
	}	
	
	
	/**
	 * Parses the xml document and does some validation.
	 * @return the document, or null if it could not be loaded or is invalid
	 */
	private Document parseDocument( File file )
	{
		Document doc = null;

		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
      	factory.setValidating( false );
      	factory.setNamespaceAware( true );

        try
		{
			// check, if we have the current editorForm available
			if (Start.getInstance().getCurrentForm() == null || !file.equals( Start.getInstance().getCurrentForm().getFile()))
			{
				AttachmentHolder holder = new AttachmentHolder( file, true );
				doc = new AttachmentReader().read( holder );
				// Not in a finally block, so an exception in read leaves the holder open.
				holder.close();
			}
			else
			{
				doc = new DocumentProcessor().load( Start.getInstance().getCurrentForm().getContent() );
			}
		}
		catch (Exception e)
		{
			LOGGER.error( "Exception while loading document: " + file.getAbsolutePath(), e );

			// check for special cases (document password protected)
			if (e instanceof WrongPasswordException )
			{
				LOGGER.warn( "WrongPasswordException:", e );
			}
			else
			{
				return null;
			}
		}
		
		// Also rejects a null document, so any failed load ends here as null.
		if (!isValidDocument( doc ))
		{
			LOGGER.warn( "Could not process item (file invalid): " + file.getAbsolutePath() );
			return null;
		}
		
		return doc;
	}


	/**
	 * Returns the first child node of the given 'root' node having the given 'name'.
	 * @param root      the root node whose children are used for this search
	 * @param name      the name of the node to look for
	 * @return the found node or null
	 */
	private Node findChild( Node root, String name )
	{
		return findChildWithId( root, name, null );
	}
	
	
	/**
	 * Returns the first child node of the given 'root' node having the given 'name' and 'id'
	 * If id==null any node with the given name is returned.
	 * @param root      the root node whose children are used for this search
	 * @param name      the name of the node to look for
	 * @param id        the ID attribute of the searched node
	 * @return the found node or null
	 */
	private Node findChildWithId( Node root, String name, String id )
	{
		if (root==null || name==null)
			return null;
		
		NodeList children = root.getChildNodes();
		
		Node child = null;
		
		for (int i=0; i<children.getLength(); i++)
		{
			child = children.item( i );

	        // Only elements are compared; text and whitespace nodes between them are skipped.
	        if (child instanceof Element)
	        {
	            if (name.equals( child.getNodeName() ))
	            {
	                if (id==null)
	                {
		                return child;
	                }
	                else if (id.equals( ((Element)child).getAttribute( "ID" ) ))
	                {
	                    return child;
	                }
	            }
			}
	    }
		
		return null;
	}
	

	/** 
	 * Returns the first child element for this root node having given name 'name' and as ID-attribute 'id',
	 * @param root  the root node whose children are used for this search (can be empty)
	 * @param name  the name of the searched element (must not be null)
	 * @param id    the specified 'ID'-attribute of the searched element (can be null)
	 */
	private Element findElement( Node root, String name, String id )
	{
		// Safe cast, because findChildWithId only ever returns Element instances or null.
		return (Element)findChildWithId( root, name, id );
	}
	
	
	/**
	 * Performs a validation against the XML schema. 
	 * @param doc   the document to be validated
	 * @return true: document seems to be good
	 */
	private boolean isValidDocument( Document doc )
	{
		boolean valid = 
				(null!=doc);

		if (valid)
		{
			try
			{
				// A ValidationException counts as invalid, the same as a false result.
				valid = new DocumentProcessor().validate( doc, AppContext.getInstance().getSchema() );
			}
			catch( ValidationException ex )
			{
				valid = false;
			}
		}

		return valid;
	}


	/**
	 * Returns the year. 
	 * @return Returns the year.
	 */
	public String getYear()
	{
		return year;
	}
	
	/**
	 * Returns the regNr. 
	 * @return Returns the regNr.
	 */
	public String getRegNr()
	{
		return regNr;
	}
	

	/**
	 * Returns the lastName. 
	 * @return Returns the lastName.
	 */
	public String getLastName()
	{
		return lastName;
	}

	/**
	 * Returns the firstName. 
	 * @return Returns the firstName.
	 */
	public String getFirstName()
	{
		return firstName;
	}

	/**
	 * Returns the postalCode. 
	 * @return Returns the postalCode.
	 */
	public String getPostalCode()
	{
		return postalCode;
	}

	/**
	 * Returns the city. 
	 * @return Returns the city.
	 */
	public String getCity()
	{
		return city;
	}

	/**
	 * Returns the birthDate. 
	 * @return Returns the birthDate.
	 */
	public String getBirthDate()
	{
		return birthDate;
	}


	/**
	 * Returns the contractAddress. 
	 * @return Returns the contractAddress.
	 */
	public String getContractAddress()
	{
		return contractAddress;
	}


	/**
	 * Returns the sterkClosed. 
	 * @return Returns the sterkClosed.
	 */
	public boolean isSterkClosed()
	{
		return sterkClosed;
	}

	/**
	 * Returns the sterkNotFinished. 
	 * @return Returns the sterkNotFinished.
	 */
	public boolean isSterkNotFinished()
	{
		return sterkNotFinished;
	}


	/**
	 * Returns the sterkDate. 
	 * @return Returns the sterkDate.
	 */
	public String getSterkDate()
	{
		return sterkDate;
	}


	/**
	 * Returns the address1. 
	 * @return Returns the address1.
	 */
	public String getAddress1()
	{
		return address1;
	}


	/**
	 * Returns the address2. 
	 * @return Returns the address2.
	 */
	public String getAddress2()
	{
		return address2;
	}


	/**
	 * Returns the address3. 
	 * @return Returns the address3.
	 */
	public String getAddress3()
	{
		return address3;
	}


	/**
	 * Returns the address4. 
	 * @return Returns the address4.
	 */
	public String getAddress4()
	{
		return address4;
	}


	/**
	 * Returns the address5. 
	 * @return Returns the address5.
	 */
	public String getAddress5()
	{
		return address5;
	}


	/**
	 * Returns the extra. 
	 * @return Returns the extra.
	 */
	public String getExtra()
	{
		return extra;
	}


	/**
	 * Returns the valid. 
	 * @return Returns the valid.
	 */
	public boolean isValid()
	{
		return valid;
	}


	/**
	 * Sets the valid. 
	 * @param valid the valid to set.
	 */
	public void setValid(boolean valid)
	{
		this.valid = valid;
	}


	/**
	 * Returns the file. 
	 * @return Returns the file.
	 */
	public File getFile()
	{
		return file;
	}


	/**
	 * Sets the file. 
	 * @param file the file to set.
	 */
	public void setFile(File file)
	{
		this.file = file;
	}


	/**
	 * Returns the regNumber. 
	 * @return Returns the regNumber.
	 */
	public String getRegNumber()
	{
		// Same value as getRegNr.
		return regNr;
	}
	
}
