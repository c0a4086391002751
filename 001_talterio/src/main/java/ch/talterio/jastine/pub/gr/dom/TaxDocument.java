/*
 * Wraps one tax file: the constructor parses the holder into a DOM Document once and closes the
 * holder, and every later call reads that tree. Values come from DataElement children of the
 * StaticElements TaxElement under StEDaten, looked up through XmlHelper. The MDT_NArt count
 * chooses both the name order and the code in the display label. isValid checks the tree against
 * the application schema, and table iterators wrap Table elements found by ID.
 */
package ch.talterio.jastine.pub.gr.dom;

import ch.talterio.jastine.AppContext;
import ch.talterio.jastine.document.DocumentProcessor;
import ch.talterio.jastine.document.ValidationException;
import ch.talterio.jastine.persistence.file.AttachmentHolder;
import ch.talterio.jastine.persistence.file.DocumentParser;
import ch.talterio.jfw.util.PathUtil;

import java.util.Iterator;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
 * This class models a <i>StE Document</i>.
 */
public class TaxDocument {

	private static final Logger LOG = Logger.getLogger("jastine.pub.gr.perueb.SteDocument");

	private Document document;
	private AttachmentHolder source;
	
	public TaxDocument(AttachmentHolder file) throws DocumentReadException {
		// source must be set before parsing, because a parse failure builds its message from
		// getSourcePath, which reads this field.
		this.source = file;  
		this.document = parse(file);
	}
	
	/**
	 * Any parser exception is wrapped in DocumentReadException naming the source path; the finally
	 * block closes the holder on success and on failure alike.
	 */
	private Document parse(AttachmentHolder file) throws DocumentReadException {
		Document retVal = null;

		try {
			retVal = new DocumentParser().parse(file);	
		} catch (Exception xE) {
			throw new DocumentReadException(getSourcePath(), xE);
		}
		finally {
			file.close();
		}

		return (retVal);
	}
	
	/**
	 * A document that failed to load counts as invalid, and a ValidationException maps to false
	 * instead of propagating.
	 */
	public boolean isValid() {
		boolean valid = (document != null);
		if (valid) {
			try {
				valid = new DocumentProcessor().validate(document, AppContext.getInstance().getSchema());
			}
			catch (ValidationException vE) {
				valid = false;
			}
		}
		return (valid);
	}
	
	private int getArticleCount() {
		int articleCount = 0;
		try {
			// A missing element gives null and a missing attribute an empty string;
			// Integer.parseInt rejects both, like non-numeric text, so each yields count 0.
			articleCount = Integer.parseInt(XmlHelper.getValue(getDataNode(), "DataElement", "MDT_NArt"));
		} catch (NumberFormatException nfE) {
			LOG.debug("Perueb: StaticElements.MDT_NART nicht in vorjaehriger Steuerdatei vorhanden", nfE);
		}
		return articleCount;
	}
	
	/**
	 * Returns a label that can be used to display the taxpayer's name.
	 * @return a label for displaying the taxpayer's name.
	 */
	public String getTaxpayerLabel() {
		String result = null;
		Node data = getDataNode();
		if (data != null) {
			// Count 3 puts MDT_CName first, any other count MDT_CVorname first; an absent part
			// becomes "", leaving a stray space before normalization.
			if(getArticleCount()==3){
				result =
				  ((XmlHelper.getValue(data, "DataElement", "MDT_CName") != null) ? XmlHelper.getValue(data, "DataElement", "MDT_CName") : "") + " " +
				  ((XmlHelper.getValue(data, "DataElement", "MDT_CVorname") != null) ? XmlHelper.getValue(data, "DataElement", "MDT_CVorname") : "");
			}else{
				result =
				  ((XmlHelper.getValue(data, "DataElement", "MDT_CVorname") != null) ? XmlHelper.getValue(data, "DataElement", "MDT_CVorname") : "") + " " +	  
				  ((XmlHelper.getValue(data, "DataElement", "MDT_CName") != null) ? XmlHelper.getValue(data, "DataElement", "MDT_CName") : "");
			}
			// MDT_CGemeindeFraktion and the code follow with ", " separators; e.g. count 4 ends
			// the label in ", 1b", an unmapped count in ", ".
			result=result + ", " + ((XmlHelper.getValue(data, "DataElement", "MDT_CGemeindeFraktion") != null) ? XmlHelper.getValue(data, "DataElement", "MDT_CGemeindeFraktion") : "");
			result=result + ", " + this.getDeclarationCode(getArticleCount());
		}
		return (ch.talterio.jfw.util.StringUtils.normalize(result));
	}
	
	private String getDeclarationCode(int articleCount) {

		String retVal = "";

		// Only counts 1, 3, 4 and 5 map to a code; 0, 2 and any other count give the empty string.
		switch(articleCount){
		case 1:
			retVal = "1a";
			break;
		case 3:
			retVal = "1e";
			break;
		case 4:
			retVal = "1b";
			break;
		case 5:
			retVal = "1c";
			break;
		}

		return retVal;
	}
	
	public byte[] getSourceBytes() {
		return (source.getBytes());
	}

	public Document getDocument() {
		return (document);
	}

	public Node getDataNode() {
		// Walks root, then the first StEDaten child, then the TaxElement with ID StaticElements; a
		// missing step yields null, since XmlHelper returns null for a null parent.
		return (XmlHelper.findElement(XmlHelper.getChild(document.getDocumentElement(), "StEDaten"), "TaxElement", "StaticElements"));
	}
	
	public Iterator getTableIterator(String id) {
		return (getTableIterator(getDataNode(), id));
	}
	
	public Iterator getTableIterator(Node data, String id) {
		// table is null when no Table has this ID; TableIterator receives it as is.
		Node table = XmlHelper.findElement(data, "Table", id);
		return (new TableIterator(table));
	}
	
	public String getSourcePath() {
		return (source.getFile().getAbsolutePath());
	}
}
