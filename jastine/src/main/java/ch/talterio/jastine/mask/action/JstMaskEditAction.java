package ch.talterio.jastine.mask.action;

import ch.talterio.jastine.TaxManager;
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
 * This class defines an action for editing the selected rows of a table.<br> 
 * The form instance of a row is looked up by {@link JstAbstractMaskTableAction#getKeyPrefix()} (else the form's name) and the key of the row.
 *
 */
public class JstMaskEditAction extends JstAbstractMaskTableAction {
	public JstMaskEditAction(Form form) {
		super(form, "_buttonBearbeiten", "_buttonBearbeitenToolTip", new ImageIcon(ResourceLoader.getInstance()
				.getResource("document_edit.png")));
	}

	public JstMaskEditAction(FormInstance formInstance) {
		this(formInstance.getForm());
	}
	
	@Override
	protected void performAction(ActionEvent event, Form parentForm, ComponentBuilder componentBuilder) {
		Iterator iter = componentBuilder.getRows();
		
		while(iter.hasNext()) {
			Row aRow = (Row) iter.next();
			if(aRow.isSelected()) {
				// The key prefix, when set, replaces the form name, as in the new and delete actions.
				// Every selected row with an instance opens its own page.
				String rowKey = String.format("%1$s|%2$s", getKeyPrefix() != null ? getKeyPrefix() : parentForm.getName(), aRow.getKey());
				FormInstance formInstance = TaxManager.getInstance().getTaxModelData().findInstance(rowKey);
				
				if(formInstance != null)	{
					TaxManager.getInstance().showFormPage(formInstance, 1);	
				}
			}
		}
	}
}
