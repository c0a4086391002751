/*
 * Parses an XML barcode definition and indexes its elements by slash-separated paths built from
 * their nodeName attributes. The constructor parses the resource and calls indexNode on the root,
 * which recurses into children that carry nodeName and turns each into a JstAbxBarcodeNode holding
 * its attributes. A path that repeats without a row number value is moved out of the main table
 * into the unprocessable table. A node with a row number value is also registered under its path
 * with that value appended, and its children are indexed below that longer path. The two accessors
 * read these tables.
 */
package ch.talterio.jastine.pdftax;

import ch.talterio.jastine.TaxManager;

import java.util.Hashtable;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * <strong>Purpose:</strong>
 * <br>
 * Models the creation of the tax barcode definitions.
 * <br>
 */
public class JstAbxBarcodeDefinition {

	// datafields
	public static String barcodeDefinitionFileName = "AbxBarcodeDefinition.xml";
	
	/**
	 * Attribute names read from each element; nodeName builds the path, the others are copied into
	 * the node.
	 */
	public static final String NODE_NAME = "nodeName";
	public static final String FUNCTION_ID = "functionId";
	public static final String TAX_ELEMENT_ID= "taxElementId";
	public static final String DEFAULT_VALUE = "defaultValue";
	public static final String ROW_NR_ATTR_VALUE = "rowNrAttrValue";
	public static final String ROW_NR_ATTR_NAME = "rowNrAttrName";
	private Document document;
    /**
     * Maps each indexable path to its node, including the row-specific copies.
     */
    private Hashtable nodesByPath;
    /**
     * Paths found more than once without a row number value; once listed, a path is never put back
     * into nodesByPath.
     */
    private Hashtable unprocessableNodes;	
	
	// constructor
    public JstAbxBarcodeDefinition() throws Exception {
    	// The definition file is read as a resource relative to this class, found through the tax
    	// model's class loader.
    	Class abxParserResourcesClass = TaxManager.getInstance().getTaxModel().getClass().getClassLoader().loadClass("ch.talterio.F.N.A");
    	DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
    	dbFactory.setValidating(false);
    	dbFactory.setNamespaceAware(true);
    	// External general and parameter entities are switched off before parsing.
    	dbFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
    	dbFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
    	DocumentBuilder db = dbFactory.newDocumentBuilder();
    	document = db.parse(abxParserResourcesClass.getResourceAsStream(barcodeDefinitionFileName));
    	nodesByPath = new Hashtable();
    	unprocessableNodes = new Hashtable();
    	// The root gets an empty path and is not indexed itself; only descendants carrying a
    	// nodeName attribute get an entry. Comments before the root element are skipped.
    	indexNode(document.getDocumentElement(), "");
    }
	// methods
	public static void setBarcodeDefinitionFileName(String fileName) {
		// Read in the constructor, so a change only affects definitions built afterwards.
		barcodeDefinitionFileName = fileName;
	}
	
    /**
     * pathToParent already ends with this node's own nodeName, because the caller appends it
     * before recursing.
     */
    private void indexNode(Node node, String pathToParent) throws Exception {    	
    	String pathToNode = null;
    	// The root is called with an empty path and is only walked, never indexed.
    	if(pathToParent.length() > 0) {
	    	JstAbxBarcodeNode an = new JstAbxBarcodeNode();
	    	if(node.hasAttributes()) {
	    		NamedNodeMap map = node.getAttributes();
	    		Node functionNode = map.getNamedItem(FUNCTION_ID);
	    		Node taxElementNode = map.getNamedItem(TAX_ELEMENT_ID);
	    		Node defaultValueNode = map.getNamedItem(DEFAULT_VALUE);
	    		Node rowNrAttrValueNode = map.getNamedItem(ROW_NR_ATTR_VALUE);
	    		Node rowNrAttrNameNode = map.getNamedItem(ROW_NR_ATTR_NAME);
	    		
	    		if(functionNode != null) {
	    			an.setFunctionId(functionNode.getNodeValue());
	    		}
	    		if(taxElementNode != null) {
	    			an.setTaxElementId(taxElementNode.getNodeValue());
	    		}
	    		if(defaultValueNode != null) {
	    			an.setDefaultValue(defaultValueNode.getNodeValue());
	    		}
	    		if(rowNrAttrValueNode != null) {
	    			an.setRowNrAttrValue(rowNrAttrValueNode.getNodeValue());
	    		}
	    		if(rowNrAttrNameNode != null) {
	    			an.setRowNrAttrName(rowNrAttrNameNode.getNodeValue());
	    		}
	    		
	    	}
	    	an.setNodePath(pathToParent);
	    	
			JstAbxBarcodeNode an2 = (JstAbxBarcodeNode) nodesByPath.get(an.getNodePath());
			
			// Duplicate path: if the new node has no row number value, the earlier node is moved
			// to unprocessableNodes and the new one is not stored either; with a value, the new
			// node simply replaces the earlier entry.
			if(an2 != null) {
				if(an.getRowNrAttrValue() == null) {
					unprocessableNodes.put(an2.getNodePath(), an2);
					nodesByPath.remove(an2.getNodePath());
				}
			}
			
			if(unprocessableNodes.containsKey(an.getNodePath()) == false) {
				nodesByPath.put(an.getNodePath(), an);
			}
			// E.g. two "/a/b" elements with values "1" and "2" give "/a/b1" and "/a/b2", while
			// "/a/b" holds the later one; the copies drop the row number attributes.
			if(an.getRowNrAttrValue() != null) {
				an2 = (JstAbxBarcodeNode) an.clone();
				// Changing pathToParent here puts this node's children under the row-specific
				// path, e.g. "/a/b1/c".
				pathToParent += an2.getRowNrAttrValue();
				an2.setNodePath(pathToParent);
				an2.setRowNrAttrName(null);
				an2.setRowNrAttrValue(null);
				
				nodesByPath.put(an2.getNodePath(), an2);
			}
    	}
    	
    	// Children without a nodeName attribute, such as text nodes, are skipped along with their
    	// whole subtree.
    	NodeList children = node.getChildNodes();
    	// Note: for childs with getNodeName() == #text, we return no 'pathToNode'.
    	for(int index = 0; index < children.getLength(); index++) {
    		Node currentChild = children.item(index);
    		if(currentChild.hasAttributes()) {
	    		Node nodeName = currentChild.getAttributes().getNamedItem(NODE_NAME);
	    		if(nodeName != null) {
	    			pathToNode = pathToParent + "/" + nodeName.getNodeValue();
	    			indexNode(currentChild, pathToNode);
	    		}
    		}
    	}
    }
    
	// accessors
    public JstAbxBarcodeNode getBarcodeNode(String path) {
    	// Returns null for a path that was never indexed or was moved to unprocessableNodes.
    	return (JstAbxBarcodeNode) nodesByPath.get(path);
    }
    
    /**
     * Returns null unless the path repeated without a row number value.
     */
    public JstAbxBarcodeNode getUnprocessableNode(String path) {
    	return (JstAbxBarcodeNode) unprocessableNodes.get(path);
    }
}
