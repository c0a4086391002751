/*
 * Provides a Swing table cell editor that, for each edit, asks a component factory for a form
 * component bound to the cell's data element. It can pair that component with a second string
 * field mapped from the column format, and places both in a holder panel that becomes the editor.
 * getTableCellEditorComponent fills the shared per-edit state (table, model, fields, components),
 * wires key, mouse, action, focus and observer listeners, and loads the field values; observer
 * updates later push model changes back into the components. stopCellEditing writes dirty
 * component values into the data elements and shows a balloon for any message; when invalid it
 * keeps the editor open and refocuses it. On success or cancel the observers are detached and
 * Destructible components destructed.
 */
package ch.talterio.jastine.gui;

import ch.talterio.jastine.model.ColumnFormat;
import ch.talterio.jastine.model.ColumnKind;
import ch.talterio.jastine.model.DataElement;
import ch.talterio.jastine.model.ComponentBuilder;
import ch.talterio.jastine.model.FormCheckValue;
import ch.talterio.jastine.model.DecimalField;
import ch.talterio.jastine.model.JstTableModel;
import ch.talterio.jastine.model.ModelElement;
import ch.talterio.jastine.model.StringField;
import ch.talterio.jastine.form.item.FormComponentProvider;
import ch.talterio.jastine.form.item.ComboItem;
import ch.talterio.jastine.form.item.DateField;
import ch.talterio.jastine.form.item.FormComponent;
import ch.talterio.jastine.form.item.FormLabel;
import ch.talterio.jastine.form.item.FormTextArea;
import ch.talterio.jastine.form.item.FormTextField;
import ch.talterio.jastine.form.item.LevelCell;
import ch.talterio.jastine.gui.form.item.SelfInitializingComponent;
import ch.talterio.jastine.form.item.ToggleItem;
import ch.talterio.jastine.border.FocusBorder;
import ch.talterio.jastine.border.FormElement;
import ch.talterio.jastine.barcode.BarcodeMessage;
import ch.talterio.jastine.TaxManager;
import ch.talterio.jastine.HelpRequest;
import ch.talterio.jfw.Destructible;
import ch.talterio.jfw.Localization;
import ch.talterio.jfw.types.date.CalendarDate;
import ch.talterio.jfw.gui.BalloonManager;
import ch.talterio.jfw.gui.ComponentPanel;
import ch.talterio.jfw.ui.EditorWrapper;
import ch.talterio.jfw.gui.DateChooser;
import ch.talterio.jfw.swing.EditorHolder;
import ch.talterio.jfw.gui.DateTextField;
import ch.talterio.jfw.gui.OwnerFrame;
import ch.talterio.jfw.widgets.JfwComboBox;
import ch.talterio.jfw.widgets.JfwTextField;
import ch.talterio.jfw.gui.DateTimeField;
import ch.talterio.jfw.widgets.LocalizedLabel;
import ch.talterio.jfw.gui.OwnerDialog;
import ch.talterio.jfw.gui.DirtyComponent;
import ch.talterio.jfw.gui.ContextMenu;
import ch.talterio.jfw.gui.CalculatorDialog;
import ch.talterio.jfw.widgets.JfwCheckBox;
import ch.talterio.jfw.gui.ActionMenuItem;
import ch.talterio.jfw.util.CalculatorModel;
import ch.talterio.jfw.util.StringUtils;

import java.awt.Component;
import java.awt.Container;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.text.DateFormat;
import java.util.Date;
import java.util.Observable;
import java.util.Observer;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.DefaultCellEditor;
import javax.swing.JComponent;
import javax.swing.JFormattedTextField;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;
import javax.swing.table.TableCellEditor;
import javax.swing.text.JTextComponent;

import org.apache.log4j.Logger;

/**
 * Default Implementierung eines TableCellEditors.
 * <p>
 * <h3>Beschreibung</h3>
 * <ul>
 * <li>Format mit TextField und formatter.</li>
 * </ul>
 * </p>
 */
