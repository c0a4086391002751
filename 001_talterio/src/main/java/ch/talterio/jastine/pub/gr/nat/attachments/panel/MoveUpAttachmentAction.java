/*
 * Action that moves one selected attachment entry one position up in its table. It then reloads
 * the attachment view from the current form and selects the moved entry again.
 */
package ch.talterio.jastine.pub.gr.nat.attachments.panel;

import ch.talterio.jastine.model.Item;
import ch.talterio.jastine.model.Table;
import ch.talterio.jastine.pub.gr.nat.Start;
import ch.talterio.jfw.ResourceManager;
import ch.talterio.jfw.action.BaseAction;

import java.awt.event.ActionEvent;

import javax.swing.ImageIcon;

public class MoveUpAttachmentAction extends BaseAction
{
	
	private MoveUpAttachmentAction()
	{
		super(
				"attachments.panel.moveUp",
				"attachments.panel.moveUp.tooltip",
				new ImageIcon(ResourceManager.getInstance().getResource("navigate_up_16.png")));
	}

	@SuppressWarnings("rawtypes")
	@Override
	protected void performAction(ActionEvent e)
	{
		Item[] selectedItems = Start.getInstance().getMainWindow().getFormView().getSelectedItems();
		// These keep their defaults when nothing is selected, which skips the move below.
		int idx = 0;
		Table tab = null;
		Item selItem = null;
		// the last selected item is the one that gets moved
		for (int i = 0; i < selectedItems.length; i++)
		{
			selItem = selectedItems[i];
			idx = selItem.getIndex();
			tab = selItem.getTable();
		}

		if (tab != null)
		{
			// Moves the range from idx to idx, a single item, to idx minus one: an item at index 2
			// goes to index 1.
			tab.moveItem(idx, idx, idx-1);
		}
		
		// The view is reloaded from the form so it shows the new order, then the moved item is
		// selected again.
		Start.getInstance().getMainWindow().getFormView().setDocument(Start.getInstance().getCurrentForm());
		if (selItem != null)
		{
			Start.getInstance().getMainWindow().getFormView().selectEntry(selItem);
		}

	}

}
