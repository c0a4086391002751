package ch.talterio.gui.check;

import ch.talterio.jastine.validation.ValidationMessages;
import ch.talterio.jfw.swing.html.ElementInfo;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

/**
 * The results of one kind of the check (errors or notes) as a tree: one node per message of the
 * check, each linking to the message's field (href "jump://&lt;element path&gt;/"). The tree follows
 * its messages.
 */
public class CheckTree extends DefaultTreeModel implements ChangeListener {

	/** A result: the check's message, with the link to its field as target. */
	public static class Node extends DefaultMutableTreeNode {

		private final ElementInfo[] targets;

		public Node(ValidationMessages.Entry message) {
			super(message);
			targets = new ElementInfo[] {new ElementInfo(message.getLinks()[0].getAttribute("href").toString())};
		}

		public ElementInfo[] getTargets() {
			return targets;
		}
	}

	private final ValidationMessages messages;

	public CheckTree(String title, ValidationMessages messages) {
		super(new DefaultMutableTreeNode(title));
		this.messages = messages;
		messages.addChangeListener(this);
	}

	private DefaultMutableTreeNode getRootNode() {
		return (DefaultMutableTreeNode) getRoot();
	}

	/** The check's messages changed: one node per message. */
	public void stateChanged(ChangeEvent e) {
		getRootNode().removeAllChildren();
		for (int i = 0; i < messages.size(); i++) {
			getRootNode().add(new Node(messages.get(i)));
		}
		reload();
	}

	public int getCount() {
		return getRootNode().getChildCount();
	}

	public Node getNode(int index) {
		return (Node) getRootNode().getChildAt(index);
	}

	public void clear() {
		messages.clear();
	}

	/** Shows the current results again. */
	public void refresh() {
		messages.refresh();
	}

	/** Back to the results of the document that is open (after another one failed to open). */
	public void restore() {
		messages.restore();
	}
}
