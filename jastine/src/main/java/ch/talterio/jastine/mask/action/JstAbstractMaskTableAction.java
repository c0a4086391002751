package ch.talterio.jastine.mask.action;

import ch.talterio.jastine.TaxManager;
import ch.talterio.jastine.model.ComponentBuilder;
import ch.talterio.jastine.model.ModelNode;
import ch.talterio.jastine.model.Form;
import ch.talterio.jfw.swing.EditorHolder;

import java.awt.event.ActionEvent;

import javax.swing.Icon;

/**
 * Base for table row actions: remembers the mask and table names at construction and resolves them
 * again on every dispatch, so the action always works on the current model objects.
 */
public abstract class JstAbstractMaskTableAction extends EditorHolder {
	private String maskName;
	private String tableName;
	private String keyPrefix;
	
	public JstAbstractMaskTableAction(Form form, String resourceName, String resourceDescription, Icon icon) {
		super(resourceName, resourceDescription, icon);
		maskName = form.getName();
		
		String containerPathElement = form.getFieldName().getPath();
		// A trailing "#" path is cut by two characters, not one, so both the "#" and the character
		// before it are removed before the container element is looked up.
		if(containerPathElement.endsWith("#")) {
			containerPathElement = containerPathElement.substring(0, containerPathElement.length() - 2);
		}
		
		ModelNode containerPathElementForm = TaxManager.getInstance().getTaxModel().getElement(containerPathElement);
		// The table name stays null when the container element is not a ComponentBuilder;
		// dispatching then looks up a null name.
		if(containerPathElementForm instanceof ComponentBuilder) {
			setTableName(((ComponentBuilder)containerPathElementForm).getName());
		}
	}

	public void setTableName(String tableName) {
		this.tableName = tableName;
	}
	
	public String getKeyPrefix() {
		return keyPrefix;
	}

	public void setKeyPrefix(String keyPrefix) {
		this.keyPrefix = keyPrefix;
	}

	protected String getTableName() {
		return tableName;
	}

	/**
	 * Does define a final action return the action implemented by the extending class via {@link JstAbstractMaskTableAction#performAction(java.awt.event.ActionEvent, ch.talterio.jastine.model.Form, ComponentBuilder)}
	 */
	@Override
	protected final void performAction(ActionEvent e) {		
		// The form and the table are looked up fresh on every dispatch; the cast fails if the
		// table name now resolves to another element type.
		performAction(e, TaxManager.getInstance().getTaxModelData().findForm(maskName), (ComponentBuilder) TaxManager.getInstance().getTaxModel().getElement(tableName));
	}

	/**
	 * This method is shared and therefor protected. The performed action can not be determined by this class
	 * 
	 * @param event The ActionEvent that was dispatched by {@link JstAbstractMaskTableAction#performAction(java.awt.event.ActionEvent)}
	 * @param parentForm The tax model data mask that is represented by one line of this table 
	 * @param componentBuilder The tax model component item that represents the table
	 */
	protected abstract void performAction(ActionEvent event, Form parentForm, ComponentBuilder componentBuilder);
}
