/*
 * Builds a prior-year comparison table whose rows carry an id, a sign, a description, a code, a
 * prior value and a current value, all held as static elements of the bound data. Values come
 * either from a DOM document of the prior year, found under StEDaten and the TaxElement with ID
 * StaticElements, or from the live model elements when no document is bound. bind must run first,
 * because it sets the document, the data, the change flag and the id counter that the other
 * methods use, and finish runs afterwards. Entry values pass through readValue or the table
 * walkers into upsertRow, which either appends a row or updates the row whose id cell matches.
 */
package ch.talterio.jastine.pub.vorjahresvergleich;

import ch.talterio.jastine.model.AutosaveListener;
import ch.talterio.jastine.model.DataElement;
import ch.talterio.jastine.model.DecimalField;
import ch.talterio.jastine.model.ModelElement;
import ch.talterio.jastine.model.Row;
import ch.talterio.jastine.model.ComponentBuilder;
import ch.talterio.jastine.model.ValueList;
import ch.talterio.jfw.Localization;
import ch.talterio.jfw.valuelist.VVi;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.TreeMap;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class PriorYearComparison {

    static final Logger LOG = Logger.getLogger("JstVorjahresvergleich");

    public static final String PLUS_SIGN = "+";

    public static final String MINUS_SIGN = "-";

    public static final String ASTERISK_SIGN = "*";

    public static final String EQUALS_SIGN = "=";

    public static final String EMPTY = "";

    public static final String MDT_TAG = "MDT_BPerueb";

    /**
     * Cell names of a comparison row; COL_ID is the cell that upsertRow and findRowById match rows
     * on.
     */
    public static final String COL_DESCRIPTION = "VJ_ColCBeschreibung";

    public static final String COL_CODE = "VJ_ColCCode";

    public static final String COL_ID = "VJ_ColCID";

    public static final String COL_SIGN = "VJ_ColCZeichen";

    public static final String COL_DEVIATION = "VJ_ColNAbeichung";

    public static final String COL_CURRENT_VALUE = "VJ_ColNAktuellerWert";

    public static final String COL_PRIOR_VALUE = "VJ_ColNVorjahreswert";

    /**
     * When this is null, readValue reads the model instead of XML, and addEntry fills the current
     * value instead of the prior value.
     */
    private Document document = null;

    private AutosaveListener data = null;

    private boolean hadChanges = false;

    // running number for the ids of added rows
    private int idCounter = 0;

    /**
     * Binds this comparison to new data and remembers whether the data had
     * changes at that time.
     */
    public void bind(Document doc, AutosaveListener data) {
        this.document = doc;
        this.data = data;
        this.hadChanges = data.hasChanged();
        // Resetting the counter makes each binding hand out ids 1, 2, 3 in call order. A document
        // pass followed by a model pass therefore pairs up entries that are added in the same
        // order.
        this.idCounter = 0;
    }

    /**
     * Clears the changed state of the data again if it had no changes when it
     * was bound.
     */
    public void finish(AutosaveListener data) {
        // The flag is cleared only when the data was unchanged at bind time, so filling the
        // comparison alone leaves the data unchanged, while earlier edits keep their flag.
        if (!hadChanges) {
            data.clearChanged();
        }
    }

    private ModelElement getStaticElement(String id) {
        // Needs a bound data object; ids are looked up as direct children of its StaticElements
        // element.
        return data.getElement("StaticElements").findChild(id);
    }

    /**
     * With a document, it reads the Value of the DataElement xmlId and returns null if that value
     * is missing, empty, unparsable, or "0" without Zahl0Anzeigen="1". Without a document, it
     * casts the object value of the model element guiId.
     */
    private Double readValue(String xmlId, String guiId) {
        if (document != null) {
            if (xmlId == null) {
                return null;
            }

            final Node stEDaten = findChild(document.getDocumentElement(), "StEDaten");
            final String prop = getDataElementValue(findChildWithId(stEDaten, "TaxElement", "StaticElements"), xmlId);
            return parseDoubleOrNull(prop);
        } else {
            if (guiId == null) {
                return null;
            }
            return (Double)getStaticElement(guiId).getObjectValue();
        }
    }

    private Node findChild(Node node, String nodeName) {
        return findChildWithId(node, nodeName, null);
    }

    /**
     * Only direct element children are searched, and the first one whose name matches (and whose
     * ID attribute matches, when an id is given) is returned. It returns null for a null node or
     * name, or when nothing matches.
     */
    private Node findChildWithId(Node node, String nodeName, String id) {
        if (node == null || nodeName == null) {
            return null;
        } else {
            final NodeList children = node.getChildNodes();
            Node result = null;

            for (int i = 0; i < children.getLength(); ++i) {
                final Node child = children.item(i);

                if ((child instanceof Element) && nodeName.equals(child.getNodeName())) {
                    if (id == null) {
                        return child;
                    } else if (id.equals(((Element)child).getAttribute("ID"))) {
                        return child;
                    }
                }
            }

            return result;
        }
    }

    private String getDataElementValue(Node node, String id) {
        return getElementValue(node, "DataElement", id);
    }

    /**
     * A DOM getAttribute gives an empty string for a missing attribute, so the length check also
     * covers an absent Value. For example, Value="0" without Zahl0Anzeigen gives null, while
     * Value="0" with Zahl0Anzeigen="1" gives "0".
     */
    private String getElementValue(Node node, String nodeName, String id) {
        final Node childNode = findChildWithId(node, nodeName, id);
        String value = null;

        if (childNode instanceof Element) {
            value = ((Element)childNode).getAttribute("Value");

            if (value == null || value.length() == 0) {
                return null;
            }

            if ("0".equals(value)) {
                String zahl0Anzeigen = ((Element)childNode).getAttribute("Zahl0Anzeigen");

                if (zahl0Anzeigen == null || !"1".equals(zahl0Anzeigen)) {
                    return null;
                }
            }
        }
        // Still null when no matching element child exists.
        return value;
    }

    /**
     * Any non-null value, including 0.0 from the model, gives yes; only null gives no.
     */
    private String formatYesNo(Double prop) {
        if (prop != null) {
            return Localization.getInstance().getText("pub.vorjahresvergleich.ja");
        } else {
            return Localization.getInstance().getText("pub.vorjahresvergleich.nein");
        }
    }

    /**
     * Always reads the model element, even when a document is bound.
     */
    public boolean isNonZero(String id) {
        return getStaticElement(id).getDoubleValue() != 0d;
    }

    /**
     * Each call consumes one id. For a new row only the prior value is written, so a model-side
     * current value lands only when a row with that id already exists, as in a second binding that
     * repeats the same calls.
     */
    public void addEntry(String panelTableId, String sentry, String desc, String object, String xmlId, String guiId) {
        idCounter++;

        Double value = readValue(xmlId, guiId);
        Double oldValue = null;
        Double currentValue = null;
        if (document != null) {
            oldValue = value;
        } else {
            currentValue = value;
        }

        upsertRow(false, panelTableId, String.valueOf(idCounter), sentry, desc, object, oldValue, currentValue);
    }

    /**
     * A row that already exists keeps its sign, description, code and prior value, and only its
     * current value is replaced. A new row is appended with every cell filled, including the
     * current value only when withCurrentValue is true.
     */
    private void upsertRow(boolean withCurrentValue, String panelTableId, String id, String sentry, String desc,
        String object, Object oldValue, Object currentValue) {
        final ComponentBuilder table = (ComponentBuilder)getStaticElement(panelTableId);
        final Row row = findRowById(table, id);

        if (row != null) {
            ((DecimalField)row.getCell(COL_CURRENT_VALUE)).applyValue(currentValue);
        } else {
            // Inserting at the row count appends, so the new row is the last one.
            table.insertRow(table.getRowCount());
            Row newRow = table.getRowAt(table.getRowCount() - 1);
            newRow.setCellValue(COL_ID, id);
            newRow.setCellValue(COL_SIGN, sentry);
            newRow.setCellValue(COL_DESCRIPTION, desc);
            newRow.setCellValue(COL_CODE, object);

            if (withCurrentValue) {
                ((DecimalField)newRow.getCell(COL_CURRENT_VALUE)).applyValue(currentValue);
                ((DecimalField)newRow.getCell(COL_PRIOR_VALUE)).applyValue(oldValue);
            } else {
                ((DecimalField)newRow.getCell(COL_PRIOR_VALUE)).applyValue(oldValue);
            }

        }
    }

    /**
     * Linear scan that returns the first row whose id cell equals id; id must not be null.
     */
    private Row findRowById(ComponentBuilder table, String id) {
        Row row = null;
        ModelElement el = null;
        String idValue = null;

        for (int i = 0; i < table.getRowCount(); i++) {
            row = table.getRowAt(i);
            el = row.getCell(COL_ID);
            idValue = el.getStringValue();

            if (id.equals(idValue)) {
                return row;
            }
        }
        return null;
    }

    /**
     * Shows as yes or no whether the toggle value is set.
     *
     * @param xmlId The id of the element to fill when a document is given
     * @param guiId The id of the element to fill without a document
     * @param defaultValue Not used
     * @param xmlToggleId The id of the toggle value in the document
     * @param guiToggleId The id of the toggle value in the GUI
     */
    public void setYesNoField(Document document, String xmlId, String guiId, String defaultValue, String xmlToggleId, String guiToggleId) {

        // Both branches read the toggle through readValue, which uses the bound document rather
        // than this parameter. The parameter only selects whether xmlId or guiId names the element
        // that gets the yes or no text.
        Double value = null;

        if (document != null) {
            value = readValue(xmlToggleId, guiToggleId);
            DataElement element = (DataElement)getStaticElement(xmlId);
            element.applyValue(formatYesNo(value));
        } else {
            value = readValue(xmlToggleId, guiToggleId);
            DataElement element = (DataElement)getStaticElement(guiId);
            element.applyValue(formatYesNo(value));
        }
    }

    /**
     * Fills the comparison table from the given document or, without a
     * document, from the current data.
     *
     * @param code List of the codes whose labels describe the rows
     */
    public void fillTable(Document document, AutosaveListener data, String panelTableId, String lastPanelTable, String guiId,
        String sentry, String xmlId, String xmlId2, String string, String guiId2, ValueList code,
        String object, String xmlToggleId, String guiToggleId) {

        // Without a document, the argument string, not xmlId, names the model cell that holds the
        // code.
        if (document != null) {
            fillTableFromXml(document, panelTableId, lastPanelTable, sentry, xmlId, xmlId2, code, object, xmlToggleId);
        } else {
            fillTableFromModel(data, panelTableId, lastPanelTable, guiId, sentry, string, guiId2, code, object, guiToggleId);
        }
    }

    /**
     * Takes the Row children of the Table with ID panelTableId and keeps only those that have
     * values for both xmlId and xmlId2. These rows are written into lastPanelTable in Sort order,
     * using the XML ID as row id and the toggle amount as prior value.
     */
    private void fillTableFromXml(Document document, String panelTableId, String lastPanelTable, String sentry, String xmlId,
        String xmlId2, ValueList code, String object, String xmlToggleId) {

        final Node stEDaten = findChild(document.getDocumentElement(), "StEDaten");
        final Node staticElementsNode = findChildWithId(stEDaten, "TaxElement", "StaticElements");
        String sort = null;
        String id = null;

        Node node = findChildWithId(staticElementsNode, "Table", panelTableId);
        // Keys are Integer, so Sort "10" comes after "9". A row with a repeated Sort value
        // replaces the earlier one.
        TreeMap sortedRows = new TreeMap();

        if (node != null) {
            NodeList children = node.getChildNodes();
            if (children == null) {
                return;
            }

            for (int i = 0; i < children.getLength(); i++) {
                Node row = children.item(i);
                if (row.getNodeName().equals("Row")) {
                    final String classTokenVal = getElementValue(row, "DataElement", xmlId);
                    final String typeOfDegreeVal = getElementValue(row, "DataElement", xmlId2);

                    if ((classTokenVal != null) && (typeOfDegreeVal != null)) {
                        if (row.hasAttributes()) {
                            NamedNodeMap map = row.getAttributes();
                            if (map != null) {
                                sort = map.getNamedItem("Sort").getTextContent();
                                sortedRows.put(Integer.valueOf(sort), row);
                            }
                        }
                    }
                }
            }

            for (Iterator iter = sortedRows.values().iterator(); iter.hasNext();) {
                Node row = (Node)iter.next();
                NamedNodeMap map = row.getAttributes();

                if (map != null) {
                    id = map.getNamedItem("ID").getTextContent();
                }

                // The stored code is parsed as a double and mapped to its label, so a value "2"
                // picks the text of the list item with key 2.0.
                final String classTokenVal = lookupLabel(code, Double.valueOf(
                    getElementValue(row, "DataElement", xmlId)).doubleValue());

                final String typeOfDegreeVal = getElementValue(row, "DataElement", xmlId2);

                // For example, a label and a second value give "label, value".
                String classTokenAndTypeOfDegree = classTokenVal + ", " + typeOfDegreeVal;

                String amountStr = getElementValue(row, "DataElement", xmlToggleId);
                Double amount = null;
                if (amountStr != null)
                {
                    amount = Double.valueOf(amountStr);
                }

                final ComponentBuilder tableToPrint = (ComponentBuilder)getStaticElement(lastPanelTable);
                tableToPrint.trimTrailingRows();

                // A row that is already present under this id only has its current value set to
                // null; a new row gets the amount as its prior value.
                upsertRow(false, lastPanelTable, id, sentry, classTokenAndTypeOfDegree, object, amount, null);
            }
        }
    }

    /**
     * Resets the guiId table and rebuilds it from the live rows of panelTableId. Each live row is
     * matched by key against the stored copy lastPanelTable to take its prior value. Stored rows
     * that no live row matched are appended at the end with the deleted text as code and no
     * current value.
     */
    private void fillTableFromModel(AutosaveListener data, String panelTableId, String lastPanelTable, String guiId,
        String sentry, String xmlId, String guiId2, ValueList code, String object, String guiToggleId) {

        ComponentBuilder oldTable = ((ComponentBuilder)getStaticElement(guiId));
        oldTable.reset();
        final ComponentBuilder newTable = (ComponentBuilder)getStaticElement(panelTableId);
        final ComponentBuilder oldCopy = (ComponentBuilder)getStaticElement(lastPanelTable);

        ArrayList rowIds = new ArrayList();

        for (int i = 0; i < newTable.getRowCount(); i++) {

            String classTokenVal = null;
            String typeOfDegreeVal = null;
            String rowTxt = null;
            String description = null;
            Double oldCurrentValue = null;
            Double newCurrentValue = null;

            Row row = newTable.getRowAt(i);
            boolean isDeleted = row.isDeleted();

            if (!isDeleted) {
                classTokenVal = row.getCellText(xmlId);
                if (classTokenVal != null) {
                    classTokenVal = lookupLabel(code, Double.valueOf(classTokenVal).doubleValue());
                }
                typeOfDegreeVal = row.getCellText(guiId2);
                newCurrentValue = (Double)row.getCell(guiToggleId).getObjectValue();
                rowTxt = null;
                description = null;

                // lookupLabel returns "" rather than null for an unknown code, so a present code
                // cell always counts as non-null here.
                if ((classTokenVal == null) && (typeOfDegreeVal == null)) {
                    description = EMPTY;
                } else if ((classTokenVal == null) && (typeOfDegreeVal != null)) {
                    description = typeOfDegreeVal;
                } else {
                    description = classTokenVal;
                }

                // Both parts present give "A, B", only one part gives that part, and neither gives
                // EMPTY.
                if ((classTokenVal != null) && (typeOfDegreeVal != null)) {
                    description = classTokenVal + ", " + typeOfDegreeVal;
                }

                // Uses the raw 1-based index, so deleted rows still count, and the third row is
                // always numbered 3.
                rowTxt = object + " " + (i + 1);

                // search for the object and link with old stored value if found
                Row oldRow = findRowByKey(oldCopy, row.getKey());

                if (oldRow != null) {
                    oldCurrentValue = (Double)oldRow.getCell(COL_PRIOR_VALUE).getObjectValue();
                    // Recording the stored id keeps the matched stored row out of the deleted-row
                    // pass below.
                    rowIds.add(oldRow.getCellText(COL_ID));
                }

                // New rows get fresh running ids that skip the ids of stored rows, because the ids
                // of stored rows that were not matched are reused below.
                do {
                    // The counter skips every id used in the stored copy. With stored ids "1" and
                    // "2" and the counter at 0, the loop tries 1 and 2, both taken, and stops at
                    // 3.
                    idCounter++;
                } while (findRowById(oldCopy, Integer.toString(idCounter)) != null);
                upsertRow(true, guiId, Integer.toString(idCounter), sentry, description, rowTxt, oldCurrentValue,
                    newCurrentValue);
            }
        }

        // find the rows, that have disappeared and append them to the table
        Row row = null;
        // Stored ids are reused here, and the loop above never hands them out, so appended deleted
        // rows cannot share an id with fresh rows.
        for (int i = 0; i < oldCopy.getRowCount(); i++) {
            row = oldCopy.getRowAt(i);
            String id = row.getCellText(COL_ID);

            if (!rowIds.contains(id)) {
                upsertRow(true, guiId, id, sentry, row.getCellText(COL_DESCRIPTION), Localization.getInstance().getText(
                    "pub.vorjahresvergleich.liegenschaftGeloescht"), row.getCell(COL_PRIOR_VALUE).getObjectValue(), null);
            }
        }
    }

    /**
     * Returns the first row whose key equals type; every row key must be non-null.
     */
    private Row findRowByKey(ComponentBuilder table, String type) {
        Row row = null;
        String key = null;

        for (int i = 0; i < table.getRowCount(); i++) {
            row = table.getRowAt(i);
            key = row.getKey();

            if (key.equals(type)) {
                return row;
            }
        }
        return null;
    }

    /**
     * The keys are compared as exact doubles, and the loop does not stop at a match, so the last
     * matching item wins. It returns "" when nothing matches.
     */
    private String lookupLabel(ValueList list, double token) {
        String label = "";

        VVi item = null;

        for (final Iterator iter = list.iterator(); iter.hasNext();) {
            item = (VVi)iter.next();

            if (item.getKey() == token) {
                label = item.getText();
            }
        }

        return label;
    }

    /**
     * Null input and text that Double.valueOf rejects both give null.
     */
    private Double parseDoubleOrNull(String str) {
        if (str == null) {
            return null;
        }

        try {
            return Double.valueOf(str);
        } catch (NumberFormatException nfe) {
            return null;
        }
    }
}
