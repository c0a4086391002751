/*
 * Icon button that asks a form page to add a row to the table it is bound to. A click does
 * anything only in tax model mode 1 and with both a group and a parent form set. It then finds the
 * page through the owning form field, locates the SelectionRow for that group among the page's
 * children, and runs that row host's add action.
 */
package ch.talterio.jastine.form.item;

import ch.talterio.jastine.ComponentUtils;
import ch.talterio.jastine.TaxManager;
import ch.talterio.jastine.gui.VisualFormPage;
import ch.talterio.jastine.border.SelectionRow;
import ch.talterio.jastine.model.ComponentBuilder;
import ch.talterio.jfw.ResourceLoader;

import java.awt.Component;
import java.awt.event.ActionEvent;

import javax.swing.ImageIcon;

public class AddRowButton extends IconButton implements FormComponent {

    /**
     * Table the button adds rows to; while it is null, a click does nothing.
     */
    private ComponentBuilder group;

    public AddRowButton() {
        super.storeIcon(new ImageIcon (ResourceLoader.getInstance().getResource("row_add_after.png")));
        setToolTipText("_tableSelection.actionAdd");
        setContentAreaFilled(false);
    }


    public void setGroup(ComponentBuilder group) {
        this.group = group;
    }

    public ComponentBuilder getGroup() {
        return group;
    }

    @Override
    public void actionPerformed(ActionEvent e) {

        // nur im Bearbeitungsmodus (1)
        if ((TaxManager.getInstance().getTaxModel()).getMode() == 1) {

            FormField f = ComponentUtils.findOwner(this);

            if ((f.getParentForm() != null) && (group != null)) {

                VisualFormPage page = (VisualFormPage)f.getParentForm();

                // Searches from the last child to the first and stops at the first match, so if
                // several rows hold the same table, the one with the highest index gets the
                // action.
                for (int i = (page.getComponentCount() - 1); i >= 0; i--) {
                    Component comp = page.getComponent(i);

                    if (comp instanceof SelectionRow) {
                        SelectionRow row = (SelectionRow)comp;

                        // Compares by identity, not equals, so the row must hold this very group
                        // object.
                        if (row.getTable() == group) {
                            row.getHost().getAddAction().actionPerformed(null);
                            break;
                        }
                    }
                }
            }
        }
    }
    
    @Override
    public Object getFormValue() {
        return null;
    }
}
