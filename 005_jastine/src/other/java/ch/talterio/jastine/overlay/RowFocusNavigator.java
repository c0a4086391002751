package ch.talterio.jastine.overlay;

import ch.talterio.jastine.AppContext;
import ch.talterio.jastine.fields.DataGrid;
import ch.talterio.jastine.fields.DataRow;
import ch.talterio.jastine.fields.EditContext;
import ch.talterio.jastine.fields.Item;
import ch.talterio.jastine.gui.ContainerPanel;
import ch.talterio.jastine.ui.field.BoundField;
import ch.talterio.jastine.ui.field.JstSpinner;

import java.awt.Component;
import java.awt.KeyboardFocusManager;
import java.awt.Rectangle;
import java.awt.TextComponent;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.KeyStroke;
import javax.swing.text.JTextComponent;

public class RowFocusNavigator {

    public static final String MOVE_UP_LABEL = "Move Focus Up One Row";
    public static final String MOVE_DOWN_LABEL = "Move Focus Down One Row";
    public static final boolean ENABLED = true;
    public static final boolean DISABLED = false;

    private static final Map componentsByItem = new HashMap();

    private static Object lastContainer = null;

    private static Boolean isMacCache = null;

    public static void clearCache() {
        componentsByItem.clear();
        lastContainer = null;
    }

    /**
     * Empty, never null, when the item is not inside a DataRow.
     */
    public static List getItemFields(ContainerPanel panel, Item item) {
        List columns = new ArrayList();
        if (item.getParentContext() instanceof DataRow) {
            columns = getFields(panel, (DataRow) item.getParentContext());
        }
        return columns;
    }

    /**
     * Distinct display modes of the row's fields, in the order the row's items yield them.
     */
    public static List getDisplayModes(ContainerPanel panel, DataRow row) {
        BoundField field;
        List modes = new ArrayList();
        Integer i;
        for (Iterator it = row.getItems().values().iterator(); it.hasNext();) {
            field = getFieldFor(panel, it.next());
            if (null != field) {
                i = new Integer(field.getDisplayMode());
                if (!modes.contains(i)) {
                    modes.add(i);
                }
            }
        }
        return modes;
    }

    public static List getFields(ContainerPanel panel, DataRow row) {
        BoundField field;
        List columns = new ArrayList();
        for (Iterator it = row.getItems().values().iterator(); it.hasNext();) {
            field = getFieldFor(panel, it.next());
            if (null != field) {
                columns.add(field);
            }
        }
        return columns;
    }

    public static List getFieldsByMode(ContainerPanel panel, DataRow row, Integer i) {
        BoundField field;
        List modes = new ArrayList();
        for (Iterator it = row.getItems().values().iterator(); it.hasNext();) {
            field = getFieldFor(panel, it.next());
            if (null != field) {
                if (new Integer(field.getDisplayMode()).equals(i)) {
                    modes.add(field);
                }
            }
        }
        return modes;
    }

    public static BoundField getFieldFor(ContainerPanel panel, Object target) {
        // The answer is null for items with no field on this panel.
        BoundField field = (BoundField) getFieldsByItem(panel).get(target);
        return field;
    }

    /**
     * The map is rebuilt only when the panel changes. Fields added to or removed from the same
     * panel stay stale until clearCache; fields with no item are left out.
     */
    private static Map getFieldsByItem(ContainerPanel panel) {
        Component c = null;
        BoundField field = null;
        Item item = null;

        if (panel != lastContainer) {
            componentsByItem.clear();

            // scan everything
            for (int i = panel.getComponentCount() - 1; i >= 0; --i) {
                // recognize field items
                c = panel.getComponent(i);
                if (c instanceof BoundField) {
                    // cast to a field
                    field = (BoundField) c;

                    // see what it's bound to
                    item = field.getItem();
                    if (null != item) {
                        componentsByItem.put(item, c);
                    }
                }
            }
        }

        return componentsByItem;
    }

    /**
     * Returns null for an empty list. The first rectangle is a new copy so adding to it leaves the
     * field's own bounds untouched.
     */
    public static Rectangle unionBounds(List fields) {
        // compute the full extents of all fields
        Rectangle bounds = null;

        BoundField field;
        for (int i = fields.size() - 1; i >= 0; --i) {
            field = (BoundField) fields.get(i);
            if (null == bounds) {
                bounds = field.getBounds(new Rectangle());
            } else {
                bounds.add(field.getBounds());
            }
        }

        return bounds;
    }

    public static DataRow getItemGroup(Component c) {
        Item item = null;
        EditContext context = null;

        if (c instanceof BoundField) {
            item = ((BoundField) c).getItem();
            if (null != item) {
                context = item.getParentContext();
                if (context instanceof DataRow) {
                    return (DataRow) context;
                }
            }
        }

        return null;
    }

