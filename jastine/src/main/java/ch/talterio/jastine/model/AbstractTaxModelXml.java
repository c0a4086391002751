/*
 * Converts a tax model tree to and from XML and tells registered document listeners when a
 * calculation round starts and ends. writeXml builds or rebuilds a cached DOM under a root "StE",
 * with sections for field data, meta data (capture mode and hidden form classes), nested form
 * instance infos and an empty validation section, then serializes it with indentation. readXml
 * streams the XML through a SAX filter that walks the model in step with Table, Row and TaxElement
 * tags, using the shared currentElement field as its cursor. It loads field values and recreates
 * form instances. Errors the handler records in errorMessage are thrown as an IOException only
 * after the whole parse.
 */
package ch.talterio.jastine.model;

import ch.talterio.jastine.TaxManager;
import ch.talterio.jfw.convert.date.DateConverter;
import ch.talterio.jfw.util.StringUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.util.GregorianCalendar;
import java.util.Iterator;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;
import javax.xml.transform.OutputKeys;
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
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.XMLFilterImpl;

/**
 * JstAbstractTaxModelXml provides methods to transform Data of a
 * TaxModel to and from XML-format
 */
public abstract class AbstractTaxModelXml extends TaxModel implements FormKeyHandler, ch.talterio.jastine.element.ElementContainer {
    /**
     * Used by the reader to log DataElement IDs that match no field.
     */
    static final Logger LOG = Logger.getLogger("jastine.model.JstAbstractTaxModelXml");

    /**
     * Kept across writes: buildDocument creates it once and later replaces its sections.
     */
    private Document    document;
    private Element     root, dataElement, metaElement, formInfosElement, validationElement;
    /**
     * Parse cursor: set to the model root before each read, moved down on Table, Row and
     * TaxElement starts and back to the parent on their ends.
     */
    private ModelNode    currentElement    = null;
    private DataElement currentField      = null;

    /**
     * Reset at the start of each read; the handler sets it for an unknown form class or a failed
     * instance creation instead of throwing, so parsing continues and only the last such message
     * is reported.
     */
    private String      errorMessage      = null;

    // ======================================================================== the model as 002/003 read it
    private final java.util.List documentListeners = new java.util.ArrayList();

    @Override
    public int getTaxYear() {
        return getYear();
    }

    /** The value of the field with the name, searched in the whole model; null when empty. */
    public Object getValue(String name) {
        // The model itself is never compared, only its descendants.
        ModelNode e = findByName(this, name);
        return e == null ? null : e.getObjectValue();
    }

