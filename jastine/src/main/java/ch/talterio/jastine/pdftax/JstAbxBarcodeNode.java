package ch.talterio.jastine.pdftax;

import ch.talterio.jastine.TaxManager;
import ch.talterio.jastine.model.ModelNode;
import ch.talterio.jastine.model.FieldName;

import java.util.StringTokenizer;

/**
 * <strong>Purpose:</strong>
 * <br>
 * Models the PDFTax barcode definition tree node.
 * <br>
 */
public class JstAbxBarcodeNode implements Cloneable {
	// datafields
	private String nodePath;
	private String taxElementId;
	private FieldName taxElementMetaPath;
	private String functionId;
	private String defaultValue;
	private String rowNrAttrValue;
	private String rowNrAttrName;
	
	// constructors
	public JstAbxBarcodeNode() {
		// empty
	}

	// methods
    @Override
    protected Object clone() throws CloneNotSupportedException {
    	// Copies field by field; the meta path is copied directly, so it is not resolved a second
    	// time.
    	JstAbxBarcodeNode clone = new JstAbxBarcodeNode();
    	
    	clone.setDefaultValue(getDefaultValue());
    	clone.setFunctionId(getFunctionId());
    	clone.setNodePath(getNodePath());
    	clone.setRowNrAttrName(getRowNrAttrName());
    	clone.setRowNrAttrValue(getRowNrAttrValue());
    	clone.setTaxElementId(getTaxElementId());
    	clone.setTaxElementMetaPath(getTaxElementMetaPath());
    	
    	return clone;
    }

    /**
     * Compares depth only, by counting the "/" separated segments; for example "/a/b" is the same
     * level as or higher than "/x/y/z". A null other gives false.
     */
    public boolean isSameLevelOrHigher(JstAbxBarcodeNode other) {
    	if(other == null) return false;
    	StringTokenizer st2 = new StringTokenizer(other.getNodePath(), "/");
    	StringTokenizer st1 = new StringTokenizer(getNodePath(), "/");
    	
    	return st1.countTokens() <= st2.countTokens();
    }
    
    // accessors
	/**
	 * @return Returns the nodePath.
	 */
	public String getNodePath() {
		return nodePath;
	}
	/**
	 * @param nodePath The nodePath to set.
	 */
	public void setNodePath(String nodePath) {
		this.nodePath = nodePath;
	}
	/**
	 * @return Returns the taxElementId.
	 */
	public String getTaxElementId() {
		return taxElementId;
	}
	/**
	 * @param taxElementId The taxElementId to set.
	 */
	public void setTaxElementId(String taxElementId) {
		this.taxElementId = taxElementId;
		// Setting an id resolves its meta path in the current tax model at once; an unknown id
		// leaves it null.
		setTaxElementMetaPath(resolveMetaPath(taxElementId));
	}
	/**
	 * @return Returns the taxElementMetaPath.
	 */
	public FieldName getTaxElementMetaPath() {
		return taxElementMetaPath;
	}
	/**
	 * @param taxElementMetaPath The taxElementMetaPath to set.
	 */
	public void setTaxElementMetaPath(FieldName taxElementMetaPath) {
		this.taxElementMetaPath = taxElementMetaPath;
	}
	/**
	 * @return Returns the functionId.
	 */
	public String getFunctionId() {
		return functionId;
	}
	/**
	 * @param functionId The functionId to set.
	 */
	public void setFunctionId(String functionId) {
		this.functionId = functionId;
	}
	/**
	 * @return Returns the defaultValue.
	 */
	public String getDefaultValue() {
		return defaultValue;
	}
	/**
	 * @param defaultValue The defaultValue to set.
	 */
	public void setDefaultValue(String defaultValue) {
		this.defaultValue = defaultValue;
	}
	/**
	 * @return Returns the rowNrAttrValue.
	 */
	public String getRowNrAttrValue() {
		return rowNrAttrValue;
	}
	/**
	 * @param rowNrAttrValue The rowNrAttrValue to set.
	 */
	public void setRowNrAttrValue(String rowNrAttrValue) {
		this.rowNrAttrValue = rowNrAttrValue;
	}
	/**
	 * @return Returns the rowNrAttrName.
	 */
	public String getRowNrAttrName() {
		return rowNrAttrName;
	}
	/**
	 * @param rowNrAttrName The rowNrAttrName to set.
	 */
	public void setRowNrAttrName(String rowNrAttrName) {
		this.rowNrAttrName = rowNrAttrName;
	}
	
    private FieldName resolveMetaPath(String taxElementId) {
    	FieldName fieldName = null;
    	ModelNode el = TaxManager.getInstance().getTaxModel().getElement(taxElementId);
    	if(el != null) {
    		fieldName = new FieldName(el);
    	}
    	
    	return fieldName;
    }
}
