/*
 * Table dialog that enables the component named Aktionsbutton0 only while the LD1_ColCBezeichnung
 * and LD1_ColCPlzOrt values of the selected row each hold more than one character. A focus
 * listener on the table attaches mouse and key listeners to the cell editor once it exists. Key
 * releases re-check against the live editor text, focus gains re-check against the table model,
 * and a double-click in the editor clicks the action button. The button is found lazily by a
 * depth-first search of the component tree and cached.
 */
package ch.talterio.jastine.pub.gr.nat.dialogs;

import ch.talterio.jastine.model.Table;
import ch.talterio.jastine.gui.RowEditor;
import ch.talterio.jastine.gui.TableDialog;
import ch.talterio.jastine.gui.components.actions.ActionButton;
import ch.talterio.jastine.core.view.action.TableRow;
import ch.talterio.jfw.ui.TextEditor;
import ch.talterio.jfw.util.PathUtil;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * Dialog auf Basis einer Tabelle, erweitert um die Verwaltung des
 * Aktionsbuttons 0.
 */
public class LocationEntryDialog extends TableDialog {

  /** Referenz auf ActionButton0 */
  private TableRow actionButton = null;

  /** Editor component that already carries the mouse and key listeners */
  private Component listenedEditor = null;

  public LocationEntryDialog(Frame owner, Table rowValueTable, RowEditor editor, String dlgTitle, String dlgHeader, int dlgWidth, int dlgHeight, String helpTopic, int buttonFlags, int actionButtonIndex) {
    super(owner,rowValueTable, editor, dlgTitle, dlgHeader, dlgWidth, dlgHeight, helpTopic, buttonFlags, actionButtonIndex);
    initialize();
  }

  public LocationEntryDialog(Dialog owner, Table rowValueTable, RowEditor editor, String dlgTitle, String dlgHeader, int dlgWidth, int dlgHeight, String helpTopic, int buttonFlags, int actionButtonIndex, int dlgHeightEX) {
    super(owner, rowValueTable, editor, dlgTitle, dlgHeader, dlgWidth, dlgHeight, helpTopic, buttonFlags, actionButtonIndex, dlgHeightEX);
    initialize();
  }

  /**
   * Depth-first search for the component named Aktionsbutton0, which is cast to TableRow, disabled
   * and cached. Nested calls report through the field rather than their return value: once a
   * nested call sets actionButton, the next loop step returns it. Returns null if no component has
   * that name.
   */
  private TableRow findActionButton(Container parentContainer) {
    Component[] components = null;
    Component currentComponent = null;

    components = parentContainer.getComponents();

    for (int i = 0; i < components.length; i++) {
      if (actionButton == null) {
        currentComponent = components[i];
        if(currentComponent.getName()!=null)
          if (currentComponent.getName().equals("Aktionsbutton0")) {
            ((TableRow)currentComponent).setActionEnabled(false);
            actionButton = (TableRow)currentComponent;
            return actionButton;
          }
        if (currentComponent instanceof Container) {
          findActionButton((Container)currentComponent);
        }
      } else {
        return actionButton;
      }
    }
    return (actionButton);
  }

  private void updateActionState(boolean selectionChanged) {
    boolean enableButton = false;
    String bezeichnung = null;
    String plzOrt = null;

    // While editing, bezeichnung holds the editor's live text whichever column is edited, and
    // plzOrt holds the stored value of the other column. For example, editing column 0 pairs the
    // typed text with LD1_ColCPlzOrt. Both values get the same test below, so which variable holds
    // which cell does not change the result.
    if(!selectionChanged){
      // Get modified content (editor component)
      bezeichnung = ((TextEditor)getTable().getEditorComponent()).getText();
      // The value of the column not being edited is read from the table model
      String otherColumn = "LD1_ColCBezeichnung";
      if(getTable().getSelectedColumn()==0){
        otherColumn = "LD1_ColCPlzOrt";
      }
      plzOrt = getTable().getDataTable().getRowAt(getSelectedRowIndex()).getCell(otherColumn).getValue();
    } else{
      // Get unmodified content (TableModel)
      bezeichnung = getTable().getDataTable().getRowAt(getSelectedRowIndex()).getCell("LD1_ColCBezeichnung").getValue();
      plzOrt = getTable().getDataTable().getRowAt(getSelectedRowIndex()).getCell("LD1_ColCPlzOrt").getValue();
    }

    // Each value must be non-empty and longer than one character: "AB" with "80" enables the
    // button, while "A" with anything disables it.
    if(!PathUtil.isNotEmpty(bezeichnung) || bezeichnung.length() <= 1){
      enableButton = false;
    } else if (!PathUtil.isNotEmpty(plzOrt) || plzOrt.length() <= 1) {
      enableButton = false;
    } else {
      enableButton = true;
    }

    // Search for Aktionsbutton0
    if (actionButton == null) {
      // Searches only once; later calls reuse the cached button.
      findActionButton(this);
    }

    // Enable ActionButton if needed, disable otherwise
    if (actionButton.getButton() != null) {
      actionButton.setActionEnabled(enableButton);
    }
  }

  /**
   * Registers the focus listener first, then sets the initial button state from the table model.
   */
  private void initialize(){
    //-------------------------------------------------------------------------
    // Register listeners
    //-------------------------------------------------------------------------

    registerListeners();

    //-------------------------------------------------------------------------
    // Initialize enable state of action button
    //-------------------------------------------------------------------------
    updateActionState(true);
  }

  private void registerListeners(){
    // The editor component exists only once editing starts, so listeners are attached on focus
    // gain, once per editor component.
    getTable().addFocusListener(new FocusAdapter(){
      @Override
      public void focusGained(FocusEvent e){
        Component editorComponent = null;
        editorComponent = getTable().getEditorComponent();
        // The comparison with listenedEditor keeps repeated focus gains on the same editor from
        // stacking duplicate listeners; a different editor component gets its own pair.
        if(editorComponent != null && editorComponent != listenedEditor){
          listenedEditor = editorComponent;
          editorComponent.addMouseListener(new MouseAdapter(){
            @Override
            public void mouseClicked(MouseEvent e){
              if(e.getClickCount()==2){
                // A double-click in the cell editor fires the action button as if it had been
                // clicked.
                actionButton.getButton().doClick();
              }
            }
          });
          editorComponent.addKeyListener(new KeyAdapter(){
            @Override
            public void keyReleased(KeyEvent e){
              // Passes false because the typed text is not yet in the table model.
              updateActionState(false);
            }
          });
        }
        // Every focus gain re-evaluates from the model, which covers changes of the selected row.
        updateActionState(true);
      }
    });
  }
}