    private static ModelNode findByName(ModelNode parent, String name) {
        // A node without a child map counts as a leaf.
        if (parent.getChildren() == null) {
            return null;
        }
        for (Iterator it = parent.getChildren().values().iterator(); it.hasNext();) {
            ModelNode child = (ModelNode) it.next();
            // Depth-first: a child whose name matches is returned before its own subtree is
            // searched, and the first match in the children map's iteration order wins.
            ModelNode found = name.equals(child.getName()) ? child : findByName(child, name);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Calculates the model anew (one calculation round). */
    public void resetCalculation() {
        // Goes through the overridden refreshChildren, so this method and recalculate both notify
        // the document listeners.
        refreshChildren();
    }

    /** One calculation round (the name of ElementContainer and of the model's calculated form). */
    @Override
    public void recalculate() {
        resetCalculation();
    }

    /** A calculation round updates the whole tree: the document listeners are told before and after. */
    @Override
    public void refreshChildren() {
        // null while the model is built (TaxModel's constructor calculates before this field is set)
        Object[] ls = documentListeners == null ? new Object[0] : documentListeners.toArray();
        // Iterates a snapshot, so listeners added or removed during the callbacks do not change
        // this round.
        for (int i = 0; i < ls.length; i++) {
            ((ch.talterio.jfw.ui.DocumentChangeListener) ls[i]).onStartUpdatingSubtree();
        }
        // Every listener gets its start call before the whole recalculation and its finish call
        // after it.
        super.refreshChildren();
        for (int i = 0; i < ls.length; i++) {
            ((ch.talterio.jfw.ui.DocumentChangeListener) ls[i]).onFinishedUpdatingSubtree();
        }
    }

    /**
     * Duplicates are kept, so a listener added twice is notified twice; remove drops one
     * occurrence.
     */
    public void addDocumentListener(ch.talterio.jfw.ui.DocumentChangeListener listener) {
        documentListeners.add(listener);
    }

    public void removeDocumentListener(ch.talterio.jfw.ui.DocumentChangeListener listener) {
        documentListeners.remove(listener);
    }

    // ========================================================================
    public void writeXml(OutputStream os) throws IOException {
        // Any failure, from building or from the transformer, is rethrown as an IOException
        // carrying only the message text.
        try {
            buildDocument();
            // Prepare for XML output
            StreamResult result = new StreamResult(os);
            TransformerFactory tFactory = TransformerFactory.newInstance();
            Transformer transformer = tFactory.newTransformer();
            transformer.setOutputProperty(OutputKeys.INDENT, "yes");
            // Write DOM document to the stream
            transformer.transform(new DOMSource(document), result);
        } catch (Exception e) {
            throw new IOException("Exception: " + e.getMessage());
        }
    }

    // ========================================================================
    public void readXml(InputStream is) throws IOException {
        try {
            // Namespace awareness fills in the localName that every comparison in SaxHandler uses.
            SAXParserFactory spf = SAXParserFactory.newInstance();
            spf.setNamespaceAware(true);
            SAXParser sp = spf.newSAXParser();
            XMLReader xr = sp.getXMLReader();
            xr.setContentHandler(new SaxHandler());
            // Externe Entitaeten nicht aufloesen
            xr.setEntityResolver(new EntityResolver() {
                // Each external entity is read as empty input instead of from its system id.
                public InputSource resolveEntity(String publicId, String systemId) {
                    return new InputSource(new StringReader(""));
                }
            });
            // XML reading
            errorMessage = null;
            // The values in the file are loaded into the existing model; this method clears
            // nothing, so fields absent from the file keep their current values.
            currentElement = this;
            xr.parse(new InputSource(is));
            // This IOException is caught by the catch below and wrapped again, so an unknown form
            // class is reported as "Exception: FormClassID".
            if (errorMessage != null) {
                throw new IOException(errorMessage);
            }
        } catch (Exception e) {
            throw new IOException("Exception: " + e.getMessage());
        }
    }

    private void buildDocument() throws Exception {
        // The root and its country, year, model index, fixed version and description attributes
        // are set only on the first call and are not updated later.
        if (document == null) {
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            dbf.setValidating(true);
            dbf.setNamespaceAware(true);
            document = dbf.newDocumentBuilder().newDocument();
            root = document.createElement("StE");
            document.appendChild(root);
            root.setAttribute("Kanton", getCountryCode());
            root.setAttribute("Jahr", String.valueOf(getYear()));
            root.setAttribute("Typ", String.valueOf(getModelIndex()));
            root.setAttribute("Version", "1.01");
            root.setAttribute("TaxModel-Version", getDescription());
        } else {
            // A rebuild drops the data and meta sections from the previous write; FormularInfos
            // and ValidationInfos are removed further down, so the four sections keep their order.
            root.removeChild(dataElement);
            if (metaElement != null) {
                root.removeChild(metaElement);
            }
        }
        // Daten
        dataElement = document.createElement("StEDaten");
        root.appendChild(dataElement);
        // Meta-Daten
        metaElement = document.createElement("MetaDaten");
        root.appendChild(metaElement);
        appendFormClassFlags(this, document, metaElement);
        // Datenelemente hinzufuegen
        appendElements(this, dataElement);
        // Formular-Infos
        formInfosElement = findChild(root, "FormularInfos");
        if (formInfosElement != null) {
            root.removeChild(formInfosElement);
        }
        formInfosElement = document.createElement("FormularInfos");
        root.appendChild(formInfosElement);
        // A null parent starts at the top-level form instances.
        appendFormInstances((FormInstance) null, formInfosElement);
        // Validierungs-Infos (leer)
        validationElement = findChild(root, "ValidationInfos");
        if (validationElement != null) {
            root.removeChild(validationElement);
        }
        validationElement = document.createElement("ValidationInfos");
        root.appendChild(validationElement);

    }

    // ========================================================================
    private boolean appendElements(ModelNode parentElement, Element domParent) {
        // True once any field in this subtree has been written; the caller uses it to leave out
        // empty containers.
        boolean result = false;
        Iterator iterator = null;
        // Tables are walked row by row rather than through the children map.
        if (parentElement instanceof ComponentBuilder) {
            iterator = ((ComponentBuilder) parentElement).rowIterator();
        } else {
            iterator = parentElement.getChildren().values().iterator();
        }
        ModelNode    ede;
        Element     newParent = null;
        String      tag       = null;
        int         rows = 0;
        while (iterator.hasNext()) {
            ede = (ModelNode) iterator.next();
            if (ede instanceof DataElement) {
                // Write fields with a value or with flags 11
                boolean writeData = StringUtils.isNotEmpty(ede.formatValue());
                // Flags 11 force a write even when the value is empty, so the reader can restore
                // the mark from the Man attribute.
                writeData = writeData || ((DataElement) ede).getFlags() == 11;
                // Also write decimal fields whose flag has been changed
                if (!writeData && ede instanceof DecimalField) {
                    writeData = ((DecimalField) ede).isFlagChanged();
                }
                if (writeData) {
                    result = true;
                    // Wert eines Feldelements nach XML schreiben
                    Element el = document.createElement("DataElement");
                    addAttribute(el, "ID", ede.getId());
                    domParent.appendChild(el);
                    // Flags 11 and 31 both write Man="1", and the reader turns Man="1" into flags
                    // 11, so a field with flags 31 comes back with flags 11.
                    if (((DataElement) ede).getFlags() == 11
                                    || ((DataElement) ede).getFlags() == 31) {
                        addAttribute(el, "Man", "1");
                    }
                    // addAttribute skips a null value; an empty formatted value is still written
                    // as Value="".
                    addAttribute(el, "Value", ede.formatValue());
                    if (ede instanceof DecimalField && ((DecimalField) ede).isFlagChanged()) {
                        // Written only when the flag was changed, as "1" for true and "0" for
                        // false.
                        String z0ADS = ((DecimalField) ede).isCurrentFlag() ? "1" : "0";
                        addAttribute(el, "Zahl0Anzeigen", z0ADS);
                    }
                }
            } else {
                // Kein Feldlement => Ein neuer Parent wird benoetigt
                if (ede instanceof ComponentBuilder) {
                    tag = "Table";
                } else if (ede instanceof Row) {
                    tag = "Row";
                } else {
                    tag = "TaxElement";
                }
                newParent = document.createElement(tag);
                addAttribute(newParent, "ID", ede.getId());
                // Bei Zeilen immer die Sort-Position angeben
                if ("Row".equals(tag)) {
                    // Sort is 1-based (sort index 0 becomes "1"), and the reader subtracts 1; rows
                    // left out as empty therefore do not shift the later rows.
                    addAttribute(newParent, "Sort", String.valueOf((((Row) ede).getSortIndex() + 1)));
                }
                // Bei Tabellen wird Anzahl der Zeilen angegeben
                if ("Table".equals(tag)) {
                    // The reader sets the table's row count from this before it resolves any Row
                    // by position.
                    rows = ((ComponentBuilder) ede).getRowCount();
                    addAttribute(newParent, "RowCount", String.valueOf(rows));
                }
                // Append the container only if it holds data
                if (appendElements(ede, newParent)) {
                    result = true;
                    domParent.appendChild(newParent);
                }
            }
        }
        return result;
    }

    // ========================================================================
    private void appendFormInstances(FormInstance parent, Element domParent) {
        // Lists the instances directly under the given parent; a null parent gives the top-level
        // ones.
        Iterator iterator = TaxManager.getInstance().getTaxModelData().getFormInstances(parent);
        FormInstance instance = null;
        Element el = null;
        while (iterator.hasNext()) {
            instance = (FormInstance) iterator.next();
            el = document.createElement("FormInstanz");
            addAttribute(el, "FormClassID", instance.getFormClass().getId());
            addAttribute(el, "ID", instance.getId());
            addAttribute(el, "Status", String.valueOf(instance.getStatus()));
            // Assumes the modification date is a GregorianCalendar.
            addAttribute(el, "MutDatum", DateConverter.format((GregorianCalendar) instance.getModificationDate()));
            // Removes the first "{m}" from the title, e.g. "Title {m}" becomes "Title ".
            addAttribute(el, "Titel", instance.getTitle().replaceFirst("\\{m\\}", ""));
            domParent.appendChild(el);

            // Child instances are nested inside their parent's element; the reader rebuilds this
            // nesting with its form stack.
            appendFormInstances(instance, el);
        }
    }

    // ========================================================================
    private void appendFormClassFlags(AutosaveListener container, Document doc, Element domParent) {
        // ErfassungsArt
        int ErfassungsArtFlags = container.getOwner().getCaptureMode();
        // The capture mode is stored as a plain integer in Value.
        Element el = doc.createElement("ErfassungsArt");
        addAttribute(el, "Value", Integer.toString(ErfassungsArtFlags));
        domParent.appendChild(el);
        // Versteckte Formulare
        Form form;
        Iterator iterator = container.getOwner().formIterator((Form) null, 1);
        while (iterator.hasNext()) {
            form = (Form) iterator.next();
            // Lists each form whose flags include the bit 4; the reader adds that bit back to each
            // listed form ID.
            if (0 != (form.getFlags() & 4)) {
                el = doc.createElement("FormularKlasseVerborgen");
                addAttribute(el, "ID", form.getId());
                domParent.appendChild(el);
            }
        }
    }

    // ========================================================================
    private Element findChild(Node parent, String name) {
        // Returns the first direct child element with the given tag; deeper descendants are not
        // searched, and a null name returns null.
        NodeList nl = parent.getChildNodes();
        Node node = null;
        Element result = null;
        if (name != null) {
            for (int i = 0; i < nl.getLength(); i++) {
                node = nl.item(i);
                if (node.getNodeType() == Node.ELEMENT_NODE && name.equals(node.getNodeName())) {
                    result = (Element) node;
                    break;
                }
            }
        }
        return result;
    }

    private void addAttribute(Element el, String name, String value) throws DOMException {
        // A null value leaves the attribute out entirely.
        if (value != null) {
            el.setAttribute(name, value);
        }
    }

    // ========================================================================
    class SaxHandler extends XMLFilterImpl {
        /**
         * The instance under which nested FormInstanz elements are created; formStack saves the
         * outer one for each nesting level.
         */
        FormInstance currentForm = null;
        java.util.Stack formStack = new java.util.Stack();
        /**
         * Taken when the handler is constructed, once per readXml call.
         */
        FormModel    registry    = TaxManager.getInstance().getTaxModelData();

        @Override
        public void startElement(String namespaceURI, String localName, String qName, Attributes atts) throws SAXException {
            if ("DataElement".equals(localName)) {
                // IDs are resolved relative to the cursor, so a field is found within the
                // enclosing table row or tax element.
                currentField = (DataElement) currentElement.findElement(atts.getValue("ID"));
                if (currentField != null) {
                    // Man="1" sets flags 11 only for fields that allow manual entry; other fields
                    // keep their flags.
                    if ("1".equals(atts.getValue("Man")) && currentField.allowsManualEntry()) {
                        currentField.setFlags(11);
                    }
                    if (atts.getValue("Value") != null) {
                        currentField.loadValue(atts.getValue("Value"));
                    }
                    String z0ADS = atts.getValue("Zahl0Anzeigen");
                    if (z0ADS != null && currentField instanceof DecimalField) {
                        ((DecimalField) currentField).setCurrentFlag("1".equals(z0ADS));
                    }
                } else {
                    // An unknown field is logged and skipped; parsing continues.
                    LOG.warn("Feld " + atts.getValue("ID") + " nicht gefunden");
                }
            } else if ("Table".equals(localName)) {
                // Setting the row count before any Row is read lets getRowAt return the rows; a
                // missing or non-numeric RowCount throws, which readXml reports as an IOException.
                currentElement = currentElement.findElement(atts.getValue("ID"));
                ((ComponentBuilder) currentElement).setRowCount(Integer.parseInt(atts.getValue("RowCount")));
            } else if ("Row".equals(localName)) {
                String sort = atts.getValue("Sort");
                // When Sort is missing or empty the ID serves as the 1-based position; e.g. Sort
                // "3" selects row index 2.
                if (!StringUtils.isNotEmpty(sort)) {
                    sort = atts.getValue("ID");
                }
                currentElement = ((ComponentBuilder) currentElement).getRowAt(Integer.parseInt(sort) - 1);
            } else if ("TaxElement".equals(localName)) {
                currentElement = currentElement.findElement(atts.getValue("ID"));
            } else if ("FormInstanz".equals(localName)) {
                // Pushed even when the form class is unknown, so the pop in endElement stays
                // balanced.
                formStack.push(currentForm);
                Form form = registry.getForm(atts.getValue("FormClassID"));
                if (form != null) {
                    currentForm = form.createInstance(currentForm, atts.getValue("ID"));
                    if (currentForm != null) {
                        currentForm.setStatus(Integer.parseInt(atts.getValue("Status")));
                        currentForm.setModificationDate(DateConverter.parse(atts.getValue("MutDatum")));
                        currentForm.setTitle(atts.getValue("Titel"));
                    } else {
                        errorMessage = "FormInstanz";
                    }
                } else {
                    errorMessage = "FormClassID";
                }
            } else if ("StE".equals(localName)) {
                // A file for another country or year is rejected, and readXml reports it as
                // "Exception: WrongFile".
                if (!getCountryCode().equals(atts.getValue("Kanton")) || !String.valueOf(getYear()).equals(atts.getValue("Jahr"))) {
                    throw new SAXException("WrongFile");
                }
            } else if ("ErfassungsArt".equals(localName)) {
                // The capture mode goes to the registry from TaxManager.
                int flags = Integer.parseInt(atts.getValue("Value"));
                registry.setCaptureMode(flags);
            } else if ("FormularKlasseVerborgen".equals(localName)) {
                String formClassId = atts.getValue("ID");
                Form   form        = registry.getForm(formClassId);
                if (null != form) {
                	form.addFlag(4);
                }
            }
        }

        @Override
        public void endElement(String namespaceURI, String localName, String qName) {
            // Only these three container tags move the cursor, undoing the step taken in
            // startElement; DataElement leaves it in place.
            if ("Table".equals(localName) || "Row".equals(localName) || "TaxElement".equals(localName)) {
                currentElement = currentElement.getParent();
            } else if ("FormInstanz".equals(localName)) {
                // Restores the instance that was current outside this FormInstanz element.
                currentForm = (FormInstance) formStack.pop();
            }
        }
    }
}
