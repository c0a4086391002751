/*
 * Builds the navigation tree from the current tax model data and lets the tree narrow its top
 * level to one form. A static factory creates a root node, stores the root name in a static field
 * and fills the tree recursively: each accepted form instance becomes a node, under which its
 * form's attachments and the nested form instances are added. Child lookups are handed to the
 * nodes so that hidden nodes drop out of the tree's view, and selectByName and resetSelection
 * switch top-level visibility and then reload.
 */
package ch.talterio.jastine.tree;

import ch.talterio.jastine.TaxManager;
import ch.talterio.jastine.model.Attachment;
import ch.talterio.jastine.model.Form;
import ch.talterio.jastine.model.FormInstance;
import ch.talterio.jastine.view.tree.item.RootItem;

import java.util.Iterator;
import java.util.List;

import javax.swing.tree.DefaultTreeModel;

/**
 * Model for the tree items. The model covers nested
 * forms and their attachments.
 */
public class NavigationModel extends DefaultTreeModel
{
	private StatusNode rootNode;
	/**
	 * Static and shared by every model: populate reads it on each recursive call, so createForRoot
	 * must store it before populating, and the last call wins for all models.
	 */
	private static String rootName;
	private StatusNode selectedNode;

	private NavigationModel(StatusNode rootNode)
	{
		super(rootNode);
		this.rootNode = rootNode;
		this.selectedNode = rootNode;
	}

	public static NavigationModel createForRoot(String rootName)
	{
		StatusNode rootNode = new StatusNode(new RootItem(), "RootNode");
		NavigationModel.rootName = rootName;
		NavigationModel model = new NavigationModel(rootNode);
		// With no parent form the attachment loop is skipped, and with no parent instance every
		// displayed instance at this level is accepted.
		populate(rootNode, null, null);

		return model;
	}

	public static NavigationModel createEmpty()
	{
		return createForRoot(null);
	}

	private static void populate(StatusNode parentTreeNode, Form parentForm, FormInstance parentInstance)
	{
		if (parentForm != null)
		{
			int section = 1;

			// Attachments are numbered from 1 through getAttachmentCount inclusive; a null at any
			// number is skipped, and each node keeps its number as the extra argument.
			for (int sectionCount = parentForm.getAttachmentCount(); section <= sectionCount; section++)
			{
				Attachment att = parentForm.getAttachment(section);

				if (att != null)
				{
					StatusNode attachmentNode = new StatusNode(att, section);
					parentTreeNode.addChildNode(attachmentNode);
				}
			}
		}
		Iterator<Form> it = TaxManager.getInstance().getTaxModelData().getForms(parentForm, 1, rootName);

		if (it != null)
		{
			while (it.hasNext())
			{
				Form form = it.next();
				Iterator<FormInstance> subIt = TaxManager.getInstance().getTaxModelData().getInstances(form);
				if (subIt != null)
				{
					while (subIt.hasNext())
					{
						FormInstance instance = subIt.next();
						// An instance is added when it is displayed and either this is the top
						// level, it has no parent instance, or its parent is this very instance
						// object (identity, not equals); each added node is then filled with its
						// own form and instance.
						if (instance.isDisplayed() && (parentInstance == null
							|| instance.getParentInstance() == null || parentInstance == instance.getParentInstance()))
						{
							StatusNode instanceNode = new StatusNode(instance);
							parentTreeNode.addChildNode(instanceNode);
							populate(instanceNode, form, instance);
						}
					}
				}
			}
		}


	}

	@Override
	public StatusNode getRoot()
	{
		return rootNode;
	}

	@Override
	public Object getChild(Object parent, int index)
	{
		// A StatusNode answers with its visible children only, so hidden top-level nodes disappear
		// from the tree.
		if (parent instanceof StatusNode)
		{
			return ((StatusNode)parent).getChildAt(index);
		}
		return super.getChild(parent, index);
	}

	@Override
	public int getChildCount(Object parent)
	{
		if (parent instanceof StatusNode)
		{
			return ((StatusNode)parent).getChildCount();
		}

		return super.getChildCount(parent);
	}

	void selectByName(String name)
	{
		// Only the root's direct children are checked. Each is hidden unless its item is a form
		// instance whose form name equals name; several matches all stay visible and the last
		// becomes selectedNode, while with no match all are hidden and selectedNode is left
		// unchanged.
		List<StatusNode> children = rootNode.getChildNodes();
		for (StatusNode node : children)
		{
			node.setVisible(false);
			if (node.getItem() instanceof FormInstance
					&& ((FormInstance)node.getItem()).getForm().getName().equals(name))
			{
				node.setVisible(true);
				selectedNode = node;
			}
		}
		reload();
	}

	void resetSelection()
	{
		List<StatusNode> children = rootNode.getChildNodes();
		for (StatusNode node : children)
		{
			//set node visibility
			node.setVisible(true);
		}
		selectedNode = rootNode;
		reload();
	}

	public StatusNode getSelectedNode()
	{
		return selectedNode;
	}
}
