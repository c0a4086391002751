package ch.talterio.jastine.mapping;

import org.w3c.dom.Node;

import ch.talterio.common.xml.DataElementSetterImpl;
import ch.talterio.jastine.model.ModelNode;

/**
 * Maps the tax data node of a client file onto an element of the return through its handler.
 */
public class NodeMapper {

	private DataElementSetterImpl handler;

	public void setHandler(DataElementSetterImpl handler) {
		this.handler = handler;
	}

	public void map(Node dataNode, ModelNode target) {
		// setHandler must come first; with no handler set this throws NullPointerException.
		handler.setValues(dataNode, target);
	}
}
