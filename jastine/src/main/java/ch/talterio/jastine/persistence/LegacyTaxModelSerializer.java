/*
 * Writes a tax model to a DOM document with an StE root and reads such a document back into a
 * model, relying on the base class header checks. Writing sets the header attributes, then
 * recurses through the model, emitting DataElement for fields and Table, Row or TaxElement for
 * containers; a container whose subtree holds no data is dropped. Reading first requires
 * matchesCurrentYear, then walks the DOM depth first: readElement maps each element to a model
 * node, its children are read under that node, and finishElement post-processes tables. Rows are
 * placed by their Sort attribute, with placeholder rows filling any gaps until
 * renumberPlaceholderRows gives them real IDs.
 */
package ch.talterio.jastine.persistence;

import ch.talterio.jastine.model.AutosaveListener;
import ch.talterio.jastine.taxmodel.CalculableField;
import ch.talterio.jastine.taxmodel.CellLayout;
import ch.talterio.jastine.taxmodel.CellStyle;
import ch.talterio.jastine.taxmodel.CellValue;
import ch.talterio.jastine.taxmodel.TaxRow;
import ch.talterio.jfw.Version;
import ch.talterio.jfw.tools.Tools;

import java.util.Iterator;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class LegacyTaxModelSerializer extends AbstractTaxModelSerializer {

	static final Logger logger = Logger.getLogger("jastine.persistence.file.JstTaxModelSerializerLegacy");

	/**
	 * The version of the taxmodel serializer. Bei Änderung der Version muss eine neue
	 * Implementation des TaxModelSerializer geschrieben werden. Die readVersion Methode
	 * liest die Version eines Dokuments.
	 */
	public static final String SCHEMA_VERSION = "1.0.0";

	@Override
	public Document serialize(AutosaveListener taxModel) throws SerializationException {
		try {
			return createDocument(taxModel);
		} catch (Exception e) {
			String msg = "TaxModel could not be serialized";
			logger.error(msg, e);
			throw new SerializationException(msg, e);
		}
	}

	@Override
	public void deserialize(Document document, AutosaveListener tm) throws SerializationException {
		// The document must match the model's canton, program type, tax year and version;
		// otherwise nothing is read and the model stays untouched.
		if (matchesCurrentYear(document, tm)) {
			try {
				// The model is cast to CellValue as the root node. If it is not one, the
				// ClassCastException is reported as a deserialization failure.
				readChildren(document, (CellValue) tm);
			} catch (Exception e) {
				String msg = "TaxModel could not be deserialized";
				logger.error(msg, e);
				throw new SerializationException(msg, e);
			}
		} else {
			String msg = "Document is not compatible with TaxModel.";
			logger.error(msg);
			throw new SerializationException(msg);
		}
	}

	/**
	 * Jede konkrete Implementation des TaxModelSerializer muss diese Methode
	 * implementieren, um die Version dieser Implementation identifizieren zu können.
	 * 
	 * @return die Version dieser Serializer-Implementation.
	 */
	@Override
	public Version getVersion() {
		return new Version(SCHEMA_VERSION);
	}

	/**
	 * Wert des "Version"-Attributs im erzeugten Dokument.
	 */
	protected String getFormatVersion() {
		// Written into the Version attribute; readVersion turns it into 1.0.0 when the document is
		// read back.
		return "1.0";
	}

	/**
	 * Erzeugt ein neues Document, fuellt Header-Attribute und ruft writeChildren() auf.
	 */
	protected Document createDocument(AutosaveListener taxModel) throws SerializationException {
		Document result = null;
		Element root = null, statement = null;
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		dbf.setValidating(true);
		dbf.setNamespaceAware(true);
		DocumentBuilder db = null;
		try {
			db = dbf.newDocumentBuilder();
		} catch (ParserConfigurationException e) {
			String msg = "Cannot create documentBuilder";
			logger.error(msg, e);
			throw new SerializationException(msg, e);
		}

		try {
			result = db.newDocument();
			root = result.createElement("StE");
			result.appendChild(root);
			root.setAttribute("Kanton", taxModel.getCanton());
			root.setAttribute("Jahr", String.valueOf(taxModel.getTaxYear()));
			root.setAttribute("Version", getFormatVersion());
			root.setAttribute("Programmtyp", String.valueOf(taxModel.getProgramType()));
			// All model data goes under StEDaten. readChildren starts at the document node, and
			// StE and StEDaten match no tag in readElement, so the model root stays the parent
			// while passing through them.
			statement = result.createElement("StEDaten"); // Steuererklärungsabbild
			root.appendChild(statement);
			writeChildren(result, taxModel, statement);
		} catch (Exception e) {
			String msg = "Cannot create document from taxModel";
			logger.error(msg, e);
			throw new SerializationException(msg, e);
		}

		return result;
	}

	/**
	 * Schreibt die Kindelemente rekursiv; liefert true, wenn Daten geschrieben wurden.
	 */
	protected boolean writeChildren(Document doc, CellValue parent, Element parentElement) {
		String elementName = null;
		Element element = null;
		Iterator children = null;
		CellValue child = null;
		CellStyle cellStyle = null;
		boolean validData = false;
		// A table counts as having data when its state differs from its initial state, even if
		// none of its rows write anything.
		if (parent instanceof CellLayout) {
			if (((CellLayout) parent).getState() != ((CellLayout) parent).getInitialState()) {
				validData = true;
			}
			children = ((CellLayout) parent).rowIterator();
		} else {
			children = parent.getChildren().values().iterator();
		}
		CellStyle currentField = null;
		CellLayout currentTable = null;
		int valueCount = 0;
		while (children.hasNext()) {
			child = (CellValue) children.next();
			if (child instanceof CellStyle) {
				cellStyle = (CellStyle) child;
				boolean writeLeaf = false;
				// A field is written when it has a value, or when its state is 11 or 31 (the
				// states readElement sets for manual entries), or when it is a calculable field
				// with a show-zero option or flag.
				if (Tools.isNotEmpty(cellStyle.getValue())) {
					writeLeaf = true;
				} else if (cellStyle.getState() == 11
						|| cellStyle.getState() == 31) {
					writeLeaf = true;
				}
				if (!writeLeaf) {
					if (child instanceof CalculableField) {
						writeLeaf = (((CalculableField) child).hasShowZeroOption() || ((CalculableField) child).isShowZero());
					}
				}
				if (writeLeaf) {
					element = doc.createElement("DataElement");
					setAttributeIfPresent(element, "ID", child.getId());
					parentElement.appendChild(element);
					// Man=1 is written only when the state has both flag 8 and flag 2 set.
					if (Tools.hasFlag(cellStyle.getState(), 8)
							&& Tools.hasFlag(cellStyle.getState(), 2)) {
						setAttributeIfPresent(element, "Man", "1");
					}
					// getValueText writes 0 for an empty calculable field that is shown as zero. A
					// remaining null value leaves the attribute out.
					setAttributeIfPresent(element, "Value", getValueText(child));
					if (child instanceof CalculableField) {
						if ((((CalculableField) child).hasShowZeroOption())) {
							setAttributeIfPresent(element, "Zahl0Anzeigen",
									((CalculableField) child).isShowZero()
											? "1"
											: "0");
						}
					}
					validData = true;
				}
			} else {
				if (child instanceof CellLayout) {
					elementName = "Table";
				} else if (child instanceof TaxRow) {
					elementName = "Row";
				} else {
					elementName = "TaxElement";
				}
				element = doc.createElement(elementName);
				setAttributeIfPresent(element, "ID", child.getId());
				if ("Row".equals(elementName)) {
					// Sort is the row index plus one, so index 0 is written as 1; addRow subtracts
					// the one again.
					setAttributeIfPresent(element, "Sort", String.valueOf(((TaxRow) child).getIndex() + 1));
				}
				if ("Table".equals(elementName)) {
					setAttributeIfPresent(element, "RowCount",
							String.valueOf(((CellLayout) child).getRowCount()));
				}
				// The container element is built before recursing but attached only if the
				// recursion reports data, so empty branches leave nothing in the document.
				if (writeChildren(doc, child, element)) {
					validData = true;
					parentElement.appendChild(element);
				}
			}
		}
		return validData;
	}

	protected void setAttributeIfPresent(Element element, String name, String value) {
		// A null value leaves the attribute absent, and getAttribute then returns an empty string
		// when the document is read.
		if (value != null) {
			element.setAttribute(name, value);
		}
	}

	protected String getValueText(CellValue taxmodelElement) {
		String text = null;
		if (taxmodelElement instanceof CalculableField) {
			CalculableField tc = ((CalculableField) taxmodelElement);
			if (tc.getValue() == null && tc.isShowZero()) {
				text = "0";
			} else {
				text = taxmodelElement.getValue();
			}
		} else {
			text = taxmodelElement.getValue();
		}
		return text;
	}

	/**
	 * Liest die Kindknoten rekursiv in das Taxmodel ein.
	 */
	protected void readChildren(Node parentNode, CellValue parentElement) {
		CellValue childElement = null;
		Node child = null;
		NodeList childNodes = parentNode.getChildNodes();
		// Each element is mapped before its children are read and finished after them, so a table
		// is renumbered only once all its rows exist.
		for (int i = 0; i < childNodes.getLength(); i++) {
			child = childNodes.item(i);
			if (child instanceof Element) {
				childElement = readElement((Element) child, parentElement);
			}
			if (child.hasChildNodes()) {
				readChildren(child, childElement);
			}
			if (child instanceof Element) {
				finishElement((Element) child, childElement);
			}
		}
	}

	/**
	 * Handler für das Einlesen der Elemente.
	 * 
	 * @return Das Taxmodel-Element, unter dem die Kindknoten gelesen werden.
	 */
	protected CellValue readElement(Element element, CellValue parentElement) {
		CellValue cv = parentElement;
		String id = null;
		if ("DataElement".equals(element.getTagName())) {
			id = element.getAttribute("ID");
			// The cast assumes the ID names a field. An ID the model does not know only logs an
			// error, and the element's attributes are ignored.
			CellStyle field = (CellStyle) parentElement.getChild(id);
			if (field != null) {
				// A manual flag is honoured only if the field allows manual input. Text fields get
				// state 31 and others get 11, the states writeChildren checks.
				if ("1".equals(element.getAttribute("Man")) && field.isManualAllowed()) {
					if (field.isText()) {
						field.setState(31);
					} else {
						field.setState(11);
					}
				}
				field.setValue(element.getAttribute("Value"));
				String zahlNullAnzeigen = element.getAttribute("Zahl0Anzeigen");
				// An absent Zahl0Anzeigen attribute leaves the field's show-zero setting
				// unchanged.
				if (Tools.isNotEmpty(zahlNullAnzeigen) && field instanceof CalculableField) {
					((CalculableField) field).setShowZero("1".equals(zahlNullAnzeigen));
				}
			} else {
				logger.error("Feld " + element.getAttribute("ID") + " in TaxModel nicht gefunden");
			}
		} else if ("Table".equals(element.getTagName())) {
			id = element.getAttribute("ID");
			cv = parentElement.getChild(id);
			((CellLayout) cv).setRowCount(Integer.parseInt(element.getAttribute("RowCount")));
		} else if ("Row".equals(element.getTagName())) {
			id = element.getAttribute("ID");
			String sort = element.getAttribute("Sort");
			cv = addRow((CellLayout) parentElement, id, sort);
		} else if ("TaxElement".equals(element.getTagName())) {
			id = element.getAttribute("ID");
			cv = parentElement.getChild(id);
		}
		// Unrecognised tags keep the parent, so their children are read into the same model node.
		return cv;
	}

	/**
	 * Nachbearbeitung der Elemente
	 */
	protected void finishElement(Element element, CellValue childElement) {
		if ("Table".equals(element.getTagName())) {
			renumberPlaceholderRows((CellLayout) childElement);
		}
	}

	/**
	 * Erstellt zuerst mit sog. Platzhalter-IDs etliche Steuertabellenzeilen,
	 * damit die TaxRows in der richtigen Reihenfolge ankommen.
	 * 
	 * @return Die neu erstellte TaxRow.
	 */
	protected TaxRow addRow(CellLayout parentElement, String id, String sort) {
		TaxRow taxRow = null;
		// Example: Sort 4 gives index 3. With one existing row, missing is 2, so placeholders -1
		// and -2 are added and the real row lands at index 3. A Sort at or below the row count
		// adds no placeholders.
		int newIndex = Integer.parseInt(sort) - 1;
		int rowCount = parentElement.getRowCount();
		int missing = newIndex - rowCount;
		if (missing > 0) {
			for (int i = 0; i < missing; i++) {
				parentElement.addRow("-" + rowCount);
				rowCount++;
			}
		}
		taxRow = parentElement.addRow(id);
		return taxRow;
	}

	/**
	 * Nach dem Erstellen der Tabelle erhalten die Zeilen mit Platzhalter-IDs
	 * neue IDs.
	 */
	protected void renumberPlaceholderRows(CellLayout parentElement) {
		for (int i = 0; i < parentElement.getRowCount(); i++) {
			TaxRow row = parentElement.getRowAt(i);
			// Placeholders are recognised by the leading minus that addRow gives their IDs.
			if (row.getId().startsWith("-")) {
				String id = parentElement.createRowId();
				// The row is unregistered under its old ID and registered under the new one so the
				// table's ID lookup stays consistent. The model's row listener is then told of the
				// change.
				parentElement.unregisterRow(row);
				row.setId(id);
				parentElement.registerRow(row);
				parentElement.getModel().getRowListener().rowChanged(row);
			}
		}
	}

}
