/*
 * Action that moves the selection of a PageListModel back by one page.
 */
package ch.talterio.jastine.pub.gr.nat.attachments.splitter;

import ch.talterio.jastine.pub.gr.nat.attachments.model.PageListModel;
import ch.talterio.jfw.ResourceManager;
import ch.talterio.jfw.action.BaseAction;

import java.awt.event.ActionEvent;

import javax.swing.ImageIcon;

public class SplitterPreviousAction extends BaseAction
{
	/**
	 * Must be set through setAttachmentList before the action fires, as performAction uses it
	 * without a null check.
	 */
	private PageListModel attachmentList;

	public SplitterPreviousAction()
	{
		super("attachments.splitter.previous", "attachments.splitter.previous.tooltip", new ImageIcon(ResourceManager.getInstance().getResource("navLeft_16p.png")));
	}
	
	public void setAttachmentList(PageListModel a)
	{
		this.attachmentList = a;
	}

	protected void performAction(ActionEvent ae)
	{
		int idx = attachmentList.getSelectedIndex();
		// Stops at the first page: index 1 moves to 0, while index 0 stays.
		if(idx >= 1)
		{
			attachmentList.setSelectedIndex(idx - 1);
		}
	}

}
