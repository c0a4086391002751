/*
 * Always-on-top window that shows the form instances of the tax model's root document as a fully
 * expanded tree, with each node's document label as its tooltip. Each node builds its own subtree
 * when it is created, starting from a root node that holds no instance. The frame listens for
 * form-instance and form change events and rebuilds the whole model on each one. close unregisters
 * those listeners, re-enables the action that opens the frame, and disposes it.
 */
package ch.talterio.jastine.inside.taxmodel;

import ch.talterio.jastine.model.FormModel;
import ch.talterio.jastine.model.FormInstance;
import ch.talterio.jastine.link.FormInstanceChangedEvent;
import ch.talterio.jastine.link.FormChangedEvent;
import ch.talterio.jastine.TaxManager;
import ch.talterio.jastine.inside.taxmodel.actions.JstInsideShowFormInstancesAction;
import ch.talterio.jfw.action.ActionRegistry;
import ch.talterio.jfw.gui.ScrollPane;
import ch.talterio.jfw.gui.JfwTree;
import ch.talterio.jfw.ui.JfwFrame;
import ch.talterio.jfw.event.EventRegistry;
import ch.talterio.jfw.event.JfwEvent;
import ch.talterio.jfw.event.JfwEventListener;

import java.awt.BorderLayout;
import java.awt.HeadlessException;
import java.awt.event.MouseEvent;
import java.util.Iterator;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;

/**
 * This class shows all FormInstances in a tree, with a small description
 * (label) of each FormInstance as tooltip.
 */
public class JstInsideFormInstancesFrame extends JfwFrame implements JfwEventListener{
	/**
	 * tree stays the same component, while treeModel and rootNode are replaced on every rebuild.
	 */
	private JfwTree tree = null;
	private FormInstanceTreeModel treeModel = null;
	private FormInstanceNode rootNode = null;


	
	/**
	 * Constructor.
	 */
	public JstInsideFormInstancesFrame() throws HeadlessException{
		super("Formularinstanzen");
		buildLayout();
		setAlwaysOnTop(true);
		
		// set a fixed size
		setSize(400,300);
	}
	
	
	private void buildLayout(){
		setLayout(new BorderLayout());
		
		ScrollPane panel = new ScrollPane(createTree());
		getContentPane().add(panel, BorderLayout.CENTER);
		
		// register on the registry to get informed each
		// time the FormInstances change.
		EventRegistry.getInstance().addListener(FormInstanceChangedEvent.class, this);
		// close removes both listeners; otherwise the registry would keep this frame and deliver
		// events to it after disposal.
		EventRegistry.getInstance().addListener(FormChangedEvent.class, this);
	}
	
	private JfwTree createTree(){
		treeModel = createTreeModel();
		tree = new JfwTree(treeModel){
			public String getToolTipText(MouseEvent event){
				// -1 means the pointer is not over any row, for example below the last row, so no
				// path lookup is made.
				if (getRowForLocation(event.getX(), event.getY()) == -1){
					return null;
				}
				
				FormInstanceNode node = (FormInstanceNode) getPathForLocation(event.getX(), event.getY()).getLastPathComponent();
				return node.getLabel();
			}
		};
		// A non-null tooltip text registers the tree with Swing's tooltip manager, so the
		// overridden getToolTipText above is consulted.
		tree.setToolTipText("");
		// The root's toString returns null, so the root shows no text and gets no expand handle.
		tree.setShowsRootHandles(false);
		
		// getRowCount is read again on each pass, and expanding row i inserts its children right
		// after it, so later passes reach every level. For example, a root with two children that
		// each have one child ends with all five rows visible.
		for(int i=0;i<tree.getRowCount();i++){
			tree.expandRow(i);
		}
		
		return tree;
	}
	
	private FormInstanceTreeModel createTreeModel(){
		// A root with no instance; its constructor loads the whole tree eagerly.
		rootNode = new FormInstanceNode(null);	
		return new FormInstanceTreeModel(rootNode, false);
	}
	
	
	@Override
	public void close(){
		setVisible(false);
		
		EventRegistry.getInstance().removeListener(FormChangedEvent.class, this);
		EventRegistry.getInstance().removeListener(FormInstanceChangedEvent.class, this);
		
		super.close();
		
		// re-enable the action that opens this frame
		ActionRegistry.getAction(JstInsideShowFormInstancesAction.class).setEnabled(true);
		
		// Disposed only after the opening action is enabled again, so the frame can be reopened as
		// a new instance.
		dispose();
	}
	
	/**
	 * Rebuilds the tree whenever the form instances change.
	 * @param event
	 */
	public void onEvent(JfwEvent event) {
		// we regenerate the whole tree
		treeModel = createTreeModel();
		// A new model drops all expansion state, so the loop below opens every row again.
		tree.setModel(treeModel);
		
		for(int i=0;i<tree.getRowCount();i++){
			tree.expandRow(i);
		}		
	}
	
	
	/* ======================================================================= *
	 * =========================== INNER CLASSES ============================= *
	 * ======================================================================= */
	
	
	private class FormInstanceTreeModel extends DefaultTreeModel{
		/**
		 * With ask set to false, the model treats a node as a leaf when it has no children, not by
		 * its allows-children flag.
		 */
		public FormInstanceTreeModel(TreeNode root, boolean ask){
			super(root, ask);
		}
	}
	
	
	private class FormInstanceNode extends DefaultMutableTreeNode{
		
		public FormInstanceNode(FormInstance formInstance){
			setAllowsChildren(true);
			setUserObject(formInstance);
			
			// Each child's constructor loads its own children in turn, so constructing the root
			// builds the full tree, as deep as the instances nest.
			loadChildren();
		}

		
		/**
		 * Adds the child FormInstances of this node's FormInstance
		 * as child nodes.
		 */
		private void loadChildren(){
			FormModel doc = TaxManager.getInstance().getTaxModel().getRootDocument();
			// Without a root document the node stays childless, and the tree shows only the
			// textless root.
			if (doc == null){
				return;
			}
			
			// For the root node the user object is null, so null is passed as the parent instance.
			Iterator it = doc.getChildren((FormInstance) getUserObject());
			while(it.hasNext()){
				FormInstance formInstance = (FormInstance) it.next();
				add(new FormInstanceNode(formInstance));
			}
		}
		
		/*
		 * Two nodes are equal if they hold the same FormInstance.
		 */
		@Override
		public boolean equals(Object obj){
			// Instances are compared by reference, so two nodes without an instance, such as two
			// roots, are equal.
			return (obj != null && obj instanceof FormInstanceNode &&
					((FormInstanceNode) obj).getUserObject() == this.getUserObject());
		}
		
		
		@Override
		public String toString(){
			// Text is the form name and the instance title joined by " - "; the root yields null.
			if (getUserObject() != null)
				return ((FormInstance)getUserObject()).getForm().getName() + " - " + ((FormInstance)getUserObject()).getTitle();
			else
				return null;
		}
		
		public String getLabel(){
			// The root has no instance and returns null, so no tooltip appears over it.
			if ((FormInstance)getUserObject() != null)
				return ((FormInstance)getUserObject()).getDocument().getLabel();
			else
				return null;
		}
	}
	
}
