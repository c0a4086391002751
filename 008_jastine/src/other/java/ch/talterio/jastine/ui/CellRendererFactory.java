/*
 * Builds read-only display controls for data cells, picking the control type from the cell's
 * runtime class. The `instanceof` checks run in a fixed order and the first match wins, so a cell
 * matching several types gets the earliest branch. Text and number cells take their values from
 * the cell or the data model. Number cells with a lookup id are shown as combos filled from a
 * repository lookup. Sub-grid cells become buttons whose icon depends on focus and on whether the
 * sub-grid holds data.
 */
package ch.talterio.jastine.ui;

import ch.talterio.jastine.Application;
import ch.talterio.jastine.action.GridAction;
import ch.talterio.jastine.model.AmountElement;
import ch.talterio.jastine.model.CheckElement;
import ch.talterio.jastine.model.DataModel;
import ch.talterio.jastine.model.Element;
import ch.talterio.jastine.model.Grid;
import ch.talterio.jastine.model.Lookup;
import ch.talterio.jastine.model.NumberElement;
import ch.talterio.jastine.model.TextElement;
import ch.talterio.jastine.model.ValueElement;
import ch.talterio.jastine.ui.view.controls.CheckControl;
import ch.talterio.jastine.ui.view.controls.ComboControl;
import ch.talterio.jastine.ui.view.controls.Control;
import ch.talterio.jastine.ui.view.controls.GridButton;
import ch.talterio.jastine.ui.view.controls.NumberControl;
import ch.talterio.jastine.ui.view.controls.TextControl;
import ch.talterio.jfw.models.LookupListModel;
import ch.talterio.jfw.tools.NumberTools;

import javax.swing.Icon;
import javax.swing.SwingConstants;

public class CellRendererFactory implements ControlFactory {

  @Override
  public Control createControl(Grid grid, DataModel dataModel, int row, Element cell, boolean isFocused) {
    Control comp = null;
    ValueElement valueCell = null;
    // Every branch except the sub-grid one reads `valueCell`, so those cell types are expected to
    // be `ValueElement`s.
    if (cell instanceof ValueElement) valueCell = (ValueElement) cell;

    if (cell instanceof TextElement) {
        TextControl text = new TextControl();
        // Text content comes from the data model row, not from the cell. A null content leaves the
        // control at its default text.
        String contentValue = dataModel.getContent(row);
        if (contentValue != null) text.setContent(contentValue);
        text.setDisplayWidth(NumberTools.toPercent(valueCell.getDisplayWidth()));
        comp = text;
    }else
    if (cell instanceof CheckElement) {
      CheckControl check = new CheckControl();
      // Renderers only display values, so editing is switched off here.
      check.setEditable(false);
      // Only an exact numeric value of 1.0 ticks the box. For example, 0.0, 2.0 or 0.999 all
      // render unchecked.
      if (valueCell.getNumericValue() == 1.0)
        check.setSelected(true);
      else
        check.setSelected(false);
      comp = check;
    } else
    if (cell instanceof NumberElement) {
      // A lookup id turns a plain number into a key into a list, so the cell is rendered as a
      // combo instead of a formatted number.
      if (valueCell.getLookupId() == null) { // LookupValue Assigned ?
        NumberControl number = new NumberControl();
        number.setFormat(((NumberElement) valueCell).getFormat());
        number.setValue(valueCell.getObjectValue());
        number.setHorizontalAlignment(SwingConstants.RIGHT);
        comp = number;
      } else {
        // Combo anzeigen
        ComboControl combo = new ComboControl();
        Lookup lookup = Application.getInstance().getRepository().getLookup(valueCell.getLookupId());

        // The lookup is loaded before it is wrapped in the list model, so the combo can find the
        // selected key among its entries.
        lookup.load();
        combo.setListModel(new LookupListModel(lookup));
        // The stored double is truncated to an int key, so 3.7 selects key 3.
        combo.setSelectedKey((int) valueCell.getNumericValue());
        comp =  combo;
      }
    } else


    if (cell instanceof AmountElement) {
      NumberControl number = new NumberControl();
      number.setValue(valueCell.getObjectValue());
      comp = number;
    } else
    if (cell instanceof Grid) {
      GridButton button = new GridButton();
      Icon icon = null;
      Icon rollover = null;
      DataModel submenuModel = null;
      // The button's second action opens the sub-grid and is labelled with the title of the data
      // model registered under the sub-grid's source id.
      submenuModel = Application.getInstance().getRepository().getDataModel(((Grid) cell).getSourceId());
      GridAction action = new GridAction(0, Application.getInstance().getIcons().getIcon(3), ((Grid) cell), null, submenuModel.getTitle());
      button.setActions(new GridAction(0, Application.getInstance().getIcons().getIcon(3), grid, null), action);
      // Four icon states: focused with data uses the active icon, focused and empty uses the
      // rollover icon, unfocused with data uses the inactive icon, and unfocused and empty uses
      // the default icon. A grid counts as having data when its first row exists and is not empty.
      if (isFocused) {
        if (((Grid) cell).getRowCount() > 0 && !((Grid) cell).getRowAt(0).isEmpty()) {
          button.setIcon(button.getActiveIcon());
          button.setActiveRolloverIcon(button.getActiveIcon());
        } else {
          button.setIcon(button.getRolloverIcon());
          button.setRolloverIcon(button.getRolloverIcon());
        }
      } else {
        if (((Grid) cell).getRowCount() > 0 && !((Grid) cell).getRowAt(0).isEmpty()) {
          button.setIcon(button.getInactiveIcon());
          button.setActiveRolloverIcon(button.getActiveIcon());
        } else {
          button.setIcon(button.getDefaultIcon());
          button.setRolloverIcon(button.getRolloverIcon());
        }
      }
      // The button is left enabled only when the sub-grid has flag 2 set.
      if (!((Grid) cell).hasFlag(2)) button.setEnabled(false);
      comp = button;
    }
    // Null is returned when the cell matches none of the handled types.
    return comp;
  }

}
