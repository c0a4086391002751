/*
 * Appends a row to a table component and then takes the user to where that row can be edited.
 * performAction posts a HistoryEvent of kind 5, calls appendRowLogged, and posts one of kind 6,
 * both keyed by the table name. If a row was appended, it looks up the row's form instance by key
 * prefix (or form name) and row key, then either opens that instance's page or writes a row id
 * into the current page and focuses its default component. setTableName also enables or disables
 * the action against the table's row limit.
 */
package ch.talterio.jastine.mask.action;

import ch.talterio.jastine.TaxManager;
import ch.talterio.jastine.gui.ChangeNotifier;
import ch.talterio.jastine.gui.VisualFormPage;
import ch.talterio.jastine.form.item.FormItem;
import ch.talterio.jastine.link.HistoryEvent;
import ch.talterio.jastine.model.ComponentBuilder;
import ch.talterio.jastine.model.DataElement;
import ch.talterio.jastine.model.Form;
import ch.talterio.jastine.model.FormInstance;
import ch.talterio.jastine.model.Row;
import ch.talterio.jfw.ResourceLoader;
import ch.talterio.jfw.event.EventQueue;

import java.awt.event.ActionEvent;

import javax.swing.ImageIcon;

public class JstMaskNewAction extends JstAbstractMaskTableAction {
	public JstMaskNewAction(Form form) {
		super(form, "_buttonNeu", "_buttonNeuToolTip", new ImageIcon(ResourceLoader.getInstance().getResource(
				"document_new.png")));
	}

	public JstMaskNewAction(FormInstance formInstance) {
		this(formInstance.getForm());
	}

	@Override
	protected void performAction(ActionEvent e, Form form, ComponentBuilder componentBuilder) {
		// The two events frame the append, with kind 5 posted before appendRowLogged and kind 6
		// after it, so the second is posted even when no row was added.
		HistoryEvent en = new HistoryEvent(componentBuilder.getForm());
		en.setRowKey(componentBuilder.getName());
		en.setKind(5);
		EventQueue.getInstance().post(en);

		// Only a true result leads to the lookup and focus steps below; on false the action ends
		// after the second event.
		boolean appendMode = componentBuilder.appendRowLogged();
		HistoryEvent en2 = new HistoryEvent(componentBuilder.getForm());
		en2.setRowKey(componentBuilder.getName());
		en2.setKind(6);
		EventQueue.getInstance().post(en2);

		if (appendMode) {

			String rowKeySubstring = form.getName();
			if(getKeyPrefix() != null) {
				rowKeySubstring = getKeyPrefix();
			}
						
			// The new row is taken to be the last one, e.g. after appending to two rows the row at
			// index 2 is read.
			Row newRow = componentBuilder.getRowAt(componentBuilder.getRowCount() - 1);
			// Same "prefix|rowKey" form as the edit and delete actions, e.g. prefix "X" and row
			// key "4" give "X|4".
			String rowKey = String.format("%1$s|%2$s", rowKeySubstring, newRow.getKey());
			
			FormInstance formInstance = TaxManager.getInstance().getTaxModelData().findInstance(rowKey);
			if (formInstance != null) {
				TaxManager.getInstance().showFormPage(formInstance, 1);
			} else {
				// Focus setzen auf erstes editierbare Item
				ChangeNotifier currentPage = TaxManager.getInstance().getCurrentFormPage();
				if (currentPage != null) {
						// buildRowId can return null, in which case null is stored as value 1.
						currentPage.getFormInstance().setValue(1, buildRowId(componentBuilder));
						((VisualFormPage) currentPage).getFocusTraversalPolicy()
																 .getDefaultComponent((VisualFormPage) currentPage).requestFocusInWindow();
				}
			}
		}
	}

	/**
	 * Builds "path|count|element" from the first item the current page holds for this table: path
	 * is the full path of the grandparent of that item's page settings, and count is the row count
	 * after the append, e.g. "A/B", 3 rows and "C" give "A/B|3|C"; null without a page or
	 * settings.
	 */
	private String buildRowId(ComponentBuilder componentBuilder) {
		ChangeNotifier currentPage = TaxManager.getInstance().getCurrentFormPage();
		if (currentPage != null) {
			FormItem appendItem = (FormItem) currentPage.getItems(componentBuilder).next();
			if (appendItem != null) {
				DataElement datael = appendItem.getPageSettings();
				if (datael != null) {
					String path = datael.getParent().getParent().getFullPath();
					String element = datael.getName();

					return path + '|' + componentBuilder.getRowCount() + '|' + element;
				}
			}
		}
		return null;
	}
	
	@Override
	public void setTableName(String tableName) {
		super.setTableName(tableName);
		setEnabled(true);
		// Re-enabled first, then disabled only when a positive maximum is already reached, e.g.
		// max 5 with 5 rows; a maximum of 0 or less never disables.
		ComponentBuilder table = (ComponentBuilder) TaxManager.getInstance().getTaxModel().getElement(tableName);
		if(table.getMaxRows() > 0 && table.getRowCount() >= table.getMaxRows()) {
			setEnabled(false);
		}
	}

}
