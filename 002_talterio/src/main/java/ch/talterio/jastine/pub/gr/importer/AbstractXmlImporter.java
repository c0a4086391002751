/*
 * Sets text values on named fields of a ContainerElement, taking each value from the XML node
 * through XmlUtil.readValue or, when there is no node, using the given name itself as the value;
 * writeFieldOrDefault uses the field name as the XML name too.
 */
package ch.talterio.jastine.pub.gr.importer;

import ch.talterio.jastine.element.FieldElement;
import ch.talterio.jastine.element.ContainerElement;
import ch.talterio.jastine.pub.gr.importer.data.XmlUtil;

import org.w3c.dom.Node;

public abstract class AbstractXmlImporter {

    protected void writeField(Node node, String nodeName, ContainerElement c, String fieldname) {
        if (c == null || fieldname == null || nodeName == null) return;
        String value = null;
        if (node==null) {   // without a node, nodeName itself is the value
            value = nodeName;
        } else {           // xml import
            value = XmlUtil.readValue(node, "DataElement", nodeName);
        }
        if (value != null) {
            // A field that is missing, or a value that is null, is skipped without any notice.
            FieldElement f = (FieldElement)c.getElement(fieldname);
            if (f != null) f.setValue(value);
        }
    }


    protected void writeFieldOrDefault(Node node, ContainerElement c, String fieldname) {
        if (fieldname == null) return;
        writeField(node, fieldname, c, fieldname);
    }
}
