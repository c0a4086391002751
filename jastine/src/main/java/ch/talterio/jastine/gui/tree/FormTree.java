package ch.talterio.jastine.gui.tree;

import ch.talterio.jastine.AppContext;
import ch.talterio.jastine.model.AutosaveListener;
import ch.talterio.jastine.model.FormModel;
import ch.talterio.jastine.model.FormInstance;
import ch.talterio.jastine.navigation.Target;
import ch.talterio.jastine.persistence.document.TaxDocument;

import java.util.Iterator;

import javax.swing.JTree;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeSelectionModel;

/**
 * The forms of the current tax return (program 002's main window): one node per form instance of
 * the navigation sequence, as the Formulare menu lists them; selecting a form shows its first page.
 * The navigation sequence names the forms and their order for the kind of return.
 */
public class FormTree extends JTree {

	/**
	 * Created on first use by getInstance, which is synchronized so two threads get the same tree.
	 */
	private static FormTree instance = null;

	private String navigationSequence;

	private FormTree() {
		super(new DefaultTreeModel(new DefaultMutableTreeNode()));
		// The root is hidden and unlabelled; each form is a top-level node.
		setRootVisible(false);
		setShowsRootHandles(false);
		getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
		addTreeSelectionListener(new TreeSelectionListener() {
			public void valueChanged(TreeSelectionEvent e) {
				DefaultMutableTreeNode node = (DefaultMutableTreeNode) getLastSelectedPathComponent();
				// Only nodes whose user object is a form code navigate; the root's null user
				// object is skipped.
				if (node != null && node.getUserObject() instanceof String) {
					AppContext.getInstance().getNavigator().navigate(null, new Target(1, (String) node.getUserObject(), 1));
				}
			}
		});
	}

	public static synchronized FormTree getInstance() {
		if (instance == null) {
			instance = new FormTree();
		}
		return instance;
	}

	/** The name of the navigation sequence (order of the forms) for the kind of return. */
	public void setNavigationSequence(String sequence) {
		// setDocument reads this, so it has to be set before the document.
		navigationSequence = sequence;
	}

	/** Shows the forms of the return (its form instances in the navigation sequence); null empties the tree. */
	public void setDocument(TaxDocument document) {
		DefaultMutableTreeNode root = new DefaultMutableTreeNode();
		// A null document, or a model that is not an AutosaveListener, gives an empty tree.
		if (document != null && document.getModel() instanceof AutosaveListener) {
			FormModel forms = ((AutosaveListener) document.getModel()).getData();
			for (Iterator i = forms.elementIterator(navigationSequence); i.hasNext();) {
				root.add(new DefaultMutableTreeNode(((FormInstance) i.next()).getCode()));
			}
		}
		// A new model each time instead of editing the old one's nodes.
		setModel(new DefaultTreeModel(root));
	}
}