    public static DataGrid getRowGroup(Component c) {
        DataRow group = getItemGroup(c);
        EditContext context = null;

        if (null != group) {
            context = group.getParentContext();
            if (context instanceof DataGrid) {
                return (DataGrid) context;
            }
        }

        return null;
    }

    /**
     * Spinner fields are grouped per grid in scan order, and the first one found becomes the
     * master whose shared model the others adopt. Other editable fields in a grid row get plain Up
     * and Down bound to one-row moves. Since keys are bound WHEN_ANCESTOR_OF_FOCUSED_COMPONENT,
     * they fire while focus is in the field's editor.
     */
    public static void installNavigation(ContainerPanel panel) {
        // no row navigation in mode 0
        if (0 == AppContext.getInstance().getActiveForm().getMode()) {
            return;
        }

        Map groups = new HashMap();
        Map states = new HashMap();

        Component c = null;
        BoundField field = null;
        DataGrid g = null;
        RowGroupManager grp = null;

        JstSpinner spinner;
        Map modes;

        RowMoveAction upAction, downAction;

        // scan everything
        for (int i = panel.getComponentCount() - 1; i >= 0; --i) {
            // recognize field items
            c = panel.getComponent(i);
            if (c instanceof BoundField) {
                // cast to a field
                field = (BoundField) c;

                //
                // spinners are collected by grid
                //
                if (field.getEditor() instanceof JstSpinner) {
                    spinner = (JstSpinner) field.getEditor();

                    // see if we know about this grid yet
                    modes = (HashMap) states.get(spinner.getGrid());
                    if (null == modes) {
                        modes = new HashMap();
                        states.put(spinner.getGrid(), modes);
                    }

                    // The map is keyed 0, 1, 2 and so on so the link loop below can read fields
                    // back by index; the containsValue check keeps a field from taking two
                    // indexes.
                    if (!modes.containsValue(field)) {
                        // track it now
                        modes.put(new Integer(modes.size()), field);
                    }
                } else {
                    // see if it's part of a group
                    g = getRowGroup(field);
                    if (null != g) {
                        // see if we had one already
                        grp = (RowGroupManager) groups.get(g);
                        if (null == grp) {
                            grp = new RowGroupManager(g);

                            // track this guy
                            groups.put(g, grp);
                        }

                        // only editable fields get the row navigation
                        if (field.isEditable()) {
                            grp.addRow(getItemGroup(field), panel);

                            upAction = new RowMoveAction(field, -1);
                            downAction = new RowMoveAction(field, 1);

                            field.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(
                                    KeyStroke.getKeyStroke(KeyEvent.VK_UP, 0), MOVE_UP_LABEL);
                            field.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(
                                    KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, 0), MOVE_DOWN_LABEL);

                            field.getActionMap().put(MOVE_UP_LABEL, upAction);
                            field.getActionMap().put(MOVE_DOWN_LABEL, downAction);
                        }
                    }
                }
            }
        }

