/*
 * Builds the editing component for one form cell by checking the runtime type of the item.
 * Formatted fields get a pattern-driven component and booleans a two-state check box. Number and
 * string fields get either a length-limited text field or, when the field names a value list, a
 * combo box over that list. Nested tables get a button carrying two table actions. The checks run
 * in order, so an item matching several types gets the first matching branch, and any other item
 * type yields null, which callers must handle.
 */
package ch.talterio.jastine.gui;

import ch.talterio.jastine.JastineApplication;
import ch.talterio.jastine.action.TableAction;
import ch.talterio.jastine.gui.form.components.FormCheckBox;
import ch.talterio.jastine.gui.form.components.FormComponent;
import ch.talterio.jastine.gui.form.components.FormTextField;
import ch.talterio.jastine.gui.form.components.FormattedComponent;
import ch.talterio.jastine.gui.form.components.TableButton;
import ch.talterio.jastine.gui.form.components.ValueListComboBox;
import ch.talterio.jastine.model.BooleanField;
import ch.talterio.jastine.model.Field;
import ch.talterio.jastine.model.FormattedField;
import ch.talterio.jastine.model.Item;
import ch.talterio.jastine.model.NumberField;
import ch.talterio.jastine.model.StringField;
import ch.talterio.jastine.model.Table;
import ch.talterio.jastine.model.TableFormat;
import ch.talterio.jastine.model.ValueList;
import ch.talterio.jfw.swing.ValueListModel;

import java.awt.event.KeyEvent;

public class JstFormComponentFactory
  implements FormComponentFactory
{
  @Override
  public FormComponent createComponent(FormPanel paramJstKey, Table paramJstTable, TableFormat paramFormat, int paramInt, Item paramK)
  {
    // Stays null when no branch below matches, and that null is returned as is.
    FormComponent localObject = null;
    Field localE = null;
    // localE stays null for items that are not fields, such as a nested Table; the Table branch
    // never reads it.
    if ((paramK instanceof Field)) {
      localE = (Field)paramK;
    }

    if ((paramK instanceof FormattedField)) {
      FormattedComponent localObject2 = new FormattedComponent();
      // The pattern comes from the table format at this column index; when it is null the
      // component keeps its own default pattern.
      String str1 = paramFormat.getColumnPattern(paramInt);

      if (str1 != null) {
        localObject2.setPattern(str1);
      }

      // Every field branch copies the field's read-only flag, so editability follows the model and
      // not the form.
      localObject2.setReadOnly(localE.isReadOnly());

      localObject = localObject2;
    } else if ((paramK instanceof BooleanField)) {
      FormCheckBox localObject2 = new FormCheckBox();
      localObject2.setThreeState(false);

      localObject2.setReadOnly(localE.isReadOnly());

      localObject = localObject2;
    } else if ((paramK instanceof NumberField)) {
      // A value list name switches number input from a text field to a combo box over that list.
      if (localE.getValueListName() == null)
      {
        FormTextField localObject3 = new FormTextField();
        localObject3.setDisplayFormat(((NumberField)paramK).getFormat());

        if ((paramK instanceof NumberField))
        {
          // The document is built from the column width in the table format and the field itself,
          // and replaces the text field's default document.
          localObject3.setDocument(new NumericTextLengthDocument(localObject3, paramFormat.getColumnWidth(paramInt), localE));
        }
        else {
          localObject3.setDocument(new JstAutoLimitatingTextLengthDocument(localObject3, paramFormat.getColumnWidth(paramInt), localE));
        }

        localObject3.setHorizontalAlignment(4);

        localObject3.setReadOnly(localE.isReadOnly());

        localObject = localObject3;
      } else {
        ValueListComboBox localX1 = new ValueListComboBox();
        // The list is fetched by name from the application repository and loaded before it is
        // wrapped in a list model.
        ValueList localW = JastineApplication.getInstance().getRepository().getValueList(localE.getValueListName());
        localW.load();

        localX1.setListModel(new ValueListModel(localW));
        localX1.setReadOnly(localE.isReadOnly());

        localObject = localX1;
      }
    } else if ((paramK instanceof StringField))
    {
      if (localE.getValueListName() == null)
      {
        // text field that lets the form panel handle key events first
        class JstFormCompTextFieldExt extends FormTextField
        {
          FormPanel keyHandler = null;

          JstFormCompTextFieldExt(FormPanel paramKeyHandler)
          {
            this.keyHandler = paramKeyHandler;

            // 8L is the key event mask
            enableEvents(8L);
          }

          @Override
          protected void processKeyEvent(KeyEvent paramAnonymousKeyEvent) {
            // When handleKeyEvent returns true the panel has consumed the key and the text field's
            // normal processing is skipped; on false the key reaches the field as usual.
            if (!this.keyHandler.handleKeyEvent(paramAnonymousKeyEvent))
              super.processKeyEvent(paramAnonymousKeyEvent);
          }
        }
        FormTextField localX1 = new JstFormCompTextFieldExt(paramJstKey);
        localX1.setDocument(new JstAutoLimitatingTextLengthDocument(localX1, paramFormat.getColumnWidth(paramInt), localE));

        localX1.setReadOnly(localE.isReadOnly());

        localObject = localX1;
      } else {
        ValueListComboBox localF = new ValueListComboBox();
        localF.setListModel(new ValueListModel(JastineApplication.getInstance().getRepository().getValueList(localE.getValueListName())));
        // The string combo box does not accept an empty selection.
        localF.setEmptyAllowed(false);

        localF.setReadOnly(localE.isReadOnly());

        localObject = localF;
      }
    }
    else if ((paramK instanceof Table)) {
      TableButton localF = new TableButton();
      TableFormat localI = null;

        // The nested table's format is looked up by its table name, and its table settings are
        // passed to the second action.
        localI = JastineApplication.getInstance().getRepository().getTableFormat(((Table)paramK).getTableName());
      TableAction localA = new TableAction(0, JastineApplication.getInstance().getServices().get(3), (Table)paramK, null, localI.getTableSettings());

      // The first action is built for the parent table and the second for the nested table with
      // its settings.
      localF.setActions(new TableAction(0, JastineApplication.getInstance().getServices().get(3), paramJstTable, null), localA);

      // The filled icon needs at least one row whose first row is not empty, so zero rows or a
      // blank first row gives the rollover icon.
      if ((((Table)paramK).getRowCount() > 0) && (!((Table)paramK).getRowAt(0).isEmpty()))
      {
        localF.setIcon(localF.getFilledIcon());
        localF.setStateIcon(localF.getFilledIcon());
      } else {
        localF.setIcon(localF.getRolloverIcon());
        localF.setRolloverIcon(localF.getRolloverIcon());
      }
      // The button is disabled when the nested table returns false for isActionAllowed(2).
      if (!((Table)paramK).isActionAllowed(2)) {
          localF.setEnabled(false);
      }
      localObject = localF;
    }

    return localObject;
  }
}
