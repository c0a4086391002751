/*
 * Copies one value into a named field of a model node. The value is looked up through XmlHelper
 * under DataElement and the value name, or taken from the name argument itself when no XML node is
 * given.
 */
package ch.talterio.jastine.pub.gr.taxform;

import ch.talterio.jastine.model.ModelField;
import ch.talterio.jastine.model.ModelNode;
import ch.talterio.jastine.pub.gr.dom.XmlHelper;

import org.w3c.dom.Node;

public abstract class DataElementSetter {
	
	protected void setDataElement(Node rootNode, String valueNodeName, ModelNode dataElement, String cellName){

		if (dataElement == null || cellName == null || valueNodeName==null)
			return;


		ModelField cell = null;
		String value = null;

		// With a null root the name doubles as the value, so setDataElementValue(null, node, "X")
		// writes "X" into the field named X.
		if(rootNode==null){
			value = valueNodeName;
		} 
		else{
			value = XmlHelper.getValue(rootNode,"DataElement", valueNodeName);
		}

		if (value == null)
			return;

		cell = (ModelField) dataElement.findChild(cellName);
		if (cell != null)
			cell.setValue(value);
	}

	protected void setDataElementValue(Node rootNode,  ModelNode dataElement, String valueNodeName){
		if(valueNodeName == null) return;

		setDataElement(rootNode,  valueNodeName, dataElement, valueNodeName);
	}

}
