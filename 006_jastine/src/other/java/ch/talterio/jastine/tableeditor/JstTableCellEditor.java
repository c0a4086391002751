/*
 * Edits one table cell in place through widgets made by a validator class named in the table's
 * editor configuration, and can pair the cell with a second text field shown in the same column.
 * getTableCellEditorComponent maps view indices to model indices, builds the primary widget and
 * the optional secondary widget, wires key, mouse, focus and observer listeners, and returns a
 * fresh EditorPanel that holds them. stopCellEditing writes dirty widget values back into their
 * fields and shows validation messages. It then either releases the editors and ends editing, or
 * keeps the cell open and moves focus back to it later. While editing, field changes flow back
 * into the widgets through update, and popup menus and function keys offer field actions, an
 * auto/manual toggle, a calculator and help.
 */
package ch.talterio.jastine.tableeditor;

import ch.talterio.jastine.ProgramState;
import ch.talterio.jastine.HelpTopics;
import ch.talterio.jastine.model.Calculable;
import ch.talterio.jastine.model.Cell;
import ch.talterio.jastine.model.CellTableModel;
import ch.talterio.jastine.model.ColumnDef;
import ch.talterio.jastine.model.EditorConfig;
import ch.talterio.jastine.model.ReadOnlyColumn;
import ch.talterio.jastine.model.TableGrid;
import ch.talterio.jastine.model.TextCell;
import ch.talterio.jastine.model.RowIndexMapping;
import ch.talterio.jastine.tableeditor.input.widgets.border.EditorBorder;
import ch.talterio.jastine.tableeditor.input.widgets.border.InsetsAware;
import ch.talterio.jastine.tableeditor.input.widgets.ButtonWidget;
import ch.talterio.jastine.tableeditor.input.widgets.ComboWidget;
import ch.talterio.jastine.tableeditor.input.widgets.DateWidget;
import ch.talterio.jastine.tableeditor.input.widgets.NumericWidget;
import ch.talterio.jastine.tableeditor.input.widgets.OptionWidget;
import ch.talterio.jastine.tableeditor.input.widgets.PopupWidget;
import ch.talterio.jastine.tableeditor.input.widgets.SelfBindingWidget;
import ch.talterio.jastine.tableeditor.input.widgets.TextFieldWidget;
import ch.talterio.jastine.tableeditor.input.widgets.TextWidget;
import ch.talterio.jastine.tableeditor.input.widgets.WidgetUtil;
import ch.talterio.jastine.tableeditor.input.widgets.Widget;
import ch.talterio.jastine.units.Quantity;
import ch.talterio.jfw.Destructible;
import ch.talterio.jfw.types.calendar.CalendarValue;
import ch.talterio.jfw.gui.ActionMenuItem;
import ch.talterio.jfw.swing.ActionPopupMenu;
import ch.talterio.jfw.swing.ActivatableComponent;
import ch.talterio.jfw.gui.CalculatorDialog;
import ch.talterio.jfw.ui.CheckBox;
import ch.talterio.jfw.swing.ChoiceField;
import ch.talterio.jfw.swing.DatePicker;
import ch.talterio.jfw.swing.DateInput;
import ch.talterio.jfw.swing.DateTextField;
import ch.talterio.jfw.swing.DialogHost;
import ch.talterio.jfw.swing.DirtyAware;
import ch.talterio.jfw.swing.FrameHost;
import ch.talterio.jfw.swing.MessageDialogs;
import ch.talterio.jfw.swing.ResourceAction;
import ch.talterio.jfw.swing.TextDisplay;
import ch.talterio.jfw.swing.TimeField;
import ch.talterio.jfw.swing.ValueField;
import ch.talterio.jfw.Application;
import ch.talterio.jfw.tools.ResultHolder;
import ch.talterio.jfw.tools.Tools;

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
 * Serves as its own ActionListener for text widgets, Observer of the edited fields and
 * FocusListener of the editors; every per-edit field below is overwritten each time
 * getTableCellEditorComponent runs.
 */
