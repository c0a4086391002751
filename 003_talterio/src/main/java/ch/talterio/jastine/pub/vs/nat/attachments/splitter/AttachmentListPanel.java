/*
 * Lists one text row per page of the SplitterModel in a single-selection list and keeps it in step
 * with the model's current page both ways. Choosing a row sets the current page; update rebuilds
 * every row and reselects the current page, with the updating flag stopping that rebuild from
 * feeding its own selection events back into the model.
 */
package ch.talterio.jastine.pub.vs.nat.attachments.splitter;

import ch.talterio.jastine.pub.vs.nat.attachments.splitter.model.AttachmentPage;
import ch.talterio.jastine.pub.vs.nat.attachments.splitter.model.PageState;
import ch.talterio.jastine.pub.vs.nat.attachments.splitter.model.SplitterModel;
import ch.talterio.jfw.Resources;
import ch.talterio.jfw.gui.BasePanel;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

/**
 * The pages of the PDF being split, each with the attachment it goes to (or left out); choosing
 * one shows it.
 */
public class AttachmentListPanel extends BasePanel {

	private static final long serialVersionUID = 1L;

	private final SplitterModel model;
	private final DefaultListModel<String> items = new DefaultListModel<String>();
	private final JList<String> list = new JList<String>(items);
	private boolean updating = false;

	public AttachmentListPanel(SplitterModel model) {
		this.model = model;
		setLayout(new BorderLayout());
		list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		list.addListSelectionListener(e -> {
			// Skips the in-between events of a drag and the empty selection, index -1, that
			// clearing the list produces.
			if (!updating && !e.getValueIsAdjusting() && list.getSelectedIndex() >= 0) {
				model.setCurrentPageIndex(list.getSelectedIndex());
			}
		});
		JScrollPane scroll = new JScrollPane(list);
		scroll.setPreferredSize(new Dimension(220, 300));
		scroll.setMinimumSize(new Dimension(220, 100));
		add(scroll, BorderLayout.CENTER);
	}

	/** Reads the pages again. */
	public void update() {
		updating = true;
		items.clear();
		for (AttachmentPage page : model.getPages()) {
			// The label takes the 1-based number: page index 2 with description "X" reads as the
			// page text formatted with 3, then ": X".
			String text = Resources.getInstance().format("attachments.splitter.page", new Object[] { page.getPageNumber() });
			// A page marked for deletion shows the delete text even if it has a description; a
			// page with neither shows the label alone.
			if (page.getState() == PageState.FOR_DELETION) {
				text += ": " + Resources.getInstance().getString("attachments.splitter.deletePage");
			} else if (page.getDescription() != null) {
				text += ": " + page.getDescription();
			}
			items.addElement(text);
		}
		list.setSelectedIndex(model.getCurrentPageIndex());
		updating = false;
	}
}
