package ch.talterio.common.validation;

import ch.talterio.gui.check.CheckManager;
import ch.talterio.gui.check.CheckTree;

import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractListModel;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;

/**
 * The validation messages of the main window's check view: the results of the last check
 * (CheckManager), errors first, then notes; it follows each new check.
 */
public class ValidationModel extends AbstractListModel implements TreeModelListener {

	private static ValidationModel instance;

	private final List items = new ArrayList();

	public static synchronized ValidationModel getInstance() {
		if (instance == null) {
			instance = new ValidationModel();
			CheckManager.getInstance().getErrorTree().addTreeModelListener(instance);
			CheckManager.getInstance().getInfoTree().addTreeModelListener(instance);
			instance.reload();
		}
		return instance;
	}

	@Override
	public int getSize() {
		return items.size();
	}

	@Override
	public Object getElementAt(int index) {
		return items.get(index);
	}

	private void reload() {
		int old = items.size();
		items.clear();
		add(CheckManager.getInstance().getErrorTree());
		add(CheckManager.getInstance().getInfoTree());
		fireContentsChanged(this, 0, Math.max(old, items.size()) - 1);
	}

	private void add(CheckTree tree) {
		for (int i = 0; i < tree.getCount(); i++) {
			items.add(tree.getNode(i).getUserObject());
		}
	}

	@Override
	public void treeNodesChanged(TreeModelEvent e) {
		reload();
	}

	@Override
	public void treeNodesInserted(TreeModelEvent e) {
		reload();
	}

	@Override
	public void treeNodesRemoved(TreeModelEvent e) {
		reload();
	}

	@Override
	public void treeStructureChanged(TreeModelEvent e) {
		reload();
	}
}
