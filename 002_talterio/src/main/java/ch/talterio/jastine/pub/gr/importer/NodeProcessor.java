/*
 * Fills a container element from a form-data DOM node by handing both to the base handler's
 * handleElements and then handleLists, with one node filter shared by the two passes.
 */
package ch.talterio.jastine.pub.gr.importer;

import ch.talterio.common.xml.AbstractNodeHandler;
import ch.talterio.common.xml.NodeFilter;
import ch.talterio.jastine.elements.AttachmentRef;
import ch.talterio.jastine.element.ContainerElement;

import org.w3c.dom.Node;

public class NodeProcessor extends AbstractNodeHandler {
    public NodeProcessor() {
    }

    @Override
    public void handle(Node formDataNode, ContainerElement se) {
        // The filter's accept only calls NodeFilter's own accept, so it adds no condition of its
        // own.
        NodeFilter fl = new NodeFilter() {
              @Override
              public boolean accept(Node dataNode, AttachmentRef targetRef) {
                  return super.accept(dataNode, targetRef);
              }
        };
        // Plain elements are handled first and lists second, and both passes see the same node,
        // container and filter.
        handleElements(formDataNode, se, fl);
        handleLists(formDataNode, se, fl);
    }
}
