/*
 * Action that advances the selection of a PageListModel by one page.
 */
package ch.talterio.jastine.pub.gr.nat.attachments.splitter;

import ch.talterio.jastine.pub.gr.nat.attachments.model.PageListModel;
import ch.talterio.jfw.ResourceManager;
import ch.talterio.jfw.action.BaseAction;

import java.awt.event.ActionEvent;

import javax.swing.ImageIcon;

public class SplitterNextAction extends BaseAction
{
	/**
	 * Must be set through setAttachmentList before the action fires, as performAction uses it
	 * without a null check.
	 */
	private PageListModel attachmentList;

	public SplitterNextAction()
	{
		super("attachments.splitter.next", "attachments.splitter.next.tooltip", new ImageIcon(ResourceManager.getInstance().getResource("navRight_16p.png")));
	}
	
	public void setAttachmentList(PageListModel a)
	{
		this.attachmentList = a;
	}

	protected void performAction(ActionEvent ae)
	{
		int idx = attachmentList.getSelectedIndex();
		// Stops at the last page: with 4 pages, index 2 moves to 3, while index 3 stays.
		if(idx < attachmentList.getSize() - 1)
		{
			attachmentList.setSelectedIndex(idx + 1);
		}
	}

}
