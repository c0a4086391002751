/*
 * Provides the Swing cell editor for a JstTable. It builds one or two editor components per cell
 * through a pluggable EditorFactory and wraps them in a new EditorPanel.
 * getTableCellEditorComponent finds the cell's CellStyle and, through the editor context's
 * properties, an optional secondary StringField on the same row, then attaches key, mouse, focus
 * and observer listeners. stopCellEditing validates dirty components through their fields and
 * either ends the edit or defers refocusing the failing component; cancelCellEditing only
 * detaches. While an edit is open, field changes are pushed back into the components through
 * update, and the key listeners provide Enter and Shift+Tab navigation, a context menu, a
 * calculator and help lookup.
 */
package ch.talterio.jastine.pdf;

import ch.talterio.jastine.AppContext;
import ch.talterio.jastine.model.CalculableField;
import ch.talterio.jastine.model.CellLayout;
import ch.talterio.jastine.model.CellStyle;
import ch.talterio.jastine.model.CellValue;
import ch.talterio.jastine.model.ColumnMapper;
import ch.talterio.jastine.model.EditorContext;
import ch.talterio.jastine.model.JstTableModel;
import ch.talterio.jastine.model.ReadOnlyField;
import ch.talterio.jastine.model.StringField;
import ch.talterio.jastine.StringList;
import ch.talterio.jastine.barcode.Barcode;
import ch.talterio.jastine.pdf.ui.field.BarcodeCell;
import ch.talterio.jastine.field.CheckCell;
import ch.talterio.jastine.field.ComboCell;
import ch.talterio.jastine.pdf.ui.field.DateCell;
import ch.talterio.jastine.pdf.ui.field.EditableCell;
import ch.talterio.jastine.field.EditorComponent;
import ch.talterio.jastine.field.FieldPanel;
import ch.talterio.jastine.pdf.ui.field.FormattedCell;
import ch.talterio.jastine.pdf.ui.field.PlainField;
import ch.talterio.jastine.pdf.ui.field.ActionCell;
import ch.talterio.jastine.pdf.ui.field.TextCell;
import ch.talterio.jastine.pdf.ui.field.container.CellBorder;
import ch.talterio.jastine.pdf.ui.field.container.FormContainer;
import ch.talterio.jfw.Destructible;
import ch.talterio.jfw.Messages;
import ch.talterio.jfw.data.calendar.CalendarValue;
import ch.talterio.jfw.gui.CalculatorDialog;
import ch.talterio.jfw.swing.CheckBoxField;
import ch.talterio.jfw.gui.ContextMenu;
import ch.talterio.jfw.swing.DateEditable;
import ch.talterio.jfw.swing.DateField;
import ch.talterio.jfw.swing.DateInputField;
import ch.talterio.jfw.swing.DateTextField;
import ch.talterio.jfw.swing.DirtyTrackable;
import ch.talterio.jfw.swing.MenuItem;
import ch.talterio.jfw.MessageBox;
import ch.talterio.jfw.swing.NamedAction;
import ch.talterio.jfw.swing.OwnerDialog;
import ch.talterio.jfw.swing.OwnerFrame;
import ch.talterio.jfw.gui.TextField;
import ch.talterio.jfw.swing.TextInput;
import ch.talterio.jfw.swing.TimeField;
import ch.talterio.jfw.swing.ValueField;
import ch.talterio.jfw.tools.Calculator;
import ch.talterio.jfw.tools.DateTools;

import java.awt.Component;
import java.awt.Container;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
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
 * Zelleditor für eine JstTable, der die Editor-Komponenten der Zellen über eine EditorFactory erzeugt.
 */