public class JstTableCellEditor extends DefaultCellEditor implements TableCellEditor, ActionListener,
      Observer, FocusListener, Destructible {
   
   /**
    * Used only to report a primary/secondary pair whose fields are not both TextCell.
    */
   static final Logger LOGGER;
   
   static {
      LOGGER =  Logger.getLogger("jastine.gui.JstTableCellEditor");
   }

  private TableGrid tableContext;
   private CellTableModel tableModel;
   /**
    * The edited cell as a ColumnDef, or null when the cell is not one; a null field skips value
    * binding and editability handling.
    */
   private ColumnDef primaryField;
   /**
    * Second field edited in the same column, kept only when it and the primary field are both
    * TextCell.
    */
   private ColumnDef secondaryField;
   private Component primaryEditor;
   private Component secondaryEditor;
   /**
    * Created anew for each edit and returned as the editor component, so getComponent also answers
    * with it.
    */
   private EditorPanel editorPanel;
   private EditableTable table;
   private EditorConfig editorConfig;

   /**
    * To break endless loops when restoring table editing.
    */
   private boolean stopping = false;

   /**
    * To restore the selection after restoring table editing.
    */
   private boolean pendingFocusRefresh = false;

   /**
    * The component doing the validation, created on first use.
    */
   private Validator validator = null;

   /**
    * The formatted text field handed to DefaultCellEditor is used only as a fallback when no
    * widget is created; a click count of one starts editing on a single click.
    */
   public JstTableCellEditor() {
      super(new JFormattedTextField());
      setClickCountToStart(1);
   }

   public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
      // The view column is kept because widget creation and the fallback editor receive it, while
      // cell lookup needs the model column.
      int viewColumn = column;

      column = table.convertColumnIndexToModel(column);
      row = ((EditableTable)table).convertRowIndexToModel(row);

      this.table = (EditableTable)table;
      // Must exist before createEditorComponent runs, because the validator receives the panel
      // when it builds each widget.
      editorPanel = new EditorPanel();

      tableContext = ((EditableTable) table).getGrid();
      tableModel = (CellTableModel) table.getModel();
      Cell cell = tableModel.getCell(row, column);
      // The editor configuration is looked up by table name and supplies the validator class name
      // and the attribute map that links paired cells.
      editorConfig = ProgramState.getInstance().getFormats().getEditorConfig(
            tableContext.getTableName());
      

      // Reset so that a field from the previous edit is not written back or observed again.
      primaryField = null;
      if (cell instanceof ColumnDef) {
         primaryField = (ColumnDef) cell;
      }
      
      primaryEditor = createEditorComponent(viewColumn, cell, primaryField);
      // With no widget from the validator, the DefaultCellEditor delegate (the formatted text
      // field) is used instead.
      if (primaryEditor == null) {
        primaryEditor = super.getTableCellEditorComponent(table, value, isSelected, row, viewColumn);
      }
      WidgetUtil.updateAppearance(primaryEditor, primaryField, true);

      secondaryField = null;
      secondaryEditor = null;
      // The attribute map links this cell's key to the name of another cell in the same model row,
      // which is then edited alongside it.
      Object obj = editorConfig.getAttributes().get(cell.getKey());
      if (obj != null) {
         Cell secondaryCell = tableContext.findCell(row, obj.toString());
         if (secondaryCell instanceof ColumnDef) {
            secondaryField = (ColumnDef) secondaryCell;

            // Kontrollieren, ob es Strings sind
            if (primaryField instanceof TextCell && secondaryField instanceof TextCell) {
               secondaryEditor = createEditorComponent(viewColumn, secondaryCell, secondaryField);
               WidgetUtil.updateAppearance(secondaryEditor, secondaryField, true);
            } else {
               // With mismatched types only the primary field is edited; secondaryEditor stays
               // null, so the panel shows a single editor.
               secondaryField = null;
               LOGGER.error("Zwei Felder in einer Tabellenspalte ist "
                     + "nur mit String-Feldern möglich!");
            }
         }
      }

      // Listeners are installed after both editors exist, because installListeners attaches
      // adapters to the secondary editor when there is one.
      installListeners();
      addObservers();

      primaryEditor.requestFocus();

      // focusGained uses this listener to reselect the text after a failed validation has returned
      // focus to the cell.
      primaryEditor.addFocusListener(this);
      if (secondaryEditor != null) {
        secondaryEditor.addFocusListener(this);
      }

      editorPanel.addEditor(primaryEditor);
      if (secondaryEditor != null) {
        editorPanel.addEditor(secondaryEditor);
      }
      
      return editorPanel;
   }

  /**
   * Loads the class named by the editor configuration through the session's class loader and
   * caches the instance until destruct clears it. Any exception during loading, instantiation or
   * the cast falls back to DefaultValidator.
   */
  private Validator getValidator() {
    if (this.validator == null) {
      try {
        this.validator = (Validator) Class.forName(this.editorConfig.getEditorClassName(),
              true, ProgramState.getInstance().getSession().getClass().getClassLoader())
              .newInstance();
      } catch (Exception e) {
        this.validator = new DefaultValidator();
      }
    }

    return this.validator;
  }

   /**
    * Asks the validator for a widget and routes its action events to this editor. Button and plain
    * text widgets trigger actionPerformed, which stops editing and moves to the next cell, while
    * popup widgets only stop editing. Binding the value and setting editability come last.
    */
   private Component createEditorComponent(int column, Cell cell, ColumnDef field) {
      if (tableModel instanceof RowIndexMapping) {
         // When the model implements RowIndexMapping, the column index is passed through its
         // convertRow before it reaches the validator.
         column = ((RowIndexMapping) tableModel).convertRow(column);
      }

      Widget widget = getValidator().createWidget(editorPanel, tableContext, editorConfig, column, cell);
      if (widget instanceof ButtonWidget) {
         ((ButtonWidget) widget).getTextField().addActionListener(this);

      } else if (widget instanceof JTextField) {
         ((JTextField) widget).addActionListener(this);

      } else if (widget instanceof PopupWidget) {
         ((PopupWidget) widget).addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent arg0) {
               stopCellEditing();
            }
         });
      }

      // Setting of the current value is delegated completly to the widget,
      // if it implements SelfBindingWidget.
      if (!(widget instanceof SelfBindingWidget)) {
        // Self-binding widgets load their own value; for the rest the field's current value is
        // pushed in here.
        setComponentValue((Component) widget, field);
      }
      
      applyEditability((Component) widget, field);

      return (Component) widget;
   }

   /**
    * Values are written straight into the fields by stopCellEditing, so JTable receives null from
    * this method when editing stops.
    */
   public Object getCellEditorValue() {
      return null;
   }
   
   public Component getComponent() {
      return editorPanel;
   }

   /**
    * Registering as observer lets update mirror changes made to the fields elsewhere into the
    * visible widgets while editing.
    */
   private void addObservers() {
      if (primaryField != null) {
         primaryField.addObserver(this);
      }
      if (secondaryField != null) {
         secondaryField.addObserver(this);
      }
   }

   /**
    * Undoes the per-edit wiring: stops observing both fields, drops the primary focus listener and
    * lets destructible widgets free their resources.
    */
   private void releaseEditors() {
      if (primaryField != null) {
         primaryField.deleteObserver(this);
      }
      if (secondaryField != null) {
         secondaryField.deleteObserver(this);
      }
      primaryEditor.removeFocusListener(this);

      if (primaryEditor instanceof Destructible) {
         ((Destructible) primaryEditor).destruct();
      }
      if (secondaryEditor != null && secondaryEditor instanceof Destructible) {
         ((Destructible) secondaryEditor).destruct();
      }
   }

   /**
    * Cancelling detaches the editor and then calls the superclass, which fires the editingCanceled
    * event.
    */
   public void cancelCellEditing() {
      // Editors are released before the superclass notifies the table, so no field can push values
      // into widgets after cancelling.
      releaseEditors();
      super.cancelCellEditing();
   }

   /**
    * Request the editor to validate and store the value.
    * 
    * @return true when the value was saved, otherwise false when validation
    * error(s) occured.
    */
   public boolean stopCellEditing() {
      // While a failed stop is waiting for focus to return, further stop requests, such as those
      // from selection changes, return false at once.
      if (stopping) {
        // prevent loops when restoring table editing
        return false;
      }
      stopping = true;

      Component editor = null;
      ColumnDef field = null;
      boolean valid = true;

      // The loop runs over one or two editors and ends at the first invalid one; if the primary
      // value is rejected, the secondary editor is not checked.
      int editorCount = (secondaryEditor != null ? 2 : 1);
      for (int i = 0; i < editorCount && valid; i++) {
         if (i == 0) {
            editor = primaryEditor;
            field = primaryField;
         } else if (i == 1) {
            editor = secondaryEditor;
            field = secondaryField;
         }

         // Only these widget kinds are written back, and only when they track a dirty state; other
         // editors leave their field unchanged.
         if ((editor instanceof TextFieldWidget || editor instanceof ButtonWidget || editor instanceof ComboWidget
               || editor instanceof PopupWidget || editor instanceof OptionWidget) && editor instanceof DirtyAware) {
            // A value is applied only when it was changed and the field grants access level 2;
            // read-only fields are never written.
            if (((DirtyAware) editor).isDirty() && field.hasAccess(2)) {
               valid = field.applyValue(((Widget) editor).getValue());
               // The cell is marked dirty even when applyValue rejects the value.
               field.getCell().setDirty(true);
               if (valid) {
                 ((DirtyAware) editor).setDirty(false);
               }
               // An error left on the field after a successful apply still counts as invalid, so
               // editing stays open.
               if (valid && field.getError() != null) {
                 valid = false;
               }
               showValidationMessages(editor, field);
            }
         }
      }

      if (!valid) {
        // Request the editor to return focus to the current cell.
        pendingFocusRefresh = true;
        // After the loop, editor refers to the widget that failed, and that widget gets focus
        // back.
        final Component target = editor;
        // Deferred so the table finishes its current event first; until then stopping stays true,
        // which blocks the stops that the reselection itself may cause.
        SwingUtilities.invokeLater(new Runnable() {
          public void run() {
            // Reselects the cell being edited so that the failing cell stays the table's selected
            // cell.
            table.changeSelection(table.getEditingRow(), table.getEditingColumn(), false, false);
            target.requestFocus();
            // Leave the loop now because the component has focus.
            stopping = false;            
          }
        });
      } else {
        // Valid path: the guard is cleared first, then the editors are released, then the
        // superclass fires editingStopped.
        stopping = false;
        releaseEditors();
        super.stopCellEditing();
      }

      return valid;
   }

   /**
    * Shows the validation error of the field, if any, in a message dialog.
    */
   private void showValidationMessages(Component editor, ColumnDef field) {
      // Does nothing when the field has no validation error; otherwise calendar arguments become
      // medium-style date text before the message is formatted.
      ValidationError errorList = field.getValidationError();
      if (errorList != null) {
         Object[] args = errorList.getArguments();
         if (args != null) {
            for (int i = 0; i < args.length; i++) {
               if (args[i] instanceof CalendarValue) {
                  args[i] = formatDate((CalendarValue) args[i]);
               }
            }
         }

         // Title and text are resolved through the application's message resources, with the error
         // key as the message key.
         String title = Application.getInstance().getMessage("_ValidationMsgTitle");
         String msg = Application.getInstance().formatMessage(errorList.getKey(),
               errorList.getArguments());

         MessageDialogs.getInstance().show(editor, title, msg);      
      }
   }

   /**
    * Formats with the program's medium date format; a null calendar gives an empty string.
    */
   private String formatDate(CalendarValue calendar) {
      DateFormat format = ProgramState.getInstance().getFormats().getDateFormat(
            DateFormat.MEDIUM);

      if (calendar != null) {
         return format.format(calendar.getTime());
      } else {
         return "";
      }

   }

   /**
    * Any editor other than the secondary one counts as the primary editor, including a parent
    * container passed in from a mouse click.
    */
   private void markEdited(Component editor) {
      ColumnDef field = null;
      if (editor == secondaryEditor) {
         field = secondaryField;
      } else {
         field = primaryField;
      }

      // Refreshing the field and marking its cell dirty records the toggle; editability is then
      // reapplied, because the field's access may have changed.
      field.refresh();
      field.getCell().setDirty(true);
      applyEditability(editor, field);
   }

   /**
    * Enables or disables the widget according to write access (level 2), styles it for the
    * session's look mode, then focuses it and selects its text. All of this is skipped for a null
    * field, and the widget is made focusable in every case.
    */
   private void applyEditability(Component editor, ColumnDef field) {
      if (field != null) {
         if (field.hasAccess(2)) {
        	 if (editor instanceof DatePicker) {
        		 ((DatePicker)editor).setCalendarEnabled(true);
        	 } else if (editor instanceof DateInput) {
        		 ((DateInput)editor).setEditable(true);
        	 } else if (editor instanceof ValueField){
            ((ValueField) editor).setEditable(true);
          } else if (editor instanceof CheckBox) {
            ((CheckBox) editor).setEnabled(true);
          } else if (editor instanceof ChoiceField) {
            ((ChoiceField) editor).setEnabled(true);
          }
         } else {
        	 
        	 // On the read-only path each widget also reloads the field's value, so text typed
        	 // before access was lost is replaced by the stored value.
        	 if (editor instanceof DatePicker) {
        		 ((DatePicker)editor).setCalendarEnabled(false);
        		 ((DatePicker)editor).setSelectedDate(Tools.toDate(field.getCalendarValue()));
        	 } else if (editor instanceof DateInput) {
        		 ((DateInput)editor).setEditable(false);
        		 ((DateInput)editor).setDateText(Tools.toDate(field.getCalendarValue()));
        	 } else if (editor instanceof ValueField) {
            ((ValueField) editor).setEditable(false);
            ((ValueField) editor).setValue(field.getObjectValue());
          } else if (editor instanceof CheckBox) {
            ((CheckBox) editor).setEnabled(false);
          } else if (editor instanceof ChoiceField) {
            ((ChoiceField) editor).setEnabled(false);
          }
         }
         // In look mode 1, insets-aware widgets get their padding as an empty border, followed by
         // an EditorBorder when the border set is not already one; other modes leave styling to
         // WidgetUtil.
         if (1 == ProgramState.getInstance().getSession().getLookMode()) {
            ((JComponent)editor).putClientProperty("jstTableEditor",new Boolean(true));
            InsetsAware insetsAware = (editor instanceof InsetsAware) ? (InsetsAware)editor : null;

            if (null != insetsAware) {
               if (insetsAware.usesInsets()) {
                  Insets padding = insetsAware.getPadding();
                  Border border = null;
                  // OR-ing the four insets is zero only when all are zero: padding (0,0,0,0)
                  // leaves border null, while (2,4,2,4) gives a 2/4/2/4 empty border.
                  if (null != padding && 0 != (padding.top|padding.left|padding.bottom|padding.right)) {
                     border = BorderFactory.createEmptyBorder(padding.top,padding.left,
                                                                padding.bottom,padding.right);
                     ((JComponent)editor).setBorder(null);
                  }
                  ((JComponent)editor).setBorder(border);
         
                  // assure that each editor has an border
                  if (!(((JComponent)editor).getBorder() instanceof EditorBorder)) {
                     ((JComponent)editor).setBorder(new EditorBorder(null));
                  }         
               } else {
                  ((JComponent)editor).setBorder(null);
               }
            }         
         } else {
            WidgetUtil.updateAppearance(editor, field, true);
         }
         // The panel takes focus before the widget so that focus ends up inside the panel on the
         // widget itself.
         editorPanel.requestFocusInWindow();
         editor.requestFocusInWindow();
      
         reselectText(editor);
      }
      editor.setFocusable(true);
   }

   /**
    * The first matching widget type wins, and the field's object value is cast to the type that
    * widget expects; a null field leaves the widget untouched.
    */
   private void setComponentValue(Component editor, ColumnDef field) {
      if (field == null) {
         return;
      }
      Object value = field.getObjectValue();
      Component component = editor;

      if (component instanceof ValueField) {
        ((ValueField) component).setRawValue(value);

      } else if (component instanceof TextWidget) {
         ((TextWidget) component).getTextHandler().setText((String) value);

      } else if (component instanceof DateTextField) {
         ((DateTextField) component).setDate((Date) value);

      } else if (component instanceof DatePicker) {
         ((DatePicker) component).setDate((Date) value);
         
      } else if (component instanceof DateInput) {
    	  	((DateInput) component).setDate((Date) value);         
      } else if (component instanceof TimeField) {
         ((TimeField) component).setTime((Date) value);

      } else if (component instanceof TextDisplay) {
         if (primaryField != null) {
            // Strings and null are shown as-is, doubles through the primary field's formatted
            // text, and dates with the widget's date style or, by default, the medium style.
            if (value instanceof String || value == null) {
               ((TextDisplay) component).setDisplayText((String) value);

            } else if (value instanceof Double) {
               ((TextDisplay) component).setDisplayText(primaryField.getFormattedText());

            } else if (value instanceof Date) {
               DateFormat format;
               if (component instanceof DateWidget) {
                  format = ProgramState.getInstance().getFormats().getDateFormat(
                        ((DateWidget) component).getDateStyle());
               } else {
                  format = ProgramState.getInstance().getFormats().getDateFormat(
                        DateFormat.MEDIUM);
               }
               CalendarValue date = primaryField.getCalendarValue();
               if (date != null) {
                  ((TextDisplay) component).setDisplayText(format.format(date.getTime()));
               } else {
                  ((TextDisplay) component).setDisplayText("");
               }
            }
         }

      } else if (component instanceof ChoiceField) {
         // Numeric choices take the number value cast to int, which truncates toward zero: 3.7
         // selects 3.
         if (((ChoiceField) component).isNumeric()) {
            ((ChoiceField) component).setIntValue((int) primaryField.getNumberValue());
         } else {
            ((ChoiceField) component).setText((String) value);
         }

      } else if (component instanceof CheckBox) {
         // The box is checked only for exactly 1.0; 0.0, 2.0 or null leave it unchecked.
         if (value != null) {
            ((CheckBox) component).setChecked(((Double) value).doubleValue() == 1.0);
         } else {
            ((CheckBox) (component)).setChecked(false);
         }

      } else if (component instanceof NumericWidget) {
        // A null quantity leaves the widget's current quantity in place.
        if (value != null) {
          ((NumericWidget)component).setQuantity((Quantity)value);
        }
      }
   }

   /**
    * Installs key and mouse adapters on both editors. For a DatePicker the key listener goes on
    * its inner text field, where typing actually happens.
    */
   private void installListeners() {
      Component component = primaryEditor;
      if( primaryEditor instanceof DatePicker) {
    	  component = ((DatePicker) primaryEditor).getTextField();
      } 

      class EditorKeyAdapter extends KeyAdapter {
         Component component = null;
         ColumnDef column = null;

         public EditorKeyAdapter(Component component, ColumnDef column) {
            this.component = component;
            this.column = column;
         }

         /**
          * Enter and Shift+Tab stop editing and move right or left only when the value was
          * accepted. Both still fall through to WidgetUtil.handleKey. The function keys return
          * early instead.
          */
         public void keyPressed(KeyEvent e) {
            if (e.getKeyCode() == KeyEvent.VK_ENTER) {
               e.consume();
               if (stopCellEditing()) {
                  table.getActionMap().get("selectNextColumnCell").actionPerformed(
                        new ActionEvent(table, 0, ""));
               }

            } else if (e.getKeyCode() == KeyEvent.VK_TAB && e.isShiftDown()) {
               e.consume();
               if (stopCellEditing()) {
                  table.getActionMap().get("selectPreviousColumnCell").actionPerformed(
                        new ActionEvent(table, 0, ""));
               }

            } else if (e.getKeyCode() == KeyEvent.VK_F10 && e.isShiftDown()) {
               e.consume();
               ActionPopupMenu popup = createPopupMenu(component, column);
               if (popup != null) {
                  // A keyboard-opened popup has no mouse position, so it appears at a fixed 20,20
                  // offset inside the component.
                  popup.show(component, 20, 20);
               }
               return;

            } else if (e.getKeyCode() == KeyEvent.VK_F11) {
               Action calculatorAction = createCalculatorAction();
               // The key event's source becomes the action source, so the calculator result goes
               // into that component when it is a text component.
               calculatorAction.actionPerformed(new ActionEvent(e.getSource(), 0, null));
               return;

            } else if (e.getKeyCode() == KeyEvent.VK_F1) {
               // Help topics are added from specific to general: column, table, module with
               // release, then module alone.
               HelpTopics topics = new HelpTopics(table.getTableInfo().getColumnNames());

               String columnName = table.getTableInfo().getColumnName(table.getSelectedColumn());
               if (columnName != null) {
                  topics.add(columnName);
               }

               String tableName = table.getTableInfo().getDefaultName();
               if (tableName != null) {
                  topics.add(tableName);
               }

               String moduleVersion = ProgramState.getInstance().getSettings().getInfo().getModule().getTitle()
                     + "" + ProgramState.getInstance().getSettings().getRelease();
               if (moduleVersion != null) {
                  topics.add(moduleVersion);
               }

               String module = ProgramState.getInstance().getSettings().getInfo().getModule().getTitle();
               if (module != null) {
                  topics.add(module);
               }

               ProgramState.getInstance().showHelp(topics);
               return;
            }

            WidgetUtil.handleKey(e, column);
         }
      }
      // The listener is attached to the DatePicker's text field when there is one, but the popup
      // is still anchored on the primary editor.
      component.addKeyListener(new EditorKeyAdapter(primaryEditor, primaryField));

      if (secondaryEditor != null) {
         secondaryEditor.addKeyListener(new EditorKeyAdapter(secondaryEditor, secondaryField));
      }

      class EditorMouseAdapter extends MouseAdapter {
        Component component = null;

        ColumnDef column = null;

        public EditorMouseAdapter(Component component, ColumnDef column) {
          this.component = component;
          this.column = column;
        }

        public void mousePressed(MouseEvent evt) {
          // The popup trigger is checked on both press and release because Swing platforms differ
          // in which event reports it; the menu opens only if the component can hold focus.
          if (evt.isPopupTrigger() && (component.requestFocusInWindow() || component.hasFocus())) {
            ActionPopupMenu popupMenu = createPopupMenu(component, column);
            if (popupMenu != null) {
              popupMenu.show(component, evt.getX(), evt.getY());
            }
          }
        }

        public void mouseReleased(MouseEvent evt) {
          if (evt.isPopupTrigger() && (component.requestFocusInWindow() || component.hasFocus())) {
            ActionPopupMenu popupMenu = createPopupMenu(component, column);
            if (popupMenu != null) {
              popupMenu.show(component, evt.getX(), evt.getY());
            }
          }
        }

        public void mouseClicked(MouseEvent evt) {
          // A double click on a clickable column toggles auto/manual. The click may come from an
          // activatable component itself or from a child whose parent is activatable.
          if (column != null && column.isClickable() && evt.getClickCount() == 2) {
            if (evt.getSource() instanceof ActivatableComponent) {
              markEdited((Component) evt.getSource());
              WidgetUtil.updateAppearance(component, column, true);
            } else if (evt.getSource() instanceof Component) {
              Container parent = ((Component) evt.getSource()).getParent();
              if (parent != null && parent instanceof ActivatableComponent) {
                markEdited(parent);
                WidgetUtil.updateAppearance(component, column, true);
              }
            }
          }
        }
      }
      primaryEditor.addMouseListener(new EditorMouseAdapter(primaryEditor, primaryField));

      if (secondaryEditor != null) {
         secondaryEditor.addMouseListener(new EditorMouseAdapter(secondaryEditor, secondaryField));
      }
   }

   /**
    * Collects the primary field's actions, whichever editor asked, then the auto/manual toggle for
    * clickable columns and the calculator for writable calculable columns. Returns null when
    * nothing was added, and callers then show no menu.
    */
   private ActionPopupMenu createPopupMenu(Component component, ColumnDef column) {
      ActionPopupMenu popupMenu = new ActionPopupMenu();

      if (primaryField != null) {
         Action[] actions = primaryField.getActions();
         if (actions != null) {
            for (int i = 0; i < actions.length; i++) {
               popupMenu.add(new ActionMenuItem(actions[i]));
            }
            popupMenu.addSeparator();
         }
      }

      if (column != null && column.isClickable()) {
         popupMenu.add(new ActionMenuItem(createAutoManualAction(component, column)));
      }

      if (column != null && column instanceof Calculable && !(column instanceof ReadOnlyColumn)
            && column.hasAccess(2)) {
         popupMenu.add(new ActionMenuItem(createCalculatorAction()));
      }

      if (popupMenu.getComponentCount() == 0) {
        popupMenu = null;
      }

      return popupMenu;
   }

   private ResourceAction createAutoManualAction(final Component component,
         final ColumnDef column) {
      // The toggle acts on the captured component and field; the event source is checked only to
      // be a Component.
      return new ResourceAction("_statusAutoManuellUmschalten", "_statusAutoManuellUmschaltenToolTip") {
         @Override
         public void performAction(ActionEvent e) {
            if (e.getSource() instanceof Component) {
               markEdited(component);
               WidgetUtil.updateAppearance(component, column, true);
            }
         }
      };
   }

   /**
    * Opens a calculator dialog owned by the nearest enclosing dialog or frame host of the table.
    * The result goes into the text component that invoked the action, and that component is marked
    * dirty so stopCellEditing writes it back.
    */
   private ResourceAction createCalculatorAction() {
      ResourceAction action = new ResourceAction("_calculator", "_calculatorToolTip") {
         @Override
        public void performAction(ActionEvent e) {
            ResultHolder result = new ResultHolder();
            Component parent;
            // find the enclosing dialog or frame
            for (parent = table; !(parent instanceof DialogHost) && !(parent instanceof FrameHost);
                  parent = parent.getParent()) {
              ;
            }

            CalculatorDialog calculator;
            if (parent instanceof DialogHost) {
              calculator = new CalculatorDialog((DialogHost) parent, result, true);
            } else {
              calculator = new CalculatorDialog((FrameHost) parent, result, true);
            }
            calculator.showDialog();

            if (result.getValue() != null) {
               Object source = e.getSource();
               if (source instanceof ActionMenuItem) {
                  ActionMenuItem menuItem = (ActionMenuItem) source;
                  if (menuItem.getParent() instanceof ActionPopupMenu) {
                     // Used from the popup menu, the event source is the menu item, so the
                     // component that opened the menu is used instead.
                     source = ((ActionPopupMenu) (menuItem.getParent())).getInvoker();
                  }
               }

               if (source instanceof JTextComponent) {
                  JTextComponent textComp = (JTextComponent) source;
                  textComp.setText(calculator.getResult());
                  textComp.selectAll();
                  if (textComp instanceof DirtyAware) {
                     ((DirtyAware) textComp).setDirty(true);
                  }
               }
            }
         }
      };
      // The accelerator only labels the menu item; F11 in the editor is handled by the key
      // adapter.
      action.putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_F11, 0));

      return action;
   }

   /**
    * Called by text widgets on Enter: the editor moves to the next column cell only when
    * stopCellEditing accepted the values.
    */
   public void actionPerformed(ActionEvent e) {
      if (stopCellEditing()) {
         table.getActionMap().get("selectNextColumnCell").actionPerformed(
               new ActionEvent(table, 0, ""));
      }
   }

   /**
    * The editor is picked by matching the observable against the secondary field; every other
    * notification updates the primary editor.
    */
   public void update(Observable obs, Object obj) {
      Component component = primaryEditor;
      if (secondaryField == obs) {
        component = secondaryEditor;
      }

      setComponentValue(component, (ColumnDef)obs);
   }

   /**
    * Drops references to the table and validator, so the validator class is loaded again on next
    * use.
    */
   public void destruct() {
      tableContext = null;
      table = null;
      validator = null;
   }

  /**
   * Acts only once after a failed stop set pendingFocusRefresh, selecting the primary editor's
   * text so a corrected value can be typed over it.
   */
  public void focusGained(FocusEvent e) {
    if (pendingFocusRefresh) {
      pendingFocusRefresh = false;
      reselectText(primaryEditor);
    }
   }

   public void focusLost(FocusEvent fe) {
   }

   /**
    * Rewriting the text with its own value and selecting all lets typing replace the whole entry.
    * The dirty state is read beforehand so that it can be restored afterwards.
    */
   private void reselectText(Component editor) {
     Component comp = editor;
     boolean dirty = false;

     if (comp instanceof DatePicker) {
        comp = ((DatePicker) comp).getTextField();
     }

     if (comp instanceof JTextComponent) {
       if (editor instanceof DirtyAware) {
         dirty = ((DirtyAware) editor).isDirty();
       }

       ((JTextComponent) comp).setText(((JTextComponent) comp).getText());
       ((JTextComponent) comp).selectAll();

       // Damit die die Zelle nicht sofort als verändert kennzeichnet
       if (editor instanceof DirtyAware) {
         ((DirtyAware) editor).setDirty(dirty);
       }
     }
   }
}
