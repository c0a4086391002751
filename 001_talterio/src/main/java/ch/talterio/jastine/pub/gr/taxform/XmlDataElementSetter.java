/*
 * Fills a model node from an XML node in two passes, primary values then secondary values. Both
 * passes use the same Accepter instance, whose accept defers to the base Accepter behaviour.
 */
package ch.talterio.jastine.pub.gr.taxform;

import ch.talterio.common.xml.Accepter;
import ch.talterio.common.xml.DataElementSetterImpl;
import ch.talterio.jastine.model.ModelNode;
import ch.talterio.jastine.model.Item;

import org.w3c.dom.Node;

public class XmlDataElementSetter extends DataElementSetterImpl {

	@Override
	public void setValues(Node xmlNode, ModelNode dataElement){
		// primary - eigenen Accepter setzen
		Accepter accepter = new Accepter(){
			@Override
			public boolean accept(Node xmlNode, Item item) {
				return super.accept(xmlNode,item);
			} 
		};
		setPrimaryValues(xmlNode,dataElement,accepter);
		
		//secondary
		setSecondaryValues(xmlNode,dataElement, accepter);
		
	}
}