public class JstTableCellEditor extends DefaultCellEditor implements TableCellEditor, ActionListener, Observer, FocusListener,
		Destructible
{
	/**
	 * Only used to report a cell configured with two fields that are not both StringField
	 * instances.
	 */
	static final Logger LOGGER = Logger.getLogger("jastine.gui.JstTableCellEditor");
	/**
	 * Cell layout of the table currently edited; replaced on every getTableCellEditorComponent
	 * call, passed to the factory and used to find the secondary field's cell.
	 */
	private CellLayout tableData;
	/**
	 * Model of the current edit; createEditorComponent checks it for ColumnMapper before asking
	 * the factory for an editor.
	 */
	private JstTableModel model;
	/** Hauptfeld der aktuellen Zelle */
	private CellStyle primaryField;
	/** bei einer Zelle mit zwei Feldern das sekundäre Feld, ansonsten null */
	private CellStyle secondaryField;
	/** Komponente für das Hauptfeld */
	private Component primaryComponent;
	/** Komponente für das Nebenfeld,
	 * bei einer Zelle mit zwei Feldern das sekundäre Feld, ansonsten null */
	private Component secondaryComponent;
	/**
	 * Container returned to the table; a new one is made per edit and passed to the factory as the
	 * editors' parent.
	 */
	private EditorPanel editorPanel;
	/**
	 * Table of the current edit, used for cell navigation, for reselecting the cell after failed
	 * validation, for help keys and as the starting point when searching the calculator dialog's
	 * owner.
	 */
	private JstTable jstTable;
	/**
	 * Context for the layout's format name; it supplies the factory class name and the
	 * key-to-field-name properties used for secondary fields.
	 */
	private EditorContext context;
	/** Flag, das anzeigt, ob stopCellEditing() gerade läuft */
	private boolean stopping = false;
	/** Flag das anzeigt, das <code>selectAllText()</code> aufgerufen werden muss */
	private boolean focusPending = false;
	/**
	 * Created lazily by getEditorFactory and kept across edits until destruct clears it.
	 */
	private EditorFactory editorFactory = null;


	/**
	 * The JFormattedTextField is the component the superclass hands out when the factory creates
	 * no editor for a cell.
	 */
	public JstTableCellEditor()
	{
		super(new JFormattedTextField());
		// Editing starts with a single click instead of the default double click.
		setClickCountToStart(1);
	}

	/**
	 * Liefert das Editor-Panel mit der Komponente des Hauptfeldes und ggf. des Nebenfeldes der Zelle.
	 *
	 * @param table die JstTable, deren Zelle editiert wird
	 * @param value der Wert der Zelle
	 * @param isSelected true, wenn die Zelle selektiert ist
	 * @param row  die Zeile der Zelle
	 * @param column die Spalte der Zelle
	 *
	 * @return Component	 */
	public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column)
	{
		// The model column is only used to fetch the cell value; createEditorComponent still
		// receives the view column.
		int modelColumn = column;
		int modelRow = row;
		//Map columns in view to actual columns in data model
		modelColumn = table.convertColumnIndexToModel(column);
		//Also map the rows, to support sorting
		modelRow = ((JstTable) table).convertRowIndexToModel(row);
		jstTable = ((JstTable) table);
		// A fresh panel per edit; it must exist before createEditorComponent runs, because the
		// factory receives it as parent.
		editorPanel = new EditorPanel();
		tableData = ((JstTable) table).getCellLayout();
		model = (JstTableModel) table.getModel();
		CellValue cellValue = model.getCell(modelRow, modelColumn);
		// Context must be set before createEditorComponent, since getEditorFactory reads the
		// factory class name from it on first use.
		EditorContext factory = AppContext.getInstance().getFormats().getEditorContext(tableData.getFormatName());
		context = factory;
		primaryField = null;
		// Only CellStyle values get a primary field; with null the value copy, editability,
		// observer and access checks are skipped for the primary component.
		if (cellValue instanceof CellStyle)
			primaryField = (CellStyle) cellValue;
		primaryComponent = createEditorComponent(column, cellValue, primaryField);
		// When the factory yields no component, the superclass's formatted text field is used
		// instead.
		if (primaryComponent == null)
		{
			primaryComponent = super.getTableCellEditorComponent(table, value, isSelected, modelRow, column);
		}
		FieldPanel.applyColors(primaryComponent, primaryField, true);
		//Sekundäres Feld belegen

		secondaryField = null;
		secondaryComponent = null;
		String fieldName;
		// The context properties map a cell's key to a second field name; the cell with that name
		// in the same model row becomes the secondary field.
		Object fieldNameO = factory.getProperties().get(cellValue.getKey());
		if (fieldNameO != null && fieldNameO instanceof Object)
		{
			fieldName = fieldNameO.toString();
			CellValue cv = tableData.getCellAt(modelRow, fieldName);
			if (cv instanceof CellStyle)
			{
				secondaryField = (CellStyle) cv;
				// Two fields per column are only combined when both are StringField instances;
				// otherwise the secondary is dropped and only the primary is edited.
				if ((primaryField instanceof StringField)
				        && (secondaryField instanceof StringField))
				{
					secondaryComponent = createEditorComponent(column, cv, secondaryField);
					FieldPanel.applyColors(secondaryComponent, secondaryField, true);
				}
				else
				{ //mind. ein Feld ist keine StringField-Instanz
					secondaryField = null;
					secondaryComponent = null;
					LOGGER.error("Zwei Felder in einer Tabellenspalte"
					        + " ist nur mit String-Feldern möglich!");
				}
			}
		}
		// Key and mouse listeners come first, then observer registration, so later changes of
		// either field are copied into its component by update.
		addInputListeners();
		addObservers();
		primaryComponent.requestFocus();
		// The focus listener lets focusGained select all text after a validation failure set
		// focusPending.
		primaryComponent.addFocusListener(this);
		if (secondaryComponent != null)
		{
			secondaryComponent.addFocusListener(this);
		}
		// The primary component is added to the panel before the secondary one.
		editorPanel.addChild(primaryComponent);
		if (secondaryComponent != null)
		{
			editorPanel.addChild(secondaryComponent);
		}
		return editorPanel;
	}

	/**
	 * Instantiates by reflection the factory class named by the context, loaded through the class
	 * loader of the settings object's class; any exception, such as an unknown class, a failed
	 * cast or a failed instantiation, falls back to DefaultEditorFactory. The first instance is
	 * reused by all later edits until destruct.
	 */
	private EditorFactory getEditorFactory()
	{
		if (editorFactory == null)
		{
			try
			{
				editorFactory = (EditorFactory) Class.forName(context.getFactoryClassName(), true, AppContext.getInstance().getSettings().getClass()
				        .getClassLoader()).newInstance();
			} catch (Exception e)
			{
				editorFactory = new DefaultEditorFactory();
			}
		}
		return editorFactory;
	}


	/**
	 * Erzeugt über die EditorFactory die Editor-Komponente für ein Feld
	 * und setzt deren Wert und Editierbarkeit.
	 * @param column
	 * @param cellValue
	 * @param cellStyle
	 * @return Component
	 */
	private Component createEditorComponent(int column, CellValue cellValue, CellStyle cellStyle)
	{
		// For ColumnMapper models the view column is translated before the factory sees it; the
		// reassigned parameter is only used for this call.
		if (model instanceof ColumnMapper)
			column = ((ColumnMapper) model).mapColumn(column);

		EditorComponent editorComponent = null;
		// A null result ends here, which makes the caller fall back to the superclass component.
		editorComponent = getEditorFactory().createEditor(editorPanel, tableData, context, column, cellValue);
		if (editorComponent == null)
			return null;
		// Text editors stop editing on their action event (Enter) through actionPerformed, which
		// then moves to the next column; a CheckCell stops editing as soon as it fires, so a
		// toggle is committed at once.
		if (editorComponent instanceof ActionCell)
			 ((ActionCell)editorComponent).getTextField().addActionListener(this);
		else if (editorComponent instanceof JTextField)
			((JTextField) editorComponent).addActionListener(this);
		else if (editorComponent instanceof CheckCell)
			((CheckCell) editorComponent).addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					stopCellEditing();
				}
			});
		// PlainField components are not given the field's value, but every component still passes
		// through applyEditability.
		if (!(editorComponent instanceof PlainField))
			setComponentValue((Component )editorComponent, cellStyle);
		applyEditability((Component )editorComponent,cellStyle);
		return (Component )editorComponent;

	}

	/**
	 * Always null; edited values reach the fields through validateValue in stopCellEditing.
	 */
	public Object getCellEditorValue()
	{
		return null;
	}



	/**
	 * Panel of the most recent edit, or null before the first getTableCellEditorComponent call.
	 */
	public Component getComponent()
	{
		return editorPanel;
	}


	/**
	 * Paired with deleteObserver in detachListeners so a finished edit stops receiving field
	 * updates.
	 */
	private void addObservers()
	{
		if (primaryField != null)
			primaryField.addObserver(this);
		if (secondaryField!= null)
			secondaryField.addObserver(this);
	}

	/**
	 * Kündigt alle Model-Observer ab und gibt die Editor-Komponenten frei
	 */
	private void detachListeners()
	{
		// Needs primaryComponent set by a preceding getTableCellEditorComponent call.
		if (primaryField!=null)
			primaryField.deleteObserver(this);
		if (secondaryField!=null)
			secondaryField.deleteObserver(this);
		primaryComponent.removeFocusListener(this);
		// Destructible components are destructed here, since each edit normally gets new
		// components.
		if (primaryComponent instanceof Destructible)
			((Destructible) primaryComponent).destruct();
		if (secondaryComponent!= null)
			if (secondaryComponent instanceof Destructible)
				((Destructible) secondaryComponent).destruct();
	}

	/**
	 * Editiervorgang abbrechen ohne Änderung des Wertes.
	 */
	public void cancelCellEditing()
	{
		// Observers are removed before the superclass notifies the table that editing was
		// cancelled.
		detachListeners();
		super.cancelCellEditing();
	}

	/**
	 * Editiervorgang beenden und Wert speichern.
	 *
	 * @return boolean         true, wenn editiervorgang beendet wurde
	 *                         false, wenn fehlerhafte Eingaben gemacht wurden
	 */
	public boolean stopCellEditing()
	{
		// Reentrancy guard: while a stop is running, or after a failure until the deferred
		// runnable has run, further calls return false at once.
		if (stopping)
			return false;
		stopping = true;

		boolean result = true;
		Component component = null;
		CellStyle field = null;
		// The loop handles the primary first and the secondary second; since result is in the loop
		// condition, it ends at the first failure and component still points to the failing one.
		int numComponents = 1;
		if (secondaryComponent != null)
			numComponents = 2;
		for (int i = 0; i < numComponents && result; i++)
		{
			if (i == 0)
			{
				component = primaryComponent;
				field = primaryField;
			} else if (i == 1)
			{

				component = secondaryComponent;
				field = secondaryField;
			}
			// Only these editor kinds are validated, and only when they are dirty and the field
			// grants access level 2; any other component counts as valid.
			if ((component instanceof FormattedCell)
			        || (component instanceof ActionCell)
			        || (component instanceof EditableCell)
			        || (component instanceof CheckCell)
			        || (component instanceof ComboCell)
			   )
			{
				if ((component instanceof DirtyTrackable)
				        && (((DirtyTrackable) component).isDirty()))
				{
					if (field.hasAccess(2))
					{
						// The field judges the component's value and is marked dirty whether or
						// not validation passes; the component's dirty flag is cleared only on
						// success, so a rejected value is checked again on the next stop.
						result =
						    field.validateValue(((EditorComponent) component).getValue());
						field.getState().setDirty(true);
						if (result)
						{
							((DirtyTrackable) component).setDirty(false);
						}
						if (result)
						{
							// A value that validated can still fail when the field reports an
							// error afterwards.
							Object error = field.getError();
							result = (error == null);
						}
						// Shows a message whenever the field holds a validation error, independent
						// of result.
						showValidationMessage(component, field);
					}
				}
			}
		}
		// On failure, focusPending makes the next focusGained select the text; reselecting the
		// editing cell and refocusing run later on the event thread, and stopping is only reset
		// there, so stop attempts in between are refused.
		if (!result)
		{
			focusPending = true;
			final Component finalComponent = component;
			SwingUtilities.invokeLater(new Runnable()
			{

				public void run()
				{
					jstTable.changeSelection(jstTable.getEditingRow(), jstTable.getEditingColumn(), false, false);
					finalComponent.requestFocus();
					stopping = false;
				}
			});
		} else
		{
			// On success the guard is cleared, observers and components are released, and then the
			// superclass tells the table that editing stopped.
			stopping = false;
			detachListeners();
			super.stopCellEditing();
		}
		return result;
	}


	private void showValidationMessage(Component component, CellStyle field)
	{
		// CalendarValue arguments are replaced in the argument array by dates formatted with date
		// style 2 before the message pattern is filled.
		ValidationError valError = field.getValidationError();
		if (valError != null)
		{
			Object[] args = valError.getArguments();
			if (args != null)
				for (int i = 0; i < args.length; i++)
					if (args[i] instanceof CalendarValue)
					{
						args[i] = formatDate((CalendarValue) args[i]);
					}
			// The dialog title comes from the message key _ValidationMsgTitle; the body is the
			// error's pattern with its arguments.
			String title = Messages.getInstance().getMessage("_ValidationMsgTitle");
			String message = Messages.getInstance().format(valError.getPattern(),
			        valError.getArguments());
			MessageBox.getInstance().showMessage(component, title, message);
		}
	}

	private String formatDate(CalendarValue val)
	{
        // Uses date style 2 of the application formats; a null value yields an empty string.
        DateFormat dateFormat = AppContext.getInstance().getFormats().getDateFormat(2);
		if (val != null)
			return dateFormat.format(val.getTime());
		else
			return "";
	}


	/**
	 * Switches an auto/manual field to manual editing: the secondary field is chosen only when the
	 * component is the secondary component, else the primary; the field is refreshed, marked dirty
	 * and its editability re-evaluated.
	 */
	private void startEditing(Component component)
	{
		CellStyle field = null;
		if (component == secondaryComponent)
			field = secondaryField;
		else
			field = primaryField;
		field.refresh();
		field.getState().setDirty(true);
		applyEditability(component, field);
	}

	/**
	 * With access level 2 the first matching component type is made editable or enabled; without
	 * it the component is made read-only or disabled, and date and text inputs are reset to the
	 * field's current value. Only the first matching type in the chain is handled.
	 */
	private void applyEditability(Component component, CellStyle field)
	{
		if (field != null)
		{
			if (field.hasAccess(2))
			{
				// Editable = true
				if (component instanceof DateField)
					((DateField) component).setEditable(true);
				else if (component instanceof DateTextField)
					((DateTextField) component).setEditable(true);

				else if (component instanceof TextInput)
					((TextInput) component).setEditable(true);
				else if (component instanceof CheckBoxField)
					((CheckBoxField) component).setEnabled(true);
				else if (component instanceof ValueField)
					((ValueField) component).setEnabled(true);

			} else
			{
				// Editable = false
				if (component instanceof DateField)
				{
					((DateField) component).setEditable(false);
					((DateField) component).setSelectedDate(DateTools.toDate(field.getCalendarValue()));
				} else if (component instanceof DateTextField)
				{
					((DateTextField) component).setEditable(false);
					((DateTextField) component).setDisplayDate(DateTools.toDate(field.getCalendarValue()));
				} else if (component instanceof TextInput)
				{
					((TextInput) component).setEditable(false);
					((TextInput) component).setValue(field.getObjectValue());
				} else if (component instanceof CheckBoxField)
					((CheckBoxField) component).setEnabled(false);
				else if (component instanceof ValueField)
					((ValueField) component).setEnabled(false);
			}
			// In look mode 1 the component is tagged with the jstTableEditor client property and
			// bordered FormContainers get their border from the padding; in other modes the
			// field's colors are applied.
			if (1 ==
					AppContext.getInstance().getSettings().getLookMode())
			{
				((JComponent) component).putClientProperty("jstTableEditor", new Boolean(true));
				FormContainer container = (component instanceof FormContainer ? (FormContainer) component : null);
				if (null != container)
				{
					if (container.isBordered())
					{
						Insets insets = container.getPadding();
						Border border=null;
						// The OR of the four insets is nonzero exactly when one of them is; e.g.
						// insets 0,0,0,3 give 3, so an empty border of that size is built, while
						// all zeros leave border null.
						if (null != insets && 0 != (insets.top | insets.left | insets.bottom | insets.right))
						{
							border = BorderFactory.createEmptyBorder(
								insets.top, insets.left, insets.bottom, insets.right);
							((JComponent) component).setBorder(null);
						}
						((JComponent) component).setBorder(border);
						// Whatever border the component reports after this, if it is not a
						// CellBorder it is replaced by CellBorder(null).
						if (!(((JComponent) component).getBorder()  instanceof CellBorder))
							((JComponent) component).setBorder(new CellBorder(null));
					} else {
						((JComponent) component).setBorder(null);
					}
				}
			}
			else
				FieldPanel.applyColors(component, field, true);
			// Focus goes to the panel first and then to the component, and its text is selected;
			// this happens only when a field is present.
			editorPanel.requestFocusInWindow();
			component.requestFocusInWindow();
			selectAllText(component);
		}
		// Every component is made focusable, including those without a field.
		component.setFocusable(true);

	}

	/**
	 * Copies the field's value into the first matching component type; the casts expect a String
	 * for TextCell and a Date for the date and time editors.
	 */
	private void setComponentValue(Component component, CellStyle field)
	{
		if (field == null)
			return;
		Object value = field.getObjectValue();
		if (component instanceof TextInput)
			((TextInput) component).setValueObject(value);
		else if (component instanceof TextCell)
			((TextCell)component).getEditor().setText((String) value);
		else if (component instanceof DateInputField)
			((DateInputField) component).setDate((Date) value);
		else if (component instanceof DateField)
			((DateField) component).setDate((Date) value);
		else if (component instanceof DateTextField)
			((DateTextField) component).setDate((Date) value);
		else if (component instanceof TimeField)
			((TimeField) component).setTime((Date) value);
		else if (component instanceof TextField)
		{
			if (primaryField != null)
			{
				// Null and String values are set directly; a Double is shown through
				// getDoubleValue, a Date through the DateCell's own format style or date style 2,
				// and other types leave the text as it is.
				if (!(value instanceof String) && (value != null))
				{
					if (value instanceof Double)
						((TextField) component).setText(
							primaryField.getDoubleValue());
					else if (value instanceof Date)
					{
						java.text.DateFormat dateFormat = null;
						if (component instanceof DateCell)
						{
							DateCell cell = (DateCell) component;
							dateFormat = AppContext.getInstance().getFormats().getDateFormat(cell.getFormatStyle());
						} else
							dateFormat = AppContext.getInstance().getFormats().getDateFormat(2);
						CalendarValue aValue =
						    primaryField.getCalendarValue();
						if (aValue != null)
							((TextField) component).setText(
								dateFormat.format(
									aValue.getTime()));
						else
							((TextField) component).setText("");
					}

				} else
				{
					((TextField) component).setText((String) value);
				}
			}
		} else if (component instanceof ValueField)
		{
			// In integer mode the value is taken from getIntValue and cast to int; otherwise the
			// raw value is set as a String.
			if (((ValueField) component).isIntegerMode())
				((ValueField) component).setIntValue((int) primaryField
				        .getIntValue());
			else
				((ValueField) component).setValue((String) value);
		} else if (component instanceof CheckBoxField)
		{
	    // Checked only when the value is a Double equal to 1; e.g. 1.0 checks the box, 0.0 or null
	    // clears it.
	    if (value != null)
		    {
			    if (((Double) value).doubleValue() == 1)
				    ((CheckBoxField) component).setChecked(true);
     		    else
	    		    ((CheckBoxField) component).setChecked(false);
		    }
        else
        ((CheckBoxField) component).setChecked(false);
		} else if (component instanceof BarcodeCell)
		{
			// A null value leaves the barcode component's current barcode in place.
			if (value != null)
				((BarcodeCell) component).setBarcode((Barcode) value);
		}
	}

	private void addInputListeners()
	{
		Component inputComponent;
		inputComponent = primaryComponent;

		// A DateField receives keys in its inner input component, so the key listener is attached
		// there instead.
		if (primaryComponent instanceof DateField)
			inputComponent = ((DateField) primaryComponent).getInputComponent();

		// Bound to one component and its field, so the secondary component gets its own menu and
		// key handling.
		class EditorKeyAdapter extends KeyAdapter
		{
			Component target = null;
			CellStyle field = null;

			public EditorKeyAdapter(Component target, CellStyle field)
			{
				this.target = target;
				this.field = field;
			}

			public void keyPressed(KeyEvent e)
			{
				// Enter and Shift+Tab are consumed and move to the next or previous cell only when
				// stopCellEditing succeeds, so invalid input keeps the cell in edit; both then
				// still reach handleKeyTyped below.
				if (e.getKeyCode() == KeyEvent.VK_ENTER)
				{
					e.consume();
					if (stopCellEditing())
						jstTable.getActionMap().get("selectNextColumnCell").actionPerformed(new ActionEvent(jstTable, 0, ""));
				} else if ((e.getKeyCode() == KeyEvent.VK_TAB) && (e.isShiftDown()))
				{
					e.consume();
					if (stopCellEditing())
						jstTable.getActionMap().get("selectPreviousColumnCell").actionPerformed(new ActionEvent(jstTable, 0, ""));
				} else if ((e.getKeyCode() == KeyEvent.VK_F10) && (e.isShiftDown()))
				{
					// Shift+F10 opens the context menu at offset 20,20 of the component, since
					// there is no mouse position.
					e.consume();
					ContextMenu menu = createPopupMenu(target, field);
					if (menu != null)
					{
						menu.show(target, 20, 20);
					}
					return;
				} else if (e.getKeyCode() == KeyEvent.VK_F11)
				{
					// The key event's source becomes the action source, so the calculator result
					// is written into that component when it is a text component.
					ActionEvent ae = new ActionEvent(e.getSource(), 0, null);
					createCalculatorAction().actionPerformed(ae);
					return;
				} else if (e.getKeyCode() == KeyEvent.VK_F1)
				{
					// Help keys are gathered in order: the table's context keys, the key of the
					// selected column, the table key, the help topic's table key followed by the
					// locale, then that topic key alone; showHelp receives the whole list.
					StringList l = new StringList(jstTable.getHelpContext().getHelpKeys());
					String columnHelpKey = jstTable.getHelpContext().getColumnHelpKey(jstTable.getSelectedColumn());
					if (columnHelpKey != null)
						l.add(columnHelpKey);
					String tableKey = jstTable.getHelpContext().getTableHelpKey();
					if (tableKey != null)
						l.add(tableKey);

					String localeTableHelpKey = AppContext.getInstance().getServices().getHelp().getTopic().getTableHelpKey() + ""
					        + AppContext.getInstance().getServices().getLocale();
					if (localeTableHelpKey != null)
						l.add(localeTableHelpKey);

					String dtoTableHelpKey = AppContext.getInstance().getServices().getHelp().getTopic().getTableHelpKey();
					if (dtoTableHelpKey != null)
						l.add(dtoTableHelpKey);
					AppContext.getInstance().showHelp(l);
					return;
				}
				// Keys not handled above, plain Tab included, go to FieldPanel; the F-key branches
				// return before this.
				FieldPanel.handleKeyTyped(e, field);
			}
		}
		// The primary adapter listens on the input component but keeps primaryComponent as target
		// for menus and focus.
		inputComponent.addKeyListener(new EditorKeyAdapter(primaryComponent, primaryField));
		if (secondaryComponent != null)
		{
			secondaryComponent.addKeyListener(new EditorKeyAdapter(secondaryComponent, secondaryField));
		}
		class EditorMouseAdapter extends MouseAdapter
		{
			Component target = null;
			CellStyle field = null;

			public EditorMouseAdapter(Component target, CellStyle field)
			{
				this.target = target;
				this.field = field;
			}


			/**
			 * The popup trigger is checked on both press and release because platforms report it
			 * on different events; a menu only appears when the target has or gets focus.
			 */
			public void mousePressed(MouseEvent e)
			{
				if (e.isPopupTrigger())
				{
					boolean focused = target.requestFocusInWindow();
					if (focused ||  target.hasFocus())
					{
						ContextMenu menu = createPopupMenu(target, field);
						if (menu != null)
							menu.show(target, e.getX(), e.getY());
					}
				}
			}

			public void mouseReleased(MouseEvent e)
			{
				if (e.isPopupTrigger())
				{
					boolean focused = target.requestFocusInWindow();
					if (focused ||  target.hasFocus())
					{
						ContextMenu menu = createPopupMenu(target, field);
						if (menu != null)
							menu.show(target, e.getX(), e.getY());
					}
				}
			}

			public void mouseClicked(MouseEvent e)
			{
				// A double click on an auto/manual field switches it to manual, using the event
				// source when it is DateEditable, else its parent when that one is.
				if (field != null && field.isAutoManual()
				        && e.getClickCount() == 2)
				{
					if (e.getSource() instanceof DateEditable)
					{
						startEditing((Component) e.getSource());
						FieldPanel.applyColors(target, field, true);
					} else if (e.getSource() instanceof Component)
					{
						Container parent =
						    ((Component) e.getSource()).getParent();
						if (parent != null
						        && parent instanceof DateEditable)
						{
							startEditing(parent);
							FieldPanel.applyColors(target, field, true);
						}
					}
				}
			}

		}
		primaryComponent.addMouseListener(new EditorMouseAdapter(primaryComponent, primaryField));
		if (secondaryComponent != null)
		{
			secondaryComponent.addMouseListener(new EditorMouseAdapter(secondaryComponent, secondaryField));
		}
	}

	/**
	 * Builds the menu from the primary field's actions plus a separator, the auto/manual toggle
	 * for such fields, and the calculator for writable CalculableField instances; returns null
	 * when nothing was added.
	 */
	private ContextMenu createPopupMenu(Component target, CellStyle field)
	{
		ContextMenu menu = new ContextMenu();
		if (primaryField != null)
		{
			Action[] actions = primaryField.getActions();
			if (actions != null)
			{
				for (int i = 0; i < actions.length; i++)
				{
					menu.add(new MenuItem(actions[i]));
				}
				menu.addSeparator();
			}
		}
		if (field != null && field.isAutoManual())
		{
			menu.add(new MenuItem(createAutoManualAction(target, field)));
		}
		if ((field != null) && (field instanceof CalculableField)
		        && !(field instanceof ReadOnlyField)
		        && (field.hasAccess(2)))
		{
			menu.add(new MenuItem(createCalculatorAction()));
		}
		if (menu.getComponentCount() == 0)
			menu = null;
		return menu;
	}
	/**
	 * The toggle starts manual editing of the given target only when the event source is a
	 * Component.
	 */
	private NamedAction createAutoManualAction(final Component target, final CellStyle field)
	{
		NamedAction action =
		    new NamedAction("_statusAutoManuellUmschalten",
		        "_statusAutoManuellUmschaltenToolTip")
		    {
			    public void execute(ActionEvent e)
			    {
				    if (e.getSource() instanceof Component)
				    {
					    startEditing(target);
					    FieldPanel.applyColors(target, field, true);
				    }
			    }
		    };


		return action;
	}

	/**
	 * Opens a modal calculator owned by the nearest OwnerFrame or OwnerDialog above the table; a
	 * result goes into the event source or, for a context menu item, into the menu's invoker, is
	 * selected and marked dirty so stopCellEditing validates it.
	 */
	private NamedAction createCalculatorAction()
	{
		NamedAction action =
		    new NamedAction("_calculator", "_calculatorToolTip")
		    {
			    public void execute(ActionEvent e)
			    {
				    Calculator calculator = new Calculator();
				    Component parent = jstTable;
				    while (!(parent instanceof OwnerFrame) && !(parent instanceof OwnerDialog))
					    parent = parent.getParent();
				    CalculatorDialog dlg = null;
				    if (parent instanceof OwnerFrame)
					    dlg = new CalculatorDialog((OwnerFrame) parent, calculator, true);
				    else
					    dlg = new CalculatorDialog((OwnerDialog) parent, calculator, true);
				    dlg.showDialog();
				    if (calculator.getResult() != null)
				    {
					    Object src = e.getSource();
					    if (src instanceof MenuItem)
					    {
						    MenuItem item = (MenuItem) src;
						    Component menuParent = item.getParent();
						    if (menuParent instanceof ContextMenu)
						    {
							    ContextMenu menu = (ContextMenu) menuParent;
							    src = menu.getInvoker();
						    }
					    }
					    if (src instanceof JTextComponent)
					    {
						    JTextComponent target = (JTextComponent) src;
						    target.setText(dlg.getValue());
						    target.selectAll();
						    if (target instanceof DirtyTrackable)
							    ((DirtyTrackable) target).setDirty(true);
					    }
				    }
			    }
		    };
		// The F11 accelerator matches the F11 key handled in EditorKeyAdapter.
		action.putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_F11, 0));

		return action;
	}

	/**
	 * Action events from text editors behave like Enter: the table moves to the next column only
	 * when stopping succeeds.
	 */
	public void actionPerformed(ActionEvent e)
	{
		if (stopCellEditing())
			jstTable.getActionMap().get("selectNextColumnCell").actionPerformed(new ActionEvent(jstTable, 0, ""));
	}

	/**
	 * Observable changes of the secondary field refresh the secondary component; any other
	 * notification refreshes the primary component with the notifying field's value.
	 */
	public void update(Observable observable, Object arg)
	{
		CellStyle field = null;
		Component component = null;
		if (secondaryField == observable)
			component = secondaryComponent;
		else
			component = primaryComponent;
		setComponentValue(component, (CellStyle) observable);
	}

	/**
	 * Clears table, layout and factory references; the factory is created again on the next edit.
	 */
	public void destruct()
	{
		tableData=null;
		jstTable = null;
		editorFactory = null;
	}

	/**
  * Wird gerufen, wenn eine der Komponenten den Fokus bekommt, markiert
  * den gesamten Inhalt, wenn der editierte Bereich eine JTextComponent ist,
  * und focusPending gesetzt ist.
  */
	public void focusGained(FocusEvent e)
	{
		// Set only after a failed validation; the first focus gain afterwards selects the primary
		// component's text, even when the secondary one failed.
		if (focusPending)
		{
			focusPending = false;
			selectAllText(primaryComponent);
		}
	}
	public void focusLost(FocusEvent e)
	{
	}

	/**
	 * Markiert den gesamten Inhalt, wenn der editierte Bereich eine JTextComponent ist
	 */


	private void selectAllText(Component target)
	{
		// A DateField's text lives in its inner input component; the text is set to itself and
		// selected, with the dirty flag saved before and restored after, since setting the text
		// may mark the component dirty.
		Component input = target;
		boolean dirty = false;
		if (target instanceof DateField)
			input = ((DateField) target).getInputComponent();
		if (input instanceof JTextComponent)
		{
			if (target instanceof DirtyTrackable)
				dirty = ((DirtyTrackable) target).isDirty();
			// Text neu setzen, das Dirty-Flag wird danach wiederhergestellt
			((JTextComponent) input).setText(((JTextComponent) input).getText());
			((JTextComponent) input).selectAll();
			if (target instanceof DirtyTrackable)
				((DirtyTrackable) target).setDirty(dirty);
		}
	}


}
