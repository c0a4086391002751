package ch.talterio.jastine.mask.action;

import ch.talterio.jastine.TaxManager;
import ch.talterio.jastine.gui.ChangeNotifier;
import ch.talterio.jastine.model.ComponentBuilder;
import ch.talterio.jastine.model.Form;
import ch.talterio.jastine.model.FormInstance;
import ch.talterio.jastine.model.Row;
import ch.talterio.jfw.ResourceLoader;

import java.awt.event.ActionEvent;
import java.util.Iterator;

import javax.swing.ImageIcon;

/**
 * 
 * This class defines an action for deleting a row of a table.<br> 
 * If a table name is set via {@link JstMaskDeleteAction#setTableName(String)}, the currently displayed
 * form instance is not used as target of the deletion.
 *
 */
public class JstMaskDeleteAction extends JstAbstractMaskTableAction {
	/**
	 * Set only through setTableName; the base constructor also calls it when the container is a
	 * table, so this flag is true in that case too.
	 */
	private boolean explicitTarget;
	
	public JstMaskDeleteAction(Form form) {
		super(form, "_buttonLoeschen", "_buttonLoeschenToolTip", new ImageIcon(ResourceLoader.getInstance().getResource("document_delete.png")));
	}
	
	public JstMaskDeleteAction(FormInstance formInstance) {
		this(formInstance.getForm());
	}

	/**
	 * Perform the delete action and redraw the page.
	 */
	@Override
	protected void performAction(ActionEvent event, Form form, ComponentBuilder componentBuilder) {

		FormInstance formInstance = null;
		
		ChangeNotifier currentPage = TaxManager.getInstance().getCurrentFormPage();
		if (currentPage == null) return;

		FormInstance givenFormInstance = currentPage.getFormInstance();
		
		if(currentPage.isTableMode()) {
			
			FormInstance rowFormInstance = null;
			// Only the first selected row is considered; later selections are ignored.
			Iterator iter = componentBuilder.getRows();
			// Row instance keys have the form "prefix|rowKey", for example "AB|3"; the key prefix,
			// when set, replaces the form name.
			String rowKeySubstring = form.getName();
			if(getKeyPrefix() != null) {
				rowKeySubstring = getKeyPrefix();
			}
			
			while(iter.hasNext()) {
				Row aRow = (Row) iter.next();
				if(aRow.isSelected()) {				
					String rowKey = String.format("%1$s|%2$s", rowKeySubstring, aRow.getKey());
					rowFormInstance = TaxManager.getInstance().getTaxModelData().findInstance(rowKey);
					TaxManager.getInstance().hideFormPage();
					break;
				}
			}
			
			// Without a form instance for a selected row the row is deleted by its index below
			if(rowFormInstance != null) {
				formInstance = rowFormInstance;
			}
		} else if(explicitTarget == false) {
			// Action has not explicit target => use currently displayed form instance
			formInstance = currentPage.getFormInstance();	
			
		} else {
			// Action has explitcit target
		}

		// If formInstance is set, we delete it
		if (formInstance != null) {
			// The row index is the position of the instance among all instances of its form,
			// assumed to match the row order of the table.
			Iterator i = TaxManager.getInstance().getTaxModelData().getInstancesOf(formInstance.getForm());
			int r = 0;
			boolean found = false;
			while (i.hasNext()) {
				if (i.next() == formInstance) {
					found = true;
					break;
				}
				r++;
			}
			
			if (found) {
				TaxManager.getInstance().hideFormPage();
				componentBuilder.removeRow(r);
				// If the key still resolves after removal, the same form is shown again; otherwise
				// the page falls back to the parent form.
				if (TaxManager.getInstance().getTaxModelData().findInstance(formInstance.getKey()) != null) {
					TaxManager.getInstance().showFormPage(formInstance.getForm().getName(), 1);
				} else {
					TaxManager.getInstance().showFormPage(form.getParentForm().getName(), 1);
				}
			} else {
				//im Formular nicht editierte Zeile heisst im TaxModell noch nicht erfasst => ignorieren
			}
		} else { 
			// Fallback when no instance matched: the first selected row is removed by its table
			// index.
			int index = 0;
			boolean found = false;
			Iterator i = componentBuilder.getRows();
			while (i.hasNext()) {
				Row row = (Row) i.next();
				if (row.isSelected()) {
					found = true;
					break;
				}
				index++;
			}
			if (found) {
				TaxManager.getInstance().hideFormPage();
				componentBuilder.removeRow(index);
			} else {
				//no selected row => do nothing
			}
		}

		// In table mode or with an explicit target the page hidden above is shown again.
		if(currentPage.isTableMode() || explicitTarget == true) {
			// Show the page again that was displayed before the action
			TaxManager.getInstance().showFormPage(givenFormInstance, currentPage.getTabIndex());
		}
	}

	@Override
	public void setTableName(String tableName) {
		// Marks the action as explicitly targeted before storing the name; a non-table-mode delete
		// then skips the current instance.
		explicitTarget = true;
		super.setTableName(tableName);
	}
}