public class JstTableCellEditor
	extends DefaultCellEditor
	implements TableCellEditor, ActionListener, Observer, FocusListener, Destructible
{
	/**
	 * {@link org.apache.log4j.Logger} for this class
	 */
	static final Logger logger = Logger.getLogger("jastine.gui.JstTableCellEditor");

	/**
	 * Builder returned by the table's getDataModel; its key selects the column format, and it
	 * resolves the secondary element by row and name.
	 */
	private ComponentBuilder tableContext;
	private JstTableModel tableModel;
	private DataElement primaryField;
	private DataElement secondaryField;
	private Component primaryComponent, secondaryComponent;
	/**
	 * A new holder is created on every edit; it is handed to the factory and returned as the
	 * editor component.
	 */
	private ComponentHolder editorPanel;
	private TableComponent editableTable;
	/**
	 * Column format fetched on every edit; it supplies the name mapping to a secondary field and
	 * the class name of the custom component factory.
	 */
	private ColumnFormat cellConfig;
	/**
	 * Re-entrancy guard for stopCellEditing. It is set while a stop runs and, after failed
	 * validation, stays set until the deferred refocus has run.
	 */
	private boolean stopping = false;
	/**
	 * Set after failed validation so that the next focusGained selects the primary component's
	 * text once.
	 */
	private boolean pendingFocus = false;

	/**
	 * Loaded lazily on first use, then cached for the editor's lifetime; destruct clears it.
	 */
	private ComponentFactory customComponentFactory = null;

	public JstTableCellEditor()
	{
		// The formatted text field is only the fallback editor, used when the factory yields no
		// component for a cell.
		super(new JFormattedTextField());
		// A single click starts editing instead of the default double click.
		setClickCountToStart(1);
	}

	/**
	 * 
	 * @see javax.swing.table.TableCellEditor#getTableCellEditorComponent(JTable,
	 *      Object, boolean, int, int)
	 */
	public Component getTableCellEditorComponent(
		JTable table, Object value, boolean isSelected, int row,
		int column)
	{
		// The view index is kept because the factory and the fallback editor receive it, while
		// model indices address the data.
		int viewColumn = column;
		column = table.convertColumnIndexToModel(column);
		// Converted through TableComponent, so this editor works only in TableComponent tables.
		row = ((TableComponent) table).convertRowIndexToModel(row);
		editableTable = (TableComponent) table;
		// A fresh holder is needed before setupComponent runs, since the factory receives it.
		editorPanel = new ComponentHolder();
		tableContext = ((TableComponent) table).getDataModel();

		tableModel = (JstTableModel) table.getModel();
		// Looked up with model coordinates, so sorting or column reordering in the view does not
		// pick a different element.
		ModelElement element = tableModel.getElementAt(row, column);

		// Get cell-configuration:
		cellConfig = TaxManager.getInstance().getTaxModelData().getFormat(tableContext.getKey());

		// Primary field and component:
		primaryField = null;
		// Elements that are not DataElements leave primaryField null; value loading and
		// editability handling are then skipped for them.
		if (element instanceof DataElement)
			primaryField = (DataElement) element;
		primaryComponent = setupComponent(viewColumn, element, primaryField);

		// Falls back to the inherited formatted text field when the factory returns null.
		if (primaryComponent == null)
			primaryComponent =
				super.getTableCellEditorComponent(table, value, isSelected, row, viewColumn);

		// Colors are applied to whichever component was chosen, including the fallback.
		ch.talterio.jastine.form.item.FormField.applyColors(primaryComponent, primaryField, true);

		// Secondary field and component:
		secondaryField = null;
		secondaryComponent = null;
		// If the mapping maps the primary element's name to another name, the element of that name
		// in the same row becomes the secondary field.
		Object mapped = cellConfig.getMapping().get(element.getName());
		if (mapped != null)
		{
			element = tableContext.getElement(row, mapped.toString());
			if (element instanceof DataElement)
			{
				secondaryField = (DataElement) element;
				// Two fields in one cell are allowed only when both are StringFields; otherwise
				// the secondary field is dropped and an error is logged.
				if (primaryField instanceof StringField && secondaryField instanceof StringField)
				{
					secondaryComponent = setupComponent(viewColumn, element, secondaryField);
					ch.talterio.jastine.form.item.FormField.applyColors(
						secondaryComponent,
						secondaryField,
						true);
				}
				else
				{
					secondaryField = null;
					logger.error("Zwei Felder in einer Tabellenspalte ist nur mit String-Feldern möglich!");
				}
			}
		}


		// Key and mouse adapters go on first, then the field observers, so later model changes
		// reach the components built above.
		addInputListeners();
		addFieldObservers();

		primaryComponent.requestFocus();
		primaryComponent.addFocusListener(this);
		if (secondaryComponent != null)
			secondaryComponent.addFocusListener(this);

		// The primary component is added first, so it precedes the secondary one in the holder.
		editorPanel.addEditorComponent(primaryComponent);
		if (secondaryComponent != null)
			editorPanel.addEditorComponent(secondaryComponent);

		return editorPanel;
	}

	/**
	 * Loads an appropriate {@link ComponentFactory}.
	 * @return Returns the {@link ComponentFactory}.
	 */
	private ComponentFactory loadCustomComponentFactory()
	{
		// The factory is resolved once from the first cell's format and then reused for every
		// later edit. Any exception, including an unknown class or one that is not a
		// ComponentFactory, falls back to JstFormComponentFactory.
		if (customComponentFactory == null)
		{
			try
			{
				// The class is loaded through the tax model's class loader, so factories packaged
				// with the model can be found.
				customComponentFactory =
					(ComponentFactory) Class
						.forName(cellConfig.getClassName(), true, TaxManager
							.getInstance()
							.getTaxModel()
							.getClass()
							.getClassLoader())
						.newInstance();
			} catch (Exception e)
			{
				customComponentFactory = new JstFormComponentFactory();
			}
		}

		return customComponentFactory;
	}

	/**
	 * Creates the editor component for a cell, hooks up its listeners and fills it with the field's value.
	 */
	private Component setupComponent(int viewColumn, ModelElement element, DataElement dataElement)
	{
		// Models implementing ColumnKind translate the view column before it is passed to the
		// factory.
		if (tableModel instanceof ColumnKind)
			viewColumn = ((ColumnKind) tableModel).mapColumn(viewColumn);

		FormComponent fc =
			loadCustomComponentFactory().createComponent(
				editorPanel,
				tableContext,
				cellConfig,
				viewColumn,
				element);
		// no component of the factory: the caller falls back to the default editor
		if (fc == null)
			return null;

		// Date and text fields report their action to this editor, which stops editing and moves
		// on; toggles stop editing but stay on the cell.
		if (fc instanceof DateField)
			((DateField) fc).getTextField().addActionListener(this);
		else if (fc instanceof JTextField)
			((JTextField) fc).addActionListener(this);
		else if(fc instanceof ToggleItem)
			((ToggleItem)fc).addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					stopCellEditing();
				}
			});
		
		
		// Self-initializing components load their own value, so only the others are filled from
		// the data element here.
		if (!(fc instanceof SelfInitializingComponent))
			this.setComponentValue((Component) fc, dataElement);

		// Editability is applied after the value is loaded, because read-only components reload
		// their display value from the field.
		applyEditability((Component) fc, dataElement);
		return (Component) fc;
	}

	/**
	 * Returns null; the edited values reach the data elements inside stopCellEditing rather than
	 * through this value.
	 */
	public Object getCellEditorValue()
	{
		return null;
	}

	/**
	 * Returns the holder panel, not the inherited formatted text field.
	 */
	public java.awt.Component getComponent()
	{
		return editorPanel;
	}

	/**
	 * Registers this editor as observer so update() refreshes the components when a field changes.
	 */
	private void addFieldObservers()
	{
		if (primaryField != null)
			primaryField.addObserver(this);
		if (secondaryField != null)
			secondaryField.addObserver(this);
	}

	/**
	 * Undoes the observer and focus registrations of this edit and destructs Destructible
	 * components. The key and mouse adapters are not removed here.
	 */
	private void removeListeners()
	{
		if (primaryField != null)
			primaryField.deleteObserver(this);
		if (secondaryField != null)
			secondaryField.deleteObserver(this);

		primaryComponent.removeFocusListener(this);

		if (primaryComponent instanceof Destructible)
			((Destructible) primaryComponent).destruct();

		if (secondaryComponent != null && secondaryComponent instanceof Destructible)
			((Destructible) secondaryComponent).destruct();

	}

	/**
	 * @see javax.swing.CellEditor#cancelCellEditing()
	 */
	public void cancelCellEditing()
	{
		// Listeners are removed before the superclass notifies the table that editing ended.
		removeListeners();
		super.cancelCellEditing();
	}

	/**
	 * 
	 * @see javax.swing.CellEditor#stopCellEditing()
	 */
	public boolean stopCellEditing()
	{
		// A stop that is already in progress, or a failed one awaiting refocus, makes this call
		// return false.
		if (stopping)
			return false;

		stopping = true;
		boolean valid = true;
		Component c = null;
		DataElement element = null;

		// One pass for the primary component, a second only when a secondary component exists.
		int numFields = 1;
		if (secondaryComponent != null)
			numFields = 2;

		// The loop ends at the first invalid field, so c and element still point to the failing
		// component for the refocus below.
		for (int i = 0; i < numFields && valid; i++)
		{
			if (i == 0)
			{
				c = primaryComponent;
				element = primaryField;
			}
			else if (i == 1)
			{
				c = secondaryComponent;
				element = secondaryField;
			}

			// Only these component kinds are written back, and only when they are DirtyComponents
			// marked dirty and their element has flag 2; others are left untouched.
			if ((c instanceof FormTextField
				|| c instanceof DateField
				|| c instanceof LevelCell
				|| c instanceof ToggleItem
				|| c instanceof ComboItem) && c instanceof DirtyComponent
				&& ((DirtyComponent) c).isDirty()
				&& element.hasFlag(2))
			{
				// The form is marked dirty even when the value is rejected; the component's dirty
				// flag is cleared only on success.
				valid = element.setValueIfValid(((FormComponent) c).getFormValue());
				element.getForm().setDirty(true);
				if (valid)
					((DirtyComponent) c).setDirty(false);

				// A value that was stored but left a message on the element still counts as
				// invalid, so the editor stays open.
				if (valid && element.getMessage() != null)
				{
					valid = false;
				}

				// Shows the message, if any, as a balloon on the component.
				showValidationMessage(c, element);
			}
		}

		if (!valid)
		{
			// The editor stays open. The refocus runs later on the event thread, after the current
			// event has been processed, and stopping stays true until then.
			pendingFocus = true;

			final Component focuseComponent = c;
			SwingUtilities.invokeLater(new Runnable()
			{
				public void run()
				{
					editableTable.changeSelection(
						editableTable.getEditingRow(),
						editableTable.getEditingColumn(),
						false,
						false);
					focuseComponent.requestFocus();
					stopping = false;
				}
			});
		}
		else
		{
			// The guard is reset before the listeners are removed and the table is notified.
			stopping = false;
			removeListeners();
			super.stopCellEditing();
		}

		return valid;
	}

	private void showValidationMessage(Component c, DataElement element)
	{
		// The message is consumed here, so it is shown only once.
		LocalizedMessage msg = element.consumeMessage();
		if (msg != null)
		{
			Object[] args = msg.getArguments();
			if (args != null)
			{
				// CalendarDate arguments are replaced in the array by formatted date strings
				// before the message text is built.
				for (int i = 0; i < args.length; i++)
				{
					if (args[i] instanceof CalendarDate)
						args[i] = this.formatDate((CalendarDate) args[i]);
				}
			}

			String title = Localization.getInstance().getString("_ValidationMsgTitle");
			String message =
				Localization.getInstance().getFormattedString(msg.getKey(), msg.getArguments());

			// The balloon is anchored at the editor component.
			BalloonManager.getInstance().showBalloon(c, title, message);
		}
	}

	/**
	 * Formatiert eine CalendarValue, falls möglich.
	 * 
	 * @param tag CalendarValue to format.
	 * @return Gibt das formatierte Datum zurück.
	 */
	private String formatDate(CalendarDate tag)
	{
		// Uses date format 2 of the tax model data; a null date yields an empty string.
		DateFormat df = null;
		df = TaxManager.getInstance().getTaxModelData().getDateFormat(2);

		if (tag != null)
			return df.format(tag.getTime());

		return "";
	}

	/**
	 * Chooses the field by component identity. Any component other than the secondary one, such as
	 * the ComponentPanel parent passed from mouseClicked, maps to primaryField.
	 */
	private void markDirtyAndRefresh(Component c)
	{
		DataElement field = null;
		if (c == secondaryComponent)
			field = secondaryField;
		else
			field = primaryField;

		// Runs the field's action and marks the form dirty, then re-applies editability so the
		// component reflects the new state.
		field.executeAction();
		field.getForm().setDirty(true);

		applyEditability(c, field);
	}

	private void applyEditability(Component c, DataElement field)
	{
		// With no field, the only effect is making the component focusable.
		if (field != null)
		{
			// Flag 2 decides whether the component is editable or shown read-only.
			if (field.hasFlag(2))
			{
				if (c instanceof EditorWrapper)
					((EditorWrapper) c).setEditable(true);
				else if (c instanceof DateTextField)
					((DateTextField) c).setEditable(true);
				else if (c instanceof JfwTextField)
					((JfwTextField) c).setEditable(true);
				else if (c instanceof JfwCheckBox)
					((JfwCheckBox) c).setEnabled(true);
				else if (c instanceof JfwComboBox)
					((JfwComboBox) c).setEnabled(true);
			}
			else
			{
				// Read-only components are refreshed from the field: date components from
				// getFormatter through StringUtils.toDate, text fields from getObjectValue.
				if (c instanceof EditorWrapper)
				{
					((EditorWrapper) c).setEditable(false);
					((EditorWrapper) c).setSelectedDate(StringUtils.toDate(field.getFormatter()));
				}
				else if (c instanceof DateTextField)
				{
					((DateTextField) c).setEditable(false);
					((DateTextField) c).setFormattedDate(StringUtils.toDate(field.getFormatter()));
				}
				else if (c instanceof JfwTextField)
				{
					((JfwTextField) c).setEditable(false);
					((JfwTextField) c).setValue(field.getObjectValue());
				}
				else if (c instanceof JfwCheckBox)
					((JfwCheckBox) c).setEnabled(false);
				else if (c instanceof JfwComboBox)
					((JfwComboBox) c).setEnabled(false);
					
				
			}
			
			// Layout mode 1: mark the component as table editor and set up its border
			if(1 == TaxManager.getInstance().getTaxModel().getLayoutMode()){
				((JComponent)c).putClientProperty("jstTableEditor", new Boolean(true));
				// The border handling applies only to FormElements; other components keep their
				// border.
				FormElement fe = c instanceof FormElement? (FormElement) c : null;
				if(null!= fe){
					if(!fe.hasBorder()){
						((JComponent)c).setBorder(null);
					}else{
						// Any nonzero inset makes the OR nonzero. For example, margin (0, 2, 0, 0)
						// gives 2 and an empty border 2 pixels wide on the left. A null or
						// all-zero margin leaves b null, which clears the border.
						Insets mi = fe.getMargin();
						Border b = null;
						if(null != mi && 0!=( 
								mi.top | mi.left | mi.bottom | mi.right)){
							b = BorderFactory.createEmptyBorder(
								mi.top, mi.left, mi.bottom, mi.right);
							((JComponent)c).setBorder(null);
						}
						((JComponent)c).setBorder(b);
						// Unless the component now reports a FocusBorder, a FocusBorder with a
						// null argument replaces the border just set.
						if(!(((JComponent)c).getBorder() instanceof FocusBorder))
							((JComponent)c).setBorder(new FocusBorder( null));
					}
				}
			}else
				ch.talterio.jastine.form.item.FormField.applyColors(c, field, true);
			// Focus is requested for the holder first, then for the component, whose text is then
			// selected.
			editorPanel.requestFocusInWindow();
			c.requestFocusInWindow();
			selectAllText(c);
		}
		// Runs whether or not a field exists.
		c.setFocusable(true);
	}

	private void setComponentValue(Component c, DataElement element)
	{
		// Components without a data element keep their content.
		if (element == null)
			return;
		Object value = element.getObjectValue();

		// Dispatch is by component type in this order; a component matching several types gets the
		// first matching branch.
		if (c instanceof JfwTextField)
			((JfwTextField) c).loadValue(value);
		else if (c instanceof FormTextArea)
			((FormTextArea) c).getTextArea().setTextValue((String) value);
		else if (c instanceof DateChooser)
			((DateChooser) c).setDate((Date) value);
		else if (c instanceof EditorWrapper)
			((EditorWrapper) c).setDate((Date) value);
		else if (c instanceof DateTextField)
			((DateTextField) c).setDate((Date) value);
		else if (c instanceof DateTimeField)
			((DateTimeField) c).setDateValue((Date) value);
		else if (c instanceof LocalizedLabel)
		{
			// Double and Date values are formatted from primaryField, whichever component is being
			// filled.
			if (primaryField != null)
			{
				if (value instanceof String || value == null)
					((LocalizedLabel) c).setLabelText((String) value);
				else if (value instanceof Double)
					((LocalizedLabel) c).setLabelText(primaryField.getFormattedText());
				else if (value instanceof Date)
				{
					DateFormat df;
					// A FormLabel's indent selects the date format; other labels use format 2.
					if (c instanceof FormLabel)
						df =
							TaxManager.getInstance().getTaxModelData().getDateFormat(
								((FormLabel) c).getIndent());
					else
						df = TaxManager.getInstance().getTaxModelData().getDateFormat(2);

					CalendarDate dateVal = primaryField.getFormatter();
					if (dateVal != null)
						((LocalizedLabel) c).setLabelText(df.format(dateVal.getTime()));
					else
						((LocalizedLabel) c).setLabelText("");
				}
			}
		}
		else if (c instanceof JfwComboBox)
		{
			// Numeric mode selects by index from the field's numeric value truncated to int; for
			// example 2.9 selects index 2.
			if (((JfwComboBox) c).isNumericMode())
				((JfwComboBox) c).selectIndex((int) primaryField.getNumericValue());
			else
				((JfwComboBox) c).selectItem((String) value);
		}
		else if (c instanceof JfwCheckBox)
		{
			// Checked only when the value equals 1.0; null leaves the box unchecked.
			if (value != null)
				((JfwCheckBox) c).setChecked(((Double) value).doubleValue() == 1.0);
			else
				((JfwCheckBox) c).setChecked(false);
		}
		else if (c instanceof FormComponentProvider && value != null)
		{
		    ((FormComponentProvider) c).setBarcode((BarcodeMessage) value);
		}
	}

	private void addInputListeners()
	{
		// For an EditorWrapper the key listener goes on its inner text field, where the key events
		// arrive.
		Component component = primaryComponent;

		if (primaryComponent instanceof EditorWrapper)
			component = ((EditorWrapper) primaryComponent).getTextField();

		// Handles navigation and the function keys for one editor component and its field.
		class EditorKeyAdapter extends KeyAdapter
		{
			Component target = null;
			DataElement element = null;

			public EditorKeyAdapter(Component target, DataElement element)
			{
				this.target = target;
				this.element = element;
			}

			public void keyPressed(KeyEvent event)
			{
				// Enter is consumed so the table does not handle it too; the move to the next cell
				// happens only if stopping succeeds.
				if (event.getKeyCode() == KeyEvent.VK_ENTER)
				{
					event.consume();
					if (stopCellEditing())
						editableTable
							.getActionMap()
							.get("selectNextColumnCell")
							.actionPerformed(new ActionEvent(editableTable, 0, ""));
				}
				else if (event.getKeyCode() == KeyEvent.VK_TAB && event.isShiftDown())
				{
					// Shift+Tab stops editing and moves to the previous cell, again only on
					// success.
					event.consume();
					if (stopCellEditing())
						editableTable
							.getActionMap()
							.get("selectPreviousColumnCell")
							.actionPerformed(new ActionEvent(editableTable, 0, ""));
				}
				else if (event.getKeyCode() == KeyEvent.VK_F10 && event.isShiftDown())
				{
					// Shift+F10 opens the context menu at a fixed offset, since there is no mouse
					// position.
					event.consume();
					ContextMenu popupMenu = createPopupMenu(target, element);
					if (popupMenu != null)
						popupMenu.show(target, 20, 20);

					return;
				}
				else if (event.getKeyCode() == KeyEvent.VK_F11)
				{
					// The event source is the component that got the key, so the calculator result
					// is written into it when it is a text component.
					createCalculatorAction().actionPerformed(
						new ActionEvent(event.getSource(), 0, null));

					return;
				}
				else if (event.getKeyCode() == KeyEvent.VK_F1 )
				{
					// The help request collects the table name, the selected column's name, the
					// column title, the form name joined with the form id, and the form name
					// alone; null parts are skipped.
					HelpRequest helpreq = new HelpRequest(editableTable.getColumnInfo().getTableName());
					String colName = editableTable.getColumnInfo().getColumnName(editableTable.getSelectedColumn());
					if(colName != null){
						helpreq.add(colName);
					}
					String label = editableTable.getColumnInfo().getColumnTitle();
					if(label != null){
						helpreq.add(label);
					}
					String formTitel = TaxManager.getInstance().getCurrentFormPage().getForm().getModel().getName()+""+TaxManager.getInstance().getCurrentFormPage().getFormId();
					if(formTitel != null){
						helpreq.add(formTitel);
					}
					String gruppenName = TaxManager.getInstance().getCurrentFormPage().getForm().getModel().getName();
					if(gruppenName != null){
						helpreq.add(gruppenName);
					}
					TaxManager.getInstance().showHelp(helpreq);
					return;

				}

				// All other keys go to the auto/manual key handling for the field.
				ch.talterio.jastine.form.item.FormField.handleAutoManKey(event, element);
			}
		}

		// Earlier adapters of this local class are removed first, so a reused component does not
		// stack handlers across edits.
		KeyListener[] keyListeners = component.getKeyListeners();
		for (int i = 0; i < keyListeners.length; i++)
			if (keyListeners[i] instanceof EditorKeyAdapter)
				component.removeKeyListener(keyListeners[i]);
		// The adapter's target is the primary component itself, even when it listens on the
		// wrapper's inner text field.
		component.addKeyListener(new EditorKeyAdapter(primaryComponent, primaryField));
		if (secondaryComponent != null)
			secondaryComponent.addKeyListener(
				new EditorKeyAdapter(secondaryComponent, secondaryField));

		class EditorMouseAdapter extends MouseAdapter
		{
			Component target = null;
			DataElement element = null;

			public EditorMouseAdapter(Component target, DataElement element)
			{
				this.target = target;
				this.element = element;
			}

			public void mousePressed(MouseEvent event)
			{
				if (event.isPopupTrigger())
				{
					// Popups are checked on both press and release because platforms differ in
					// which event is the popup trigger; the menu opens only if the target has or
					// can take focus.
					if (target.requestFocusInWindow() || target.hasFocus())
					{
						ContextMenu popupMenu = createPopupMenu(target, element);
						if (popupMenu != null)
							popupMenu.show(target, event.getX(), event.getY());
					}
				}
			}
			public void mouseReleased(MouseEvent event)
			{
				if (event.isPopupTrigger())
				{
					if (target.requestFocusInWindow() || target.hasFocus())
					{
						ContextMenu popupMenu = createPopupMenu(target, element);
						if (popupMenu != null)
							popupMenu.show(target, event.getX(), event.getY());
					}
				}
			}
			public void mouseClicked(MouseEvent event)
			{
				if (element != null)
				{
					// A double click on a dirty-flagged element toggles it, using either the
					// ComponentPanel that was clicked or the clicked component's ComponentPanel
					// parent.
					if (element.isDirtyFlagged() && event.getClickCount() == 2)
					{
						if (event.getSource() instanceof ComponentPanel)
						{
							markDirtyAndRefresh((Component) event.getSource());
							ch.talterio.jastine.form.item.FormField.applyColors(target, element, true);
						}
						else if (event.getSource() instanceof Component)
						{
							Container cont = ((Component) event.getSource()).getParent();
							if (cont != null && cont instanceof ComponentPanel)
							{
								markDirtyAndRefresh(cont);
								ch.talterio.jastine.form.item.FormField.applyColors(target, element, true);
							}
						}
					}
				}
			}
		}

		// Same de-duplication for mouse adapters, applied to the primary component only.
		MouseListener[] mouseListeners = primaryComponent.getMouseListeners();
		for (int i = 0; i < mouseListeners.length; i++)
			if (mouseListeners[i] instanceof EditorMouseAdapter)
				primaryComponent.removeMouseListener(mouseListeners[i]);
		primaryComponent.addMouseListener(new EditorMouseAdapter(primaryComponent, primaryField));

		if (secondaryComponent != null)
			secondaryComponent.addMouseListener(
				new EditorMouseAdapter(secondaryComponent, secondaryField));
	}

	/**
	 * Builds the context menu for an editor component; returns null if it has no entries.
	 */
	private ContextMenu createPopupMenu(Component component, DataElement element)
	{
		// Items come from the primary field's actions, whichever component the menu is for,
		// followed by a separator.
		ContextMenu popupMenu = new ContextMenu();

		if (primaryField != null)
		{
			Action[] actions = primaryField.getActions();
			if (actions != null)
			{
				for (int i = 0; i < actions.length; i++)
					popupMenu.add(new ActionMenuItem(actions[i]));

				popupMenu.addSeparator();
			}
		}

		// The auto/manual toggle is offered only for dirty-flagged elements.
		if (element != null && element.isDirtyFlagged())
			popupMenu.add(new ActionMenuItem(createToggleAction(component, element)));

		// The calculator is offered for DecimalFields with flag 2 that are not FormCheckValues.
		if (element != null
			&& element instanceof DecimalField
			&& !(element instanceof FormCheckValue)
			&& element.hasFlag(2))
		{
			popupMenu.add(new ActionMenuItem(createCalculatorAction()));
		}

		// An empty menu becomes null so callers skip showing it; a separator alone already counts
		// as an entry.
		if (popupMenu.getComponentCount() == 0)
		{
			popupMenu = null;
		}

		return popupMenu;
	}

	private EditorHolder createToggleAction(final Component t, final DataElement s)
	{
		// The toggle runs only when the event source is a Component, and it acts on the captured
		// target and field.
		return new EditorHolder("_statusAutoManuellUmschalten", "_statusAutoManuellUmschaltenToolTip")
		{
			public void performAction(ActionEvent e)
			{
				if (e.getSource() instanceof Component)
				{
					markDirtyAndRefresh(t);
					ch.talterio.jastine.form.item.FormField.applyColors(t, s, true);
				}
			}
		};
	}

	/**
	 * Creates a calculator action
	 * 
	 * @return The calculator action
	 */
	private EditorHolder createCalculatorAction()
	{
		EditorHolder action =
			new EditorHolder("_calculator", "_calculatorToolTip")
			{
				public void performAction(ActionEvent e)
				{
					CalculatorModel model = new CalculatorModel();
					// Walks up the parents from the table to the first OwnerFrame or OwnerDialog,
					// which then owns the calculator dialog.
					Component parent = editableTable;

					while (!(parent instanceof OwnerFrame) && !(parent instanceof OwnerDialog))
					{
						parent = parent.getParent();
					}
					CalculatorDialog calcDialog;
					if (parent instanceof OwnerFrame)
					{
						calcDialog = new CalculatorDialog((OwnerFrame) parent, model, true);
					}
					else
					{
						calcDialog = new CalculatorDialog((OwnerDialog) parent, model, true);
					}
					calcDialog.showDialog();

					// Nothing is written when the dialog leaves no result.
					if (model.getResult() != null)
					{
						// When invoked from a context menu item, the source is replaced by the
						// component that opened the menu.
						Object source = e.getSource();
						if (source instanceof ActionMenuItem)
						{
							ActionMenuItem item = (ActionMenuItem) source;
							if (item.getParent() instanceof ContextMenu)
							{
								ContextMenu popupMenu = (ContextMenu) item.getParent();
								source = popupMenu.getInvoker();
							}
						}
						if (source instanceof JTextComponent)
						{
							JTextComponent textComp = (JTextComponent) source;
							// The result text is selected and the component is marked dirty, so
							// stopCellEditing writes it back.
							textComp.setText(calcDialog.getResultText());
							textComp.selectAll();
							if (source instanceof DirtyComponent)
								((DirtyComponent) source).setDirty(true);
						}
					}
				}
			};
		// The F11 accelerator is shown in the menu; the key itself is handled by EditorKeyAdapter.
		action.putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_F11, 0));

		return action;
	}

	/**
	 * 
	 * @see java.awt.event.ActionListener#actionPerformed(ActionEvent)
	 */
	public void actionPerformed(ActionEvent evt)
	{
		// Triggered by the date and text fields: stop editing, then move to the next cell only if
		// stopping succeeded.
		if (stopCellEditing())
			editableTable
				.getActionMap()
				.get("selectNextColumnCell")
				.actionPerformed(new ActionEvent(editableTable, 0, ""));
	}

	/**
	 * 
	 * @see java.util.Observer#update(Observable, Object)
	 */
	public void update(Observable o, Object arg)
	{
		// The component is picked by observable identity; any observable other than the secondary
		// field updates the primary component.
		Component target = null;

		if (secondaryField == o)
			target = secondaryComponent;
		else
			target = primaryComponent;

		setComponentValue(target, (DataElement) o);
	}

	/**
	 * 
	 * @see ch.talterio.jfw.Destructible#destruct()
	 */
	public void destruct()
	{
		// Drops the table, context and factory references; the next getTableCellEditorComponent
		// call sets the first two again.
		tableContext = null;
		editableTable = null;
		customComponentFactory = null;
	}
	/**
	 * @see java.awt.event.FocusListener#focusGained(java.awt.event.FocusEvent)
	 */
	public void focusGained(final FocusEvent e)
	{
		// One-shot selection after a failed validation; later focus gains leave the text selection
		// alone.
		if (pendingFocus)
		{

			pendingFocus = false;
			selectAllText(primaryComponent);

		}

	}

	/**
	 * @see java.awt.event.FocusListener#focusLost(java.awt.event.FocusEvent)
	 */
	public void focusLost(FocusEvent e)
	{

	}

	private void selectAllText(Component c)
	{
		// The original component is kept because a wrapper, not its inner field, carries the dirty
		// flag.
		Component cc = c;
		boolean dirty = false;
		if (c instanceof EditorWrapper)
			c = ((EditorWrapper) c).getTextField();

		if (c instanceof JTextComponent)
		{
			// The dirty state is saved before the text is set back to itself and restored
			// afterwards, so selecting the text does not change it.
			if(cc instanceof DirtyComponent)
				dirty = ((DirtyComponent)cc).isDirty();
			((JTextComponent) c).setText(((JTextComponent) c).getText());
			((JTextComponent) c).selectAll();
			if(cc instanceof DirtyComponent)
				((DirtyComponent)cc).setDirty(dirty);
		}
	}
}
