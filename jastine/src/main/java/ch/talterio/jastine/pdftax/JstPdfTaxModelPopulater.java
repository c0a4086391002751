/*
 * Turns an XML byte array into values in the tax model by walking its elements depth-first and
 * matching each element's slash path against a barcode definition. Paths the definition lists as
 * unprocessable, and nodes carrying a function id, are collected in a table keyed by path. Paths
 * with no definition are skipped together with their subtree. A stack of open tables, shared
 * across the recursive calls, holds each table's current row, and that row number is inserted into
 * the ids of cells met inside the table. populateTaxModel resets both collections, so it must run
 * before getUnprocessableItems is read.
 */
package ch.talterio.jastine.pdftax;

import ch.talterio.jastine.TaxManager;
import ch.talterio.jastine.model.ComponentBuilder;
import ch.talterio.jastine.model.DataElement;
import ch.talterio.jastine.model.DecimalField;
import ch.talterio.jastine.model.ModelNode;
import ch.talterio.jastine.model.PathBuilder;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.StringTokenizer;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class JstPdfTaxModelPopulater {
	static final Logger logger = Logger.getLogger("jastine.JstPdfTaxModelPopulater");
	private static final String SECURITIES_TABLE = "WV0_TblWertschriften";
	private static final String SECURITIES_CONTROL_TABLE = "WC0_TblWertschriften";
	private static final String SECURITIES_BASE_TABLE = "WV0_TblWertschriftenBase";

	/**
	 * Keys are element paths; values are either an ArrayList of text contents for unprocessable
	 * nodes or a single String for nodes with a function id.
	 */
	private Hashtable unprocessableItems;
	private JstAbxBarcodeDefinition definition;
	/**
	 * Entries in nesting order, so the last entry is the innermost open table.
	 */
	private ArrayList tableStack;

	/**
	 * Signals a path or tax element id with no definition; traverseNodes catches it and skips that
	 * node's subtree.
	 */
	public static class JstNoDefinitionForNodeException extends Exception {
		public JstNoDefinitionForNodeException() {
			super();
		}

		public JstNoDefinitionForNodeException(String s, Throwable cause) {
			super(s, cause);
		}

		public JstNoDefinitionForNodeException(String s) {
			super(s);
		}

		public JstNoDefinitionForNodeException(Throwable cause) {
			super(cause);
		}
	}

	public static class JstPdfTaxTableStackEntry {

		JstPdfTaxTableStackEntry(JstAbxBarcodeNode definitionNode, ComponentBuilder table) {
			this.definitionNode = definitionNode;
			this.table = table;
		}

		private JstAbxBarcodeNode definitionNode;

		/**
		 * Compares definition nodes only, so indexOf finds an existing entry for the same
		 * definition node whatever table it holds.
		 */
		@Override
		public boolean equals(Object obj) {
			if (obj != null) {
				return ((JstPdfTaxTableStackEntry) obj).getDefinitionNode().equals(getDefinitionNode());
			}
			return false;
		}

		public JstAbxBarcodeNode getDefinitionNode() {
			return definitionNode;
		}

		public void setDefinitionNode(JstAbxBarcodeNode newDefinitionNode) {
			definitionNode = newDefinitionNode;
		}

		private ComponentBuilder table;

		public ComponentBuilder getTable() {
			return table;
		}

		public void setTable(ComponentBuilder newTable) {
			table = newTable;
		}

		/**
		 * Zero-based row taken from the node's row id attribute.
		 */
		private int currentRow = 0;

		public int getCurrentRow() {
			return currentRow;
		}

		public void setCurrentRow(int newCurrentRow) {
			currentRow = newCurrentRow;
		}
	}

	public void populateTaxModel(byte[] records, JstAbxBarcodeDefinition definition) throws Exception {
		this.definition = definition;
		unprocessableItems = new Hashtable();
		tableStack = new ArrayList();

		// Verarbeite XML
		DocumentBuilderFactory domFactory = DocumentBuilderFactory.newInstance();
		domFactory.setValidating(false);
		domFactory.setNamespaceAware(true);
		// Keine externen Entitaeten und DTDs laden
		domFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		domFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		domFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);

		DocumentBuilder builder = domFactory.newDocumentBuilder();
		Document root = builder.parse(new ByteArrayInputStream(records));
		// Paths are built from node names from the document element down, e.g. "/A/B". Comments,
		// doctype and processing instructions before the document element are not part of the
		// path.
		traverseNodes(root.getDocumentElement(), "/" + root.getDocumentElement().getNodeName());
	}

	/**
	 * Only element children are visited; text nodes are ignored. Children's paths extend the
	 * resolved path, which may carry a row id: "/A/B" with ID="2" becomes "/A/B2", so its child C
	 * is looked up as "/A/B2/C".
	 */
	private void traverseNodes(Node curNode, String curPath) throws Exception {
		String resolvedPath;
		try {
			resolvedPath = resolveNodePath(curNode, curPath);
		} catch (JstNoDefinitionForNodeException ex) {
			// The row id exception thrown in resolveNodePath also ends up here, so that subtree is
			// skipped too; other exceptions propagate.
			return;
		}

		NodeList nodes = curNode.getChildNodes();
		for (int i = 0; i < nodes.getLength(); i++) {
			if (nodes.item(i).getNodeType() == Node.ELEMENT_NODE) {
				traverseNodes(nodes.item(i), resolvedPath + '/' + nodes.item(i).getNodeName());
			}
		}
	}

	/**
	 * Records or applies the node and returns the path its children should extend. Only
	 * JstNoDefinitionForNodeException is meant to be swallowed by the caller.
	 */
	private String resolveNodePath(Node node, String path) throws Exception {
		JstAbxBarcodeNode definitionNode = definition.getBarcodeNode(path);
		if (definitionNode == null) {
			// Nicht im Barcodemodell verzeichnet
			if (definition.getUnprocessableNode(path) == null) {
				throw new JstNoDefinitionForNodeException(path + " is not defined in AbxBarcodeDefinition.");
			}

			// Nicht verarbeitbaren Wert der Liste der nicht direkt verarbeitbaren Elemente hinzufügen.
			ArrayList unprocessableValues = (ArrayList) unprocessableItems.get(path);
			// The first occurrence of a path creates the list; repeated paths append, so two
			// elements at the same path give a two-item list.
			if (unprocessableValues == null) {
				unprocessableValues = new ArrayList();
			}
			unprocessableValues.add(node.getTextContent());
			unprocessableItems.put(path, unprocessableValues);

			return path;
		} else {
			// At most one entry, the top one, is popped per node, when the new node is at the same
			// level as that table or higher.
			if (!tableStack.isEmpty()) {
				// Wenn das aktuelle Element das gleiche Level wie oder ein höheres Level als das letzte Element
				// im Stack hat, dann wird dieses aus dem Stack entfernt.
				JstPdfTaxTableStackEntry oldTableStackEntry =
					(JstPdfTaxTableStackEntry) tableStack.get(tableStack.size() - 1);
				if (definitionNode.isSameLevelOrHigher(oldTableStackEntry.getDefinitionNode())) {
					tableStack.remove(oldTableStackEntry);
				}
			}

			// A later node at the same path overwrites the earlier text.
			if (definitionNode.getFunctionId() != null) {
				// Wert unter dem Pfad bei den nicht direkt verarbeitbaren Elementen ablegen.
				unprocessableItems.put(path, node.getTextContent());
			}

			if (definitionNode.getTaxElementId() != null) {
				processTaxElement(node, definitionNode);
			}

			// A row id is appended only when the definition names a row attribute value and the
			// node has attributes. The attribute name defaults to "ID".
			if ((definitionNode.getRowNrAttrValue() != null) && node.hasAttributes()) {
				Node idAttribNode =
					node.getAttributes().getNamedItem(
						definitionNode.getRowNrAttrName() != null ? definitionNode.getRowNrAttrName() : "ID");
				if (idAttribNode == null) {
					throw new JstNoDefinitionForNodeException(path + " with Row-ID is not defined in AbxBarcodeDefinition.");
				} else {
					path += idAttribNode.getNodeValue();
				}
			}
		}
		return path;
	}

	/**
	 * Tries the tax element id directly first. If that fails, it inserts the current row of each
	 * open table into the id and looks it up again. As a last resort it walks the id's tokens,
	 * using row 0 of every table it meets.
	 */
	private void processTaxElement(Node node, JstAbxBarcodeNode definitionNode) throws Exception {
		DataElement dataElement = null;
		ModelNode taxElement = TaxManager.getInstance().getTaxModel().findElement(definitionNode.getTaxElementId());
		if (taxElement == null) {
			String taxElementId = definitionNode.getTaxElementId();

			for (Iterator en = tableStack.iterator(); en.hasNext();) {
				JstPdfTaxTableStackEntry tableStackEntry = (JstPdfTaxTableStackEntry) en.next();
				String tableName = tableStackEntry.getTable().getName();
				int startPos = -1;
				int currentRow = tableStackEntry.getCurrentRow();
				String parentTable = null;

				// If a securities table's name is missing from the id, the search retries with the
				// base table name. parentTable keeps the original name for the rebuilt id. The
				// loop runs at most twice, because the base name matches neither test.
				for (;;) {
					startPos = taxElementId.indexOf('|' + tableName + '|');

					if ((startPos < 0)
						&& (SECURITIES_TABLE.equals(tableName) || SECURITIES_CONTROL_TABLE.equals(tableName))) {
						// Hierarchie nach oben verfolgen
						parentTable = tableName;
						tableName = SECURITIES_BASE_TABLE;
					} else {
						break;
					}
				}

				if (startPos > -1) {
					// Example: for id "|F|T|X|Y", table "T" and current row 2, startPos is 2,
					// subStr is "X|Y" and realEndPos is 6. Segment "X" is dropped, PathBuilder
					// builds the replacement from "|F|T|#" and "3", and "|Y" is appended. If no
					// bar follows the table segment, the id stays unchanged.
					String subStr = taxElementId.substring(startPos + ('|' + tableName + '|').length());
					int endPos = subStr.indexOf('|');
					if (endPos > -1) {
						int realEndPos = endPos + (startPos + ('|' + tableName + '|').length()); // Entspricht
																									// taxElementId.indexOf('|',
																									// startPos+('|'+tableName+'|').length());
						tableName = parentTable != null ? parentTable : tableName;
						PathBuilder pathBuilder = new PathBuilder(taxElementId.substring(0, startPos) + '|'
							+ tableName
							+ "|#");
						taxElementId =
							pathBuilder.append(new Integer(currentRow + 1).toString()).build()
								+ taxElementId.substring(realEndPos);
					}
				}
			}

			// Fallback walk: for id "|T|#1|X", where T is a table, T gets at least one row and the
			// walk steps into row 0. The row token "#1" is skipped and X is then looked up in that
			// row.
			taxElement = TaxManager.getInstance().getTaxModel().findElement(taxElementId);
			if (taxElement == null) {
				StringTokenizer st = new StringTokenizer(taxElementId, "|");
				taxElement = TaxManager.getInstance().getTaxModel();
				while (st.hasMoreElements() && (taxElement != null)) {
					taxElement = taxElement.getChild(st.nextToken());
					if (taxElement instanceof ComponentBuilder) {
						if (((ComponentBuilder) taxElement).getRowCount() == 0) {
							((ComponentBuilder) taxElement).setRowCount(1);
						}
						taxElement = ((ComponentBuilder) taxElement).getRowAt(0);
						st.nextToken();
					}
				}
			}
			// Nicht im Steuerprogramm verzeichnet
			if (taxElement == null) {
				throw new JstNoDefinitionForNodeException(taxElementId + " is not defined in AbxBarcodeDefinition.");
			}
		}

		// The entry is pushed only once per definition node. Reusing an existing entry keeps its
		// current row for later cells.
		if (taxElement instanceof ComponentBuilder) {
			ComponentBuilder table = (ComponentBuilder) taxElement;
			JstPdfTaxTableStackEntry tableStackEntry = new JstPdfTaxTableStackEntry(definitionNode, table);
			int tableStackIndex = tableStack.indexOf(tableStackEntry);
			if (tableStackIndex == -1) {
				tableStack.add(tableStackEntry);
			} else {
				tableStackEntry = (JstPdfTaxTableStackEntry) tableStack.get(tableStackIndex);
			}
			if (node.hasAttributes()) {
				Node idAttribNode =
					node.getAttributes().getNamedItem(
						definitionNode.getRowNrAttrName() != null ? definitionNode.getRowNrAttrName() : "ID");
				if (idAttribNode == null) {
					throw new JstNoDefinitionForNodeException(definitionNode.getNodePath()
						+ " with Row-ID is not defined in AbxBarcodeDefinition.");
				} else {
					// A non-numeric ID throws NumberFormatException out of the traversal.
					int currentRow = Integer.parseInt(idAttribNode.getNodeValue());
					// MAX_VALUE is rejected because currentRow + 1 would overflow. For ID="4" the
					// table gets 5 rows and the current row becomes 4.
					if ((currentRow < 0) || (currentRow == Integer.MAX_VALUE)) {
						throw new Exception("Invalid row number " + currentRow + " for " + definitionNode.getNodePath() + ".");
					}
					table.setRowCount(currentRow + 1);
					tableStackEntry.setCurrentRow(currentRow);
				}
			}
		} else {
			// Every non-table element reached here must be a DataElement.
			setElementValue(node, (DataElement) taxElement);
		}
	}

	/**
	 * Converts the node text to the value type the element needs. Empty date, text or decimal text
	 * becomes null, and nothing is applied or notified. Other datatypes pass the raw string
	 * through.
	 */
	private void setElementValue(Node node, DataElement dataElement) throws Exception {
		Object value = node.getTextContent();

		switch (dataElement.getDatatype()) {
			case DataElement.DATATYPE_DATE:
				value = value != null && !value.equals("") ? (String) value : null;
				if (value != null) {
					value = convertDateToInternalFormat((String) value);
				}
				break;
			case DataElement.DATATYPE_TEXT:
				value = value != null && !value.equals("") ? (String) value : null;
				break;
			case DataElement.DATATYPE_DECIMAL:
				value = value != null && !value.equals("") ? new Double((String) value) : null;
				break;
			case DataElement.DATATYPE_BOOLEAN:
				// Wahrheitswert als 1 oder 0 ablegen
				String state = ((String) value).trim();
				if (state.equalsIgnoreCase("1") || state.equalsIgnoreCase("true")) {
					value = new Double(1);
				} else {
					value = new Double(0);
				}
				break;
		}

		if (value != null) {
			dataElement.applyValue(value);

			// A decimal field receiving 0 also gets its current flag set; afterwards the form is
			// notified of the change.
			if ((dataElement instanceof DecimalField) && ((Double) value).doubleValue() == 0) {
				((DecimalField) dataElement).setCurrentFlag(true);
			}

			dataElement.getForm().notifyElement(dataElement);
		}
	}

	/**
	 * Input "dd.mm.yyyy" is first reordered to "yyyy-mm-dd". Any text with two dashes is then
	 * accepted, and its month is decremented and padded to two digits: month 01 becomes "00" and
	 * month 12 becomes "11".
	 */
	public static String convertDateToInternalFormat(String date) throws Exception {
		if (date.matches("\\d{2}[.]\\d{2}[.]\\d{4}")) {
			date = date.substring(6, 10) + '-' + date.substring(3, 5) + '-' + date.substring(0, 2);
		}

		// Zu pruefen, ob das Format yyyy-mm-dd ist.
		int idxMonth = date.indexOf("-");
		if (idxMonth < 0) {
			throw new Exception("Wrong date format.");
		}
		int idxDay = date.indexOf("-", idxMonth + 1);
		if (idxDay < 0) {
			throw new Exception("Wrong date format.");
		}
		try {
			// Monat wird intern um eins kleiner abgelegt
			int month = Integer.parseInt(date.substring(idxMonth + 1, idxDay));
			month--;
			String monthS = "00" + new Integer(month).toString();

			monthS = monthS.substring(monthS.length() - 2);
			date = date.substring(0, idxMonth) + '-' + monthS + '-' + date.substring(idxDay + 1, date.length());

		} catch (NumberFormatException e) {
			throw new Exception("Wrong date format.");
		}

		return date;
	}

	/**
	 * Null until populateTaxModel has run.
	 */
	public Hashtable getUnprocessableItems() {
		return unprocessableItems;
	}
}
