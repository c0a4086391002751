/*
 * Converts the tax model tree to XML and restores it from XML. writeXml builds a DOM document
 * whose StE root carries canton, year and type, and fills it with four sections: StEDaten with the
 * nested fields, tables and rows that hold values, MetaDaten with the capture kind and hidden form
 * classes, FormularInfos with the registry's form instances, and an empty ValidationInfos. It then
 * serialises the document with indentation. readXml streams the text through the inner SAX
 * handler, which moves the shared cursor field current down the model on Table, Row and TaxElement
 * start tags and back to the parent on their end tags. The DOM document and its section elements
 * stay cached between writes, and the same cursor is used as a loop variable while writing, so
 * writing and reading on one instance must not overlap.
 */
package ch.talterio.jastine.E;

import ch.talterio.jastine.WorkModel;
import ch.talterio.jfw.N.A.A;
import ch.talterio.jfw.tools.E;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.GregorianCalendar;
import java.util.Iterator;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.log4j.Logger;
import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.XMLFilterImpl;

/**
 * Steuermodell das nach XML konvertiert werden kann.
 */

public abstract class AbstractTaxModelXml extends AbstractTaxModel implements XmlSerializable
{
	/**
	 * Used by the reader to warn about DataElement IDs that match no child of the current node.
	 */
	static final Logger LOG = Logger.getLogger("jastine.model.JstAbstractTaxModelXml");

	// Member fuer Erzeugen
	private Document document;
	/**
	 * Together with document, created on the first writeXml and reused afterwards; the root
	 * attributes are set only on that first call, so later changes to canton, year, type or model
	 * version do not reach a rebuilt document.
	 */
	private Element root;
	private Element stEDaten;
	private Element metaDaten;
	private Element formularInfos;
	private Element validationInfos;

	// Einlesen
	private TaxNode current = null;
	/**
	 * Field last addressed by a DataElement start tag while reading.
	 */
	private Field currentField = null;
	/**
	 * Set by the handler when a form class or instance cannot be resolved; parsing continues, and
	 * the last recorded message is raised once the parse finishes.
	 */
	private String errorMessage = null;

	public AbstractTaxModelXml()
	{
	}

	/**
	 * Schreibt das Modell als XML.
	 */
	public void writeXml(OutputStream outStream) throws IOException
	{
		// Every failure, including the transformer's, is rethrown as an IOException carrying only
		// the original message.
		try
		{
			buildDocument();
			StreamResult result = new StreamResult(outStream);
			TransformerFactory tf = TransformerFactory.newInstance();
			Transformer t = tf.newTransformer();
			t.setOutputProperty("indent", "yes");
			DOMSource source = new DOMSource(document);
			t.transform(source, result);
		}
		catch (Exception exi)
		{
			throw new IOException("Exception: " + exi.getMessage());
		}
	}

	/**
	 * Initialisiert das Steuermodell durch einlesen von XML.
	 */
	public void readXml(InputStream inputStream) throws IOException
	{
		try
		{
			SAXParserFactory spf = SAXParserFactory.newInstance();
			// Namespace awareness makes the parser fill localName, which is what all tag
			// comparisons in the handler rely on.
			spf.setNamespaceAware(true);
			// keine externen Entities aufloesen
			spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			SAXParser parser = spf.newSAXParser();
			XMLReader xmlReader = parser.getXMLReader();

			XmlHandler handler = new XmlHandler();
			xmlReader.setContentHandler(handler);

			// Both are reset before each parse; the cursor starts at the model itself, so
			// top-level TaxElement, Table and DataElement IDs resolve against the model's own
			// children.
			errorMessage = null;
			current = AbstractTaxModelXml.this;

			xmlReader.parse(new InputSource(inputStream));

			// The IOException raised here is caught below and wrapped again, so an unknown form
			// class arrives as "Exception: FormClassID".
			if (errorMessage != null)
			{
				throw new IOException(errorMessage);
			}
		}
		catch (Exception exi)
		{
			throw new IOException("Exception: " + exi.getMessage());
		}
	}

