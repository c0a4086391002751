/*
 * Menu action that navigates to the table dialog for one table of the main model section. The
 * table name, and optionally a parent table name, are stored as action values at construction; on
 * each call the table is resolved from the current main section, its layout is looked up in the
 * table info registry, and a page request for the dialog class of Workflow's table code is sent to
 * the page controller.
 */
package ch.talterio.actions;

import ch.talterio.jastine.Application;
import ch.talterio.jastine.Controller;
import ch.talterio.jastine.model.ModelNode;
import ch.talterio.jastine.model.Table;
import ch.talterio.jastine.model.TableInfo;
import ch.talterio.jastine.request.PageRequest;
import ch.talterio.jastine.pub.gr.nat.Start;
import ch.talterio.jastine.pub.gr.nat.Workflow;
import ch.talterio.jfw.action.MenuAction;
import ch.talterio.jfw.util.PathUtil;

import java.awt.event.ActionEvent;

/**
 * Öffnet einen Dialog für Tabellenzeile. Kann für verschieden Zeilen einer Tabelle
 * verwendet werden.
 */
public class TableEntryAction extends MenuAction {

  /**
   * Konstruktor mit Tabellenangabe.
   * 
   * @param table tabellenbezeichung
   * @param title titel
   */
  public TableEntryAction(final String table, final String title) {
    super(title);
    this.putValue("table", table);
    // parentTable is set explicitly to null so performAction takes the direct lookup branch.
    this.putValue("parentTable", null);
  }

  /**
   * Konstruktor mit Parametertabelle für table.
   * 
   * @param table tabellenbezeichung
   * @param title titel
   * @param parentTable parameter tabellenbezeichnung
   */
  public TableEntryAction(final String table, final String title, final String parentTable) {
    super(title);
    this.putValue("table", table);
    this.putValue("parentTable", parentTable);
  }

  @Override
  protected void performAction(final ActionEvent e) {
    PathUtil.setWaitCursor(Start.getInstance().getMainFrame(), true);

    final ModelNode staticElements = Controller.getInstance().getMainSection();
    Table table = null;
    // With a parent, the nested table is read from the parent table's row 0, so only that first
    // row's child table is ever opened.
    if (this.getValue("parentTable") != null) {
      table =
        (Table) ((Table) staticElements.getElement((String) this.getValue("parentTable"))).getRowAt(0).getElement(
            (String) this.getValue("table"));
    } else {
      table = (Table) staticElements.getElement((String) this.getValue("table"));
    }

    final TableInfo tableInfo = Application.getInstance().getTableInfoRegistry().getTableInfo(table);

    PageRequest request = null;
    request =
      new PageRequest(0, Workflow.getInstance().classNameForCode(Workflow.TABLE_DIALOG_CODE),
          table, null, tableInfo.getLayout());
    if (Workflow.getInstance().getDeclarationType().equals("HC")) {
      table.hideColumn("LB1_FERIENWOHNUNGART5");
    }
    Application.getInstance().getPageController().navigate(null, request);

    PathUtil.setWaitCursor(Start.getInstance().getMainFrame(), false);
  }
}
