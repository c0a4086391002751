package ch.talterio.gui.check;

import java.awt.GridLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.tree.TreePath;

/**
 * The check results: the error and the info tree; a double click on a result shows its form.
 */
public class OutlineView extends JPanel {

	public OutlineView(CheckManager manager) {
		super(new GridLayout(2, 1));
		add(new JScrollPane(createTree(manager.getErrorTree())));
		add(new JScrollPane(createTree(manager.getInfoTree())));
	}

	private JTree createTree(final CheckTree model) {
		final JTree tree = new JTree(model);
		tree.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				TreePath path = tree.getPathForLocation(e.getX(), e.getY());
				if (e.getClickCount() == 2 && path != null && path.getLastPathComponent() instanceof CheckTree.Node) {
					String url = ((CheckTree.Node) path.getLastPathComponent()).getTargets()[0].getAttribute("href").toString();
					CheckNavigator.navigate(CheckNavigator.findTarget(url.substring(7, url.length() - 1)), model);
				}
			}
		});
		return tree;
	}
}