	private void buildDocument() throws Exception
	{
		// The first call creates document and root. Later calls detach the previous StEDaten and
		// MetaDaten so a repeated write does not accumulate copies, and FormularInfos and
		// ValidationInfos are replaced further down, which keeps the four sections in the same
		// order each time.
		if (document == null)
		{
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			dbf.setValidating(true);
			dbf.setNamespaceAware(true);
			DocumentBuilder builder = dbf.newDocumentBuilder();
			document = builder.newDocument();

			// Root-Element
			root = document.createElement("StE");
			document.appendChild(root);
			root.setAttribute("Kanton", getCanton());
			root.setAttribute("Jahr", String.valueOf(getYear()));
			root.setAttribute("Typ", String.valueOf(getTypeId()));
			root.setAttribute("Version", "1.01");
			root.setAttribute("TaxModel-Version", getModelVersion());
		}
		else
		{
			root.removeChild(stEDaten);
			root.removeChild(metaDaten);
		}

		// StEDaten
		stEDaten = document.createElement("StEDaten");
		root.appendChild(stEDaten);
		// A new MetaDaten element is appended on every call; the one from an earlier call has
		// already been removed above, so repeated writes keep a single MetaDaten element.
		metaDaten = document.createElement("MetaDaten");
		root.appendChild(metaDaten);

		// Erfassungsart ...
		appendFormStructure(this, document, metaDaten);

		// ... Felder, Tabellen, Zeilen und Werte...
		appendChildren(this, stEDaten);

		// FormularInfos
		formularInfos = findChildElement(root, "FormularInfos");
		if (formularInfos != null)
		{
			root.removeChild(formularInfos);
		}
		formularInfos = document.createElement("FormularInfos");
		root.appendChild(formularInfos);
		// A null parent asks the registry for the form instances without a parent form; each
		// instance's own children are written inside its element by appendChildren.
		appendFormInstances((FormInstance) null, formularInfos);

		// ValidationsInfos
		validationInfos = findChildElement(root, "ValidationInfos");
		if (validationInfos != null)
		{
			root.removeChild(validationInfos);
		}
		validationInfos = document.createElement("ValidationInfos");
		root.appendChild(validationInfos);
	}

	/**
	 * Writes the children of owner below element and returns true only when some field in the
	 * subtree produced a DataElement; container elements are attached only in that case, so a
	 * table whose rows hold no values leaves no trace in the output.
	 */
	private boolean appendChildren(TaxNode owner, Element element)
	{
		boolean addedValues = false;
		Iterator entries = null;

		// Table children come in the order given by sortSort, the children of all other nodes in
		// the iteration order of their children map.
		if (owner instanceof Table)
		{
			entries = ((Table) owner).sortSort();
		}
		else
		{
			entries = owner.getChildren().values().iterator();
		}

		String nodeName = null;
		Element nodeElement = null;
		Element dataElement = null;

		int dataElementCount = 0;
		for (Iterator it = entries; it.hasNext();)
		{
			// This overwrites the shared cursor, the same field the reader navigates with.
			current = (TaxNode) it.next();
			if (current instanceof Field)
			{
				// A field is written when E.N accepts its value or its type is 11; a numeric field
				// whose zero display differs from its default is written as well, so that choice
				// survives a round trip even without a value.
				boolean hasValue = (E.N(current.getValue()) || ((Field) current).getFieldType() == 11);
				if (!hasValue && current instanceof NumericField)
				{
					hasValue = ((NumericField) current).isZeroShownChanged();
				}
				if (hasValue)
				{
					dataElement = document.createElement("DataElement");
					setOptionalAttribute(dataElement, "ID", current.getId());
					element.appendChild(dataElement);
					// Fields of type 11 or 31 are marked Man="1"; when read back, flag 11 is set
					// only if the field is manually editable.
					if (((Field) current).getFieldType() == 11 || ((Field) current).getFieldType() == 31)
					{
						setOptionalAttribute(dataElement, "Man", "1");
					}
					setOptionalAttribute(dataElement, "Value", current.getValue());
					// Zahl0Anzeigen appears only when the display differs from the default, and
					// the reader touches the display only when the attribute is present.
					if (current instanceof NumericField && ((NumericField) current).isZeroShownChanged())
					{
						setOptionalAttribute(dataElement, "Zahl0Anzeigen", ((NumericField) current).isZeroShown() ? "1"
								: "0");
					}
					addedValues = true;
				}
			}
			else
			{
				if (current instanceof Table)
				{
					nodeName = "Table";
				}
				else
					if (current instanceof Row)
					{
						nodeName = "Row";
					}
					else
					{
						nodeName = "TaxElement";
					}
				nodeElement = document.createElement(nodeName);
				setOptionalAttribute(nodeElement, "ID", current.getId());
				if ("Row".equals(nodeName))
					setOptionalAttribute(nodeElement, "Sort", String.valueOf(((Row) current).getSort() + 1));
				if ("Table".equals(nodeName))
					setOptionalAttribute(nodeElement, "RowCount", String.valueOf(((Table) current).getRowCount()));
				// The element is built before the recursion and is simply dropped when the subtree
				// holds no value.
				if (appendChildren(current, nodeElement))
				{
					addedValues = true;
					element.appendChild(nodeElement);
				}
			}
		}
		return addedValues;
	}

