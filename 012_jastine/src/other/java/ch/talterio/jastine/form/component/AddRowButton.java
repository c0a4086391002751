/*
 * A borderless icon button that adds a row by delegation: when clicked in view mode 1, it finds
 * the data component on its form page whose data source is the target table and fires that
 * component's field-button trigger action. It keeps no row state beyond the target table.
 */
package ch.talterio.jastine.form.component;

import ch.talterio.jastine.AppContext;
import ch.talterio.jastine.ComponentFinder;
import ch.talterio.jastine.form.FormPage;
import ch.talterio.jastine.form.component.widget.api.DataComponent;
import ch.talterio.jastine.model.DataTable;
import ch.talterio.jfw.ResourceLoader;

import java.awt.Component;
import java.awt.event.ActionEvent;

import javax.swing.ImageIcon;

public class AddRowButton extends IconButton implements ValueHolder {

	
	/**
	 * The table whose data component receives the click; while it is null, clicks do nothing.
	 */
	private DataTable targetRow;
	
	public AddRowButton() {
		super();
		applyIcon(new ImageIcon(ResourceLoader.getInstance().getResource("row_add_after.png"))); //$JL-NLS$
		this.setToolTipText("_tableSelection.actionAdd"); //$JL-NLS$
		this.setContentAreaFilled(false);
	}

	public void setTargetRow(DataTable targetRow) {
		this.targetRow = targetRow;
	}
	
	public DataTable getTargetRow() {
		return this.targetRow;
	}
	
	/**
	 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
	 */
	@Override
	public void actionPerformed(ActionEvent event) {
		// In any view mode other than 1 the click is ignored.
		if (AppContext.getInstance().getSettings().getViewMode() == 1) {
			
			FieldComponent displayComp = ComponentFinder.findFieldComponent(this);
			// Without a parent form or a target table there is nothing to search, so the click
			// does nothing.
			if (displayComp.getParentForm() != null && this.targetRow != null) {
				FormPage visualPage = (FormPage) displayComp.getParentForm();
				int childComps = visualPage.getComponentCount();
	
				// Children are scanned from last to first, so if several data components share the
				// table, the one added last is triggered.
				for (int i = childComps -1 ; i >= 0; i--) {
					Component c = visualPage.getComponent(i);
					
					if (c instanceof DataComponent) {
						DataComponent df = (DataComponent) c;
						// The match is by identity, so an equal but distinct table does not match.
						if (df.getDataSource() == this.targetRow) {
							df.getFieldButton().getTriggerAction().actionPerformed(null);
							return;
						}
					}
				}
			}
		}

	}

	/**
	 * @see ValueHolder#getValue2()
	 */
	public Object getValue2() {
		return null;
	}


}