        // for each grid, link the additional spinners to the first one
        BoundField first;
        for (Iterator it = states.keySet().iterator(); it.hasNext();) {
            g = (DataGrid) it.next();
            modes = (Map) states.get(g);

            // get the first guy back
            first = (BoundField) modes.get(new Integer(0));

            // and his group
            grp = (RowGroupManager) groups.get(g);
            // A grid with spinners but no editable field has no manager, so its spinners stay
            // unlinked.
            if (null != grp) {
                // update the manager to watch this specific spinner
                grp.setSpinnerField(first);

                // ensure others are tied to this one
                if (modes.size() > 1) {
                    for (int i = 1; i < modes.size(); ++i) {
                        // register the additional spinner field
                        field = ((BoundField) modes.get(new Integer(i)));
                        grp.addSpinnerField(field);

                        // perform the binding
                        ((JstSpinner) field.getEditor()).setSharedModel(((JstSpinner) first.getEditor()).getSharedModel());
                        ((JstSpinner) first.getEditor()).addLinkedSpinner(((JstSpinner) field.getEditor()));
                    }
                }
            }
        }
    }

    /**
     * relDir is -1 or 1. The target row is clamped to the grid, so a move past either end goes to
     * the edge row. Displayed rows are searched first; if none shows the same item key, the
     * spinner scrolls. Without increasing, focus is cleared.
     */
    public static void moveFocus(BoundField target, int relDir, boolean increasing) {
        //
        // focus the field bound to the same item key in the neighbouring row of the grid
        //

        // locate the item that target is referencing
        final EditContext ref;
        final DataGrid g;
        final DataRow row;
        final ContainerPanel container;

        ref = target.getItem();
        g = getRowGroup(target);
        row = getItemGroup(target);
        container = (ContainerPanel) target.getParent();

        if (null == container || null == g || null == row || null == ref)
            return;

        // locate this guy's row number
        final int currentRowNum;
        int rowNum;
        int fMinRow, fMaxRow;

        BoundField dest;
        int rel;

        // the row number of the current row
        currentRowNum = g.indexOf(row);

        // where to go
        rel = currentRowNum + relDir;
        if (rel < 0) {
            // clamp to the first row
            rel = 0;
        } else if (rel >= g.getRowCount()) {
            // and at the other end
            rel = g.getRowCount() - 1;
        }

        // find the row in the target group with that number
        fMinRow = Integer.MAX_VALUE;
        fMaxRow = Integer.MIN_VALUE;
        // Finding the displayed range fMinRow to fMaxRow also feeds the scroll step below.
        for (int i = 0, count = container.getComponentCount(); i < count; ++i) {
            final Component component = container.getComponent(i);
            if (component instanceof BoundField) {
                dest = (BoundField) component;

                //
                // is this field in the same grid?
                //
                if (g == getRowGroup(dest)) {
                    rowNum = g.indexOf(getItemGroup(dest));

                    // check min/max
                    if (rowNum < fMinRow)
                        fMinRow = rowNum;
                    if (rowNum > fMaxRow)
                        fMaxRow = rowNum;

                    // see if this is the guy at that row number
                    if (rowNum == rel) {
                        // test to see if the item for this field is the same
                        if (((BoundField) dest).getItem().getKey().equals(ref.getKey())) {
                            // focus here
                            ((JComponent) dest.getEditor()).requestFocus();
                            if (dest.getEditor() instanceof TextComponent) {
                                // prevent display of selection
                                ((TextComponent) dest.getEditor()).setText(((TextComponent) dest.getEditor()).getText());

                                // strike the text, too
                                ((TextComponent) dest.getEditor()).selectAll();
                            } else if (dest.getEditor() instanceof JTextComponent) {
                                // prevent display of selection
                                ((JTextComponent) dest.getEditor()).setText(((JTextComponent) dest.getEditor()).getText());

                                // strike the text, too
                                ((JTextComponent) dest.getEditor()).selectAll();
                            }

                            return;
                        }
                    }
                }
            }
        }

        //
        // the target row is not displayed: find the group manager of the grid
        //
        RowGroupManager grp;
        RowLabel label = null;

        // find the group in this container
        grp = null;
        for (int i = container.getComponentCount() - 1; i >= 0; --i) {
            final Component component = container.getComponent(i);
            // found the group?
            if (component instanceof RowLabel) {
                label = (RowLabel) component;
                if (label.getTargetGrid() == g) {
                    grp = label.getGroupManager();
                    break;
                }
            }
        }

        // grp comes from a RowLabel for this grid; without one the lines below fail with a
        // NullPointerException.
        if (true == increasing) {
            // at the edge of the displayed rows, scroll by one row in the direction of the move
            int accel = 0;
            // A scroll happens only at the top or bottom displayed row, by one row; anywhere else
            // accel stays 0 and the spinner re-scrolls to its current top.
            if (currentRowNum == fMinRow && relDir == -1) {
                accel = -1;
            } else if (currentRowNum == fMaxRow && relDir == 1) {
                accel = 1;
            }

            // scroll the spinner
            ((JstSpinner) grp.getSpinnerField().getEditor()).scrollToRow(fMinRow + accel, true);
            grp.refresh();

            // set the item at that row selected
            g.getRowAt(currentRowNum + accel).setSelected(true);

            // and repaint the container
            container.repaint();
        } else if (false == increasing) {
            //
            // otherwise just drop the focus
            //
            KeyboardFocusManager.getCurrentKeyboardFocusManager().clearGlobalFocusOwner();
        }
    }

    public static boolean isMacOs() {
        if (null == isMacCache) {
            // Worked out once and cached; the later read returns the cached result.
            isMacCache = System.getProperty("os.name").toLowerCase().indexOf("mac") >= 0 ? Boolean.TRUE : Boolean.FALSE;
        }
        return ((Boolean) isMacCache).booleanValue();
    }

    public static int getShortcutModifier() {
        return isMacOs() ? InputEvent.META_MASK : InputEvent.CTRL_MASK;
    }

    private static class RowMoveAction extends AbstractAction {

        private final BoundField component;
        private final int direction;

        public RowMoveAction(BoundField component, int direction) {
            this.component = component;
            this.direction = direction;
        }

        public void actionPerformed(ActionEvent e) {
            // In select mode the arrow keys select the focused text and do not change rows.
            if (!ch.talterio.jfw.input.InputState.isSelectMode()) {
                RowFocusNavigator.moveFocus(this.component, this.direction, true);
            } else {
                Component c = KeyboardFocusManager.getCurrentKeyboardFocusManager().getPermanentFocusOwner();
                // select the current text of the focus owner instead
                if (c instanceof JTextComponent) {
                    ((JTextComponent) c).selectAll();
                }
            }
        }

    }

}
