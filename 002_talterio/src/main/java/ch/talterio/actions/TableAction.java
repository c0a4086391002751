/*
 * Field action that opens a view for a named element list. It looks the list up in the root
 * element, either directly or inside the first row of a parent list. It then dispatches a process
 * request for the class Workflow maps to code 3, together with the list and its type code, under a
 * wait cursor.
 */
package ch.talterio.actions;

import ch.talterio.jastine.AppContext;
import ch.talterio.jastine.element.ContainerElement;
import ch.talterio.jastine.element.ElementInfo;
import ch.talterio.jastine.elements.ElementList;
import ch.talterio.jastine.pub.gr.jur.Workflow;
import ch.talterio.jastine.pub.gr.jur.Start;
import ch.talterio.jastine.request.ProcessRequest;
import ch.talterio.jfw.action.FieldAction;
import ch.talterio.jfw.util.WaitCursor;

import java.awt.event.ActionEvent;

public class TableAction extends FieldAction {

  private TableAction(String inTableName, String inButtonLabel) {
    super(inButtonLabel);

    // Table names are kept as action values under the keys "table" and "parentTable" and read back
    // in perform.
    putValue("table", inTableName);
    // Starts null, so perform uses the direct lookup unless the value is set later through
    // putValue.
    putValue("parentTable", null); // es scheint nicht immer da zu sein?
  }

  protected void perform(ActionEvent inEvent) {
    WaitCursor.setWaiting(Start.getInstance().getMainFrame(), true);
    ContainerElement root = AppContext.getInstance().getRootElement();
    ElementList list;
    if (getValue("parentTable") != null) {
      ElementList parent = (ElementList)root.getElement((String)getValue("parentTable"));
      // Example: with parentTable "A" and table "B", list A is fetched from the root, its row 0 is
      // taken as a container, and B is fetched from that row; other rows of A are never used.
      list = (ElementList)((ContainerElement)parent.getRowAt(0)).getElement((String)getValue("table")); // wir nehmen einfach mal 0
    }
    else {
      list = (ElementList)root.getElement((String)getValue("table"));
    }

    // The element helper supplies the list's type code, which becomes the request's last argument,
    // with null in the fourth place.
    ElementInfo helper = AppContext.getInstance().getElementHelper().forElement(list);
    ProcessRequest request = new ProcessRequest(0, Workflow.getInstance().classNameForCode(3), list, null, helper.getTypeCode());
    AppContext.getInstance().getDispatcher().dispatch(null, request);
    WaitCursor.setWaiting(Start.getInstance().getMainFrame(), false);
  }
  

}