	private void appendFormInstances(FormInstance parent, Element element)
	{
		// Formular-Instanzen zum uebergeordneten Formular
		Iterator instances = WorkModel.以().仳().getFormInstances(parent);
		Element formElement = null;
		while (instances.hasNext())
		{
			FormInstance nextInstance = (FormInstance) instances.next();
			formElement = document.createElement("FormInstanz");
			setOptionalAttribute(formElement, "FormClassID", nextInstance.getFormClass().getClassId());
			setOptionalAttribute(formElement, "ID", nextInstance.getId());
			setOptionalAttribute(formElement, "Status", String.valueOf(nextInstance.getStatus()));
			// The reader restores this attribute with the String overload of A.A.
			setOptionalAttribute(formElement, "MutDatum", A.A((GregorianCalendar) nextInstance.getMutDatum()));
			// "Bearbeiten" Zusatz entfernen
			setOptionalAttribute(formElement, "Titel", nextInstance.getTitle().replaceFirst("\\{m\\}", ""));
			element.appendChild(formElement);

			appendChildren(nextInstance, formElement);
		}

	}

	/**
	 * Writes ErfassungsArt with the form structure's kind, then one FormularKlasseVerborgen for
	 * each class from getFormClasses(null, 1) whose flags contain bit 4; the reader sets flag 4
	 * again on the class with that ID.
	 */
	private void appendFormStructure(Model formModel, Document doc, Element element)
	{
		int kind = formModel.getFormStructure().getKind();
		Element nodeElement = doc.createElement("ErfassungsArt");
		setOptionalAttribute(nodeElement, "Value", Integer.toString(kind));
		element.appendChild(nodeElement);

		Iterator iter = formModel.getFormStructure().getFormClasses((FormClass) null, 1);
		Element classElement;
		while (iter.hasNext())
		{
			FormClass classModel = (FormClass) iter.next();

			// Flag 4: Formularklasse verborgen
			if (0 != (4 & classModel.getFlags()))
			{
				classElement = doc.createElement("FormularKlasseVerborgen");
				setOptionalAttribute(classElement, "ID", classModel.getClassId());
				element.appendChild(classElement);
			}
		}

	}

	/**
	 * Returns the first direct child element with the given node name, without descending further;
	 * a null name or no match gives null.
	 */
	private Element findChildElement(Node parent, String name)
	{
		NodeList nodes = parent.getChildNodes();
		if (name != null)
		{
			for (int j = 0; j < nodes.getLength(); j++)
			{
				Node node = nodes.item(j);
				if (node.getNodeType() == Node.ELEMENT_NODE && name.equals(node.getNodeName()))
					return (Element) node;
			}
		}
		return null;
	}

	/**
	 * A null value produces no attribute at all, so absent data is left out; an empty string is
	 * still written.
	 */
	private void setOptionalAttribute(Element node, String name, String value) throws DOMException
	{
		if (value != null)
		{
			node.setAttribute(name, value);
		}
	}

	/** SAX Handler fuer das Einlesen */
	class XmlHandler extends XMLFilterImpl
	{
		/**
		 * Instance enclosing the FormInstanz element being read, null at top level; the stack
		 * keeps the enclosing instances of the outer levels.
		 */
		FormInstance lastInstance = null;
		java.util.Stack instanceStack = new java.util.Stack();
		FormClassRegistry registry = WorkModel.以().仳();

		XmlHandler()
		{
		}

		public void startElement(String ns, String localName, String qName, Attributes atts) throws SAXException
		{
			if ("DataElement".equals(localName))
			{
				// The ID is looked up among the children of the cursor; an unknown ID is only
				// logged, and its value is dropped.
				currentField = (Field) current.getChild(atts.getValue("ID"));
				if (currentField != null)
				{
					if ("1".equals(atts.getValue("Man")) && currentField.isManuallyEditable())
						currentField.setFlag(11);
					currentField.setValueString(atts.getValue("Value"));
					String zeroShown = atts.getValue("Zahl0Anzeigen");
					if (zeroShown != null && currentField instanceof NumericField)
					{
						((NumericField) currentField).setZeroShown("1".equals(zeroShown));
					}
				}
				else
				{
					LOG.warn("Feld " + atts.getValue("ID") + " nicht gefunden");
				}
			}
			else
				if ("Table".equals(localName))
				{
					// A missing or non-numeric RowCount makes parseInt throw, which readXml
					// reports as an IOException.
					current = current.getChild(atts.getValue("ID"));
					((Table) current).setRowCount(Integer.parseInt(atts.getValue("RowCount")));
				}
				else
					if ("Row".equals(localName))
					{
						// Sort is preferred and is one-based; if E.N rejects it, the ID is used
						// instead, so Sort="3" selects row index 2 of the table under the cursor.
						String rowId = atts.getValue("Sort");
						if (!E.N(rowId))
						{
							rowId = atts.getValue("ID");
						}
						current = ((Table) current).getRowAt(Integer.parseInt(rowId) - 1);
					}
					else
						if ("TaxElement".equals(localName))
						{
							current = current.getChild(atts.getValue("ID"));
						}
						else
							if ("FormInstanz".equals(localName))
							{
								// The enclosing instance is pushed before any lookup, so the pop
								// in endElement stays balanced even when the class or instance is
								// unknown.
								instanceStack.push(lastInstance);
								FormClass classModel = registry.getFormClass(atts.getValue("FormClassID"));
								if (classModel != null)
								{
									// The enclosing instance is passed in as the parent; the end
									// tag restores it for the next sibling.
									lastInstance = classModel.findOrCreateInstance(lastInstance,
											atts.getValue("ID"));
									if (lastInstance != null)
									{
										lastInstance.setStatus(Integer.parseInt(atts.getValue("Status")));
										lastInstance.setMutDatum(A.A(atts.getValue("MutDatum")));
										lastInstance.setTitle(atts.getValue("Titel"));
									}
									else
									{
										errorMessage = "FormInstanz";
									}
								}
								else
								{
									errorMessage = "FormClassID";
								}
							}
							else
								if ("StE".equals(localName))
								{
									// Only canton and year are checked; a mismatch aborts with
									// WrongFile, which the caller receives as "Exception:
									// WrongFile".
									if (!getCanton().equals(atts.getValue("Kanton"))
											|| !String.valueOf(getYear()).equals(atts.getValue("Jahr")))
									{
										throw new SAXException("WrongFile");
									}
								}
								else
									if ("ErfassungsArt".equals(localName))
									{
										int value = Integer.parseInt(atts.getValue("Value"));
										registry.setErfassungsArt(value);
									}
									else
										if ("FormularKlasseVerborgen".equals(localName))
										{
											String classId = atts.getValue("ID");
											FormClass classModel = registry.getFormClass(classId);
											if (null != classModel)
											{
												classModel.addFlag(4);
											}
										}
		}

		public void endElement(String uri, String localName, String qName)
		{
			// Mirrors the start tags that moved the cursor; DataElement never moves it, so nothing
			// is undone for it.
			if ("Table".equals(localName) || "Row".equals(localName) || "TaxElement".equals(localName))
			{
				current = current.getParent();
			}
			else if ("FormInstanz".equals(localName))
			{
				lastInstance = (FormInstance) instanceStack.pop();
			}
		}
	}
}
