package ch.talterio.jastine.gui;

import ch.talterio.jastine.ComponentUtils;
import ch.talterio.jastine.TaxManager;
import ch.talterio.jastine.form.item.ComboItem;
import ch.talterio.jastine.form.item.FormComponent;
import ch.talterio.jastine.form.item.FormField;
import ch.talterio.jastine.form.item.FormItem;
import ch.talterio.jastine.form.item.LinkedScrollBar;
import ch.talterio.jastine.border.MarkerButton;
import ch.talterio.jastine.border.RowFocusHelper;
import ch.talterio.jastine.mask.MaskPanel;
import ch.talterio.jastine.model.AutosaveListener;
import ch.talterio.jastine.model.CellValue;
import ch.talterio.jastine.model.ComponentBuilder;
import ch.talterio.jastine.model.DataElement;
import ch.talterio.jastine.model.FieldName;
import ch.talterio.jastine.model.ModelElement;
import ch.talterio.jastine.model.Row;
import ch.talterio.jfw.JfwApplication;
import ch.talterio.jfw.ui.HorizontalScrollBar;
import ch.talterio.jfw.gui.JfwButton;
import ch.talterio.jfw.widgets.JfwCheckBox;

import java.awt.Component;
import java.awt.Container;
import java.awt.FocusTraversalPolicy;
import java.awt.KeyEventDispatcher;
import java.awt.event.KeyEvent;
import java.util.Iterator;

import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;

/**
 * FocusTraversal Policy for Jastine
 */
public class JstFocusTraversalPolicy extends FocusTraversalPolicy implements KeyEventDispatcher   {
    static final Logger LOG = Logger.getLogger( "jastine.gui.JstFocusTraversalPolicy");

    /**
     * use this to detect user interaction: if the ctrl key has been pressed we want to go a little bit mor to the right.
     */
    private boolean controlPressed = false;

    /**
      * by default we set the focus cyclic, but this can also be controlled by the user
      */
    protected boolean cyclic = true;
    /**
     * Traversal decisions are delegated here; nextFocus/previousFocus may substitute the candidate
     * and consumeSkip gates row changes.
     */
    private ComponentNavigator navigator = new ComponentNavigator(this);

    /**
      * allow cyclic focus traversal
      */
    public void enableCycle() {
        cyclic = true;
    }

    /**
     * disallow cyclic focus traversal
     */
    public void disableCycle() {
        cyclic = false;
    }

    /**
      * Returns the default component on the given Container, which is the remembered
      * component or else the first focusable component.
      * Grid panels have no default component, for them <code>null</code> is returned.
     * @param container the Container to examine to find the default component
      * @return The default component of the cycle or null
     */
    @Override
    public Component getDefaultComponent(Container container) {
        // The cast to ChangeNotifier happens before the instanceof test, so a container that is
        // not a ChangeNotifier throws ClassCastException here instead of falling through.
        if(((ChangeNotifier) container) instanceof GridPanel)
            {
            // no default component for grids
            return null;
            }
        // The remembered field takes precedence; only when none is found or it is not focusable
        // does the first focusable field become the default.
        Component focusComp = getSelectedComponent(container);
        return (focusComp == null ? getFirstComponent(container) : focusComp);
    }

    /**
      * try to find the component that has the focus according to the associated presentation model.
      * in case we need to scroll the grid to show the desired line, do that.
     * @param container the parent container
      * @return the Component which should have the focus, or null of none was found
      * */
    protected Component getSelectedComponent(Container container) {
        // The container must be a ChangeNotifier; focus memory is read per page key.
        ChangeNotifier chapter = (ChangeNotifier) container;

        Component focusComp = null;
        // Get the last focused interactional item
        String sn; // save name
        int ln;  // last number

        FormItem currentItem;

        sn = chapter.getFocusMemory().getLastFieldName(chapter.getPageKey());
        // An index of -1 means the field is looked up by name; any index of 0 or more wins over
        // the name.
        ln = chapter.getFocusMemory().getLastFieldIndex(chapter.getPageKey());
        // Looked up even when sn is null; f is only used after the sn null check below.
        ModelElement f = TaxManager.getInstance().getTaxModel().findElement(sn);
        currentItem = null;

        if (sn != null && ln == -1) {
            currentItem = findFieldByName(chapter, sn);
        }
        else if (ln >= 0) {
            currentItem = findFieldByIndex(chapter, ln);
        }

        if (currentItem != null) {
            // The remembered field now shows a different model element than the one that had
            // focus, which happens when its grid row was replaced while scrolling.
            if (sn != null && currentItem.getPageSettings() != f && f instanceof CellValue) {
                // dataitem is null if the field is inside a row of a grid and has been
                // replaced afterwards by another row of this grid without the focused field.
                // in this case find the desired field in the new grid row.
                if (isRowBound((Component) currentItem)) {
                    ComponentBuilder gmp = getGrid((Component) currentItem);
                    LinkedScrollBar lsb = findCounterFor((Component) currentItem, gmp);

                    if (null != lsb && null!=f) {
                        // The focused element's parent is its Row and the grandparent is the grid,
                        // so this is the row's position in the whole grid, not in the visible
                        // page.
                        int rowNumber = ((ComponentBuilder) f.getParentElement().getParentElement()).indexOfRow((Row) f.getParentElement());

                        // Scroll only when the row lies beyond the first page: with page size 5
                        // and row 7 the scrollbar moves to 3, making row 7 the last visible line.
                        if (rowNumber >= lsb.getPageSize()) {
                            lsb.setValue(rowNumber - lsb.getPageSize() + 1);
                            // The index is cleared before recursing so the recursive call looks
                            // the field up by name again; without it the same stale index would be
                            // found and recursion could repeat.
                            chapter.getFocusMemory().setLastFieldIndex(chapter.getPageKey(), -1);
                            focusComp = getSelectedComponent(container);
                        }
                    }
                }
            }
            if (focusComp == null) {
                // Sets the control flag so read-only fields count as focusable; the flag is left
                // set afterwards and affects later traversal until the next Tab press resets it.
                setControlPressed(true);
                Component innerComp = (Component) currentItem.getOwner();

                if (this.isFocusableField(innerComp)) {
                    focusComp = ComponentUtils.unwrapComponent((Component) currentItem.getOwner());
                }
            }
        }

        return focusComp;
    }

    /**
      * go through the component array to find out, each component, whether it is
     * a focusable field. if you find one, use it.
     * @param container the parent container
      * @return the first focusable Component, or null if none was found
      * */
    @Override
    public Component getFirstComponent(Container container) {
        Component component;

        // fist pass
        for (int i = 0; i < container.getComponentCount(); i++) {
            component = container.getComponent(i);

            // The first pass honours the current control flag; the call repeated inside the branch
            // has no effect on the result.
            if (isFocusableField(component)) {
                isFocusableField(component);
                return ComponentUtils.unwrapComponent(component);
            }
        }

        // second pass
        for (int i = 0; i < container.getComponentCount(); i++) {
            component = container.getComponent(i);
            // The second pass forces the control flag so read-only fields qualify as a fallback;
            // the flag stays set after the method returns.
            setControlPressed(true);
            if (isFocusableField(component)) {
                return ComponentUtils.unwrapComponent(component);
            }
        }

        LOG.warn("No focusable Field found.");
        return null;
    }

    /**
      * go through the component array in reverse  to find out, each component, whether it is
     * a focusable field. if you find one, use it.
     * @param container the parent container
      * @return the last focusable Component, or null if none was found
      * */
    @Override
    public Component getLastComponent(Container container) {
        Component component;

        // Same two-pass scheme as getFirstComponent, walking from the last child backwards.
        for (int i = container.getComponentCount() - 1; i > -1; i--) {
            component = container.getComponent(i);

            if (isFocusableField(component)) {
                return ComponentUtils.unwrapComponent(component);
            }
        }

        for (int i = container.getComponentCount() - 1; i > -1; i--) {
            component = container.getComponent(i);
            setControlPressed(true);
            if (isFocusableField(component)) {
                return ComponentUtils.unwrapComponent(component);
            }
        }

        LOG.warn("No focusable Field found.");
        return null;
    }

    private ComponentBuilder getGrid(Component c) {
        Row cell = getCell(c);

        // A component outside any row has no grid, which callers treat as "not in a grid".
        return ((cell == null) ? null : (ComponentBuilder) cell.getParentElement());
    }

    /**
     * indicate whether we have changed the row from the given component to the other component
     * @return true if a pending skip was consumed and the two components belong to different grids
     */
    private boolean isRowChange(Component old, Component newc) {
        boolean bRet = false;
        // Without a pending skip from the navigator this never reports a row change, whatever the
        // grids are.
        if(false==navigator.consumeSkip())
            {
            return bRet;
            }
        if ((null != getGrid(old)) && (getGrid(old) != getGrid(newc))) {
            bRet= true;
            }
        return bRet;
    }

    private Row getCell(Component c) {
        Row ret = null;
        FormItem i = null;

        i = (FormItem) ComponentUtils.findWrapper(c);

        // Items without model data, or whose data has no parent, are treated as not in a row.
        if ((null == i) || (null == i.getPageSettings()) || (null==i.getPageSettings().getParentElement())) {
            return ret;
        }
        ModelElement k = i.getPageSettings();
        // Walks up the model tree and returns the nearest enclosing Row, or null if none.
        while (null != k) {
            if (k instanceof Row) {
                ret = (Row) k;

                break;
            }

            k = k.getParentElement();
        }

        return ret;
    }

    private DocumentPane findGridPanel(Component c) {
        while (null != c) {
            if (c instanceof DocumentPane) {
                return (DocumentPane) c;
            }

            c = c.getParent();
        }

        return null;
    }

    /**
     * In the given component, find the scrollbar that is linked to the given model
     * @param c a component containing the scrollbar
     * @param gmp representing the model that must be connected to the scrollbar
     * @return the a scrollbar whos model is the given model
     */
    private LinkedScrollBar findCounterFor(Component c, ComponentBuilder gmp) {
        DocumentPane dcp = findGridPanel(c);

        if (null != dcp) {
            // Searched from the last child backwards; the first scrollbar bound to the grid wins.
            for (int i = dcp.getComponentCount() - 1; i >= 0; i--) {
                c = dcp.getComponent(i);

                if (c instanceof FormField) {
                    FormField di = (FormField) c;

                    if (di.getOwner() instanceof LinkedScrollBar) {
                        LinkedScrollBar lsb = (LinkedScrollBar) di.getOwner();

                        if (lsb.getTable() == gmp) {
                            return lsb;
                        }
                    }
                }
            }
        }

        return null;
    }

    /**
    * Returns true if the given component is a form component that
    * is bound to a row.
    * @param c the component to evaluate
    * @return true or false
    */
    private boolean isRowBound(Component c) {
        FormItem i = null;
        DataElement f;

        i = (FormItem) ComponentUtils.findWrapper(c);

        // Invisible items never count as row bound, so they take the plain traversal path.
        if ((null == i) || (!i.isVisibleFlag())) {
            return false;
        }

        f = i.getPageSettings();

        if (null != f) {
            AutosaveListener fb = f.getForm();

            if (null != fb) {
                // Any non-zero row binding on the form counts as bound.
                return 0 != fb.getRowBinding();
            }
        }

        return false;
    }

    /**
      * It looks at the neighbour cell and determines whether we changed the row meanwhile
      * @return
      */
    @Override
    public Component getComponentAfter(final Container aContainer, final Component aComponent) {
        // Row-bound fields may scroll or extend their grid; marker buttons stay within their row;
        // everything else uses plain container order.
        if (isRowBound(aComponent)) {
            return getComponentAfterInRow(aContainer, aComponent);
        } else if(aComponent instanceof MarkerButton){
            return getNextFromSpecial(aContainer, (MarkerButton)aComponent);
        } else {
            return getNextFocusable(aContainer, aComponent);
        }
    }

    /**
      * get the next focusable component on the same row starting from the given marker button
      * @param container we handle only this container
      * @param butt here we start counting
      * @return
      */
    private Component getNextFromSpecial(Container container, MarkerButton butt) {
        Component next,first;
        Row row = butt.getRow().getSelection();

        // put the first button we find on the given row as base for looping
        first = next = butt;
        // Loops until a component of the same row appears or traversal stops moving; with cyclic
        // traversal and no matching row this can keep circling.
        while(next != null){
            Component old = next;
            next = getNextFocusable(container,next);
            Row nextRow;
            if ((nextRow=RowFocusHelper.getModelOf(ComponentUtils.findWrapper(next)))==row) {
                // next is a component associated with the given row
                return next;
            } else if (next == old) {
                // only one visible component
                return next;
            } else if (next == first) {
                // went once around without finding a component of the row
                break;
            }
            if (first == butt) {
                first = next;
            }
        }
        // no next component found
        return this.getNextFocusable(container, butt);
    }

    /**
     * A row bound component has a neighbor in a row. Find it!
     * @param aContainer the maskpanel
     * @param aComponent the component whos neighbour we want to know
     * @return
     */
    private Component getComponentAfterInRow(final Container aContainer, final Component aComponent) {
        Component next = getNextFocusable(aContainer, aComponent);
        ComponentBuilder gmLast = getGrid(aComponent);

        if (aContainer instanceof MaskPanel) {
            return next;
        }

        if (isRowChange(aComponent, next)) {
            boolean bReject = false;
            Row oldRow = getCell(aComponent);
            // Position of the row the focus is leaving; used to decide between scrolling and
            // appending.
            int iOldRowIndex = gmLast.indexOfRow(oldRow);

            // Leaving the last row: a new row is appended only when editable and the row allows
            // extension; otherwise next stays as found.
            if ((iOldRowIndex + 1) >= gmLast.getRowCount()) {
                if (!JfwApplication.thisApp.isReadOnlyMode() && oldRow.isExtendable()) {
                    // Always true here since the outer test already checked it, so the else branch
                    // is never taken.
                    if (!JfwApplication.thisApp.isReadOnlyMode()) {
                        // append a new row if the grid has no limit or the limit is not reached
                        if ((iOldRowIndex + 1) < gmLast.getMaxRows() || gmLast.getMaxRows() < 0) {
                            gmLast.insertRow(iOldRowIndex + 1);
                            bReject = true;
                        }
                    } else {
                        next = aComponent;
                    }
                }
            } else {
                // A following row already exists, so the grid is scrolled one line instead of
                // leaving it.
                bReject = true;
            }

            if (bReject) {
                final LinkedScrollBar lsb;

                next = aComponent;

                Component tmp = next;
                Row newRow = oldRow;

                // iterate backward
                while (newRow == oldRow) {
                    next = tmp;
                    tmp = getPreviousFocusable(aContainer, next);
                    newRow=getCell(tmp);
                }

                if ((null != (lsb = findCounterFor(next, gmLast))) && (!JfwApplication.thisApp.isReadOnlyMode())) {
                    // Scrolls by one row without notifying listeners; focus is set later because
                    // the field's content changes only after the scroll is processed.
                    lsb.setValueSuppressed(lsb.getValue() + 1, true);

                    final FormField field = ComponentUtils.findOwner(next);
                    Runnable runnable = new Runnable() {
                                @Override
                                public void run() {
                                    field.focusField();
                                }
                            };

                    SwingUtilities.invokeLater(runnable);
                } else {
                    // No scrollbar or read-only mode: focus stays on the current component.
                    next = aComponent;
                }
            }
        }

        return next;
    }

    /**
     * Get the next focusable component after the given one in the container
     * @param parent the container containing the element
     * @param start the component to start from
     * @return the next focusable Component
     */
    private Component getNextFocusable(final Container parent, Component start) {
        Component pcomp = ComponentUtils.findWrapper(start);
        Component comp, result = null;
        boolean found = false;

        // Children after the start component are candidates; the navigator may replace the
        // candidate, which is then checked again.
        for (int i = 0; i < parent.getComponentCount(); i++) {
            comp = parent.getComponent(i);

            if (found && isFocusableField(comp)) {
                comp = navigator.nextFocus(parent,pcomp, comp, i);
                if (isFocusableField(comp)) {
                    result = ComponentUtils.unwrapComponent(comp);
                    break;
                }
            }

            // Compared with the wrapper of start, since the container holds wrappers rather than
            // inner components.
            if (comp == pcomp) {
                found = true;
            }
        }

        // At the end: cyclic mode wraps to the first field, otherwise focus sticks to the last
        // field.
        if (cyclic && null == result) {
            result = getFirstComponent(parent);
        } else if (null == result) {
            result = getLastComponent(parent);
        }

        return result;
    }

    /**
     * Get the previous focusable component in the given container
     * @param aContainer
     * @param aComponent
     * @return
     */
    @Override
    public Component getComponentBefore(final Container aContainer, final Component aComponent) {
        if (isRowBound(aComponent)) {
            return getComponentBeforeInRow(aContainer, aComponent);
        } else if(aComponent instanceof MarkerButton){
            return getPreviousFromSpecial(aContainer, (MarkerButton)aComponent);
        } else {
            return getPreviousFocusable(aContainer, aComponent);
        }
    }

    /**
      * get the previous focusable component
      * @param container we handle only this container
      * @param butt here we start counting
      * @return
      */
    private Component getPreviousFromSpecial(Container container, MarkerButton butt) {
        // Steps to the first field of the marker's row, then moves backwards from there with row
        // handling.
        Component next = getNextFromSpecial(container, butt);
        if(null != next) {
            return getComponentBeforeInRow(container, next);
        } else {
            return null;
        }
    }

    private Component getComponentBeforeInRow(final Container aContainer, final Component aComponent) {
        Component previous = getPreviousFocusable(aContainer, aComponent);
        ComponentBuilder gmLast = getGrid(aComponent);

        // Only reacts when the previous component lies outside the current grid.
        if ((gmLast != getGrid(previous)) && (null != gmLast)) {
            boolean bReject = false;

            Row oldRow = getCell(aComponent);

            int iOldRowIndex = gmLast.indexOfRow(oldRow);

            // Scrolling back is only possible when rows exist above; at row 0 the component
            // outside the grid is returned.
            if (iOldRowIndex > 0) {
                bReject = true;
            }

            if (bReject) {
                final LinkedScrollBar lsb;

                previous = aComponent;

                Component tmp = previous;
                Row newRow = oldRow;

                // iterate forward
                while (newRow == oldRow) {
                    previous = tmp;
                    tmp = getNextFocusable(aContainer, previous);
                    newRow=getCell(tmp);
                }

                if ((null != (lsb = findCounterFor(previous, gmLast))) && (!JfwApplication.thisApp.isReadOnlyMode())) {
                    lsb.setValueSuppressed(lsb.getValue() - 1, true);

                    final FormField field = ComponentUtils.findOwner(previous);
                    Runnable runnable = new Runnable() {
                                @Override
                                public void run() {
                                    field.focusField();
                                }
                            };

                    SwingUtilities.invokeLater(runnable);
                } else {
                    previous = aComponent;
                }
            }
        }

        return previous;
    }

    /**
     * Get the previous element in the given container.
     * @param parent the parent container (mask panel)
     * @param start the component to start from
     * @return the previous focusable Component
     */
    private Component getPreviousFocusable(final Container parent, Component start) {
        Component comp, result = null;
        Component pcomp = ComponentUtils.findWrapper(start);
        boolean found = false;

        // Mirror of getNextFocusable: children before the start are candidates, scanned from the
        // end.
        for (int i = parent.getComponentCount() - 1; i > -1; i--) {
            comp = parent.getComponent(i);

            if (found && isFocusableField(comp)) {
                comp = navigator.previousFocus(parent,pcomp, comp, i);

                if (isFocusableField(comp)) {
                    result = ComponentUtils.unwrapComponent(comp);
                    break;
                }
            }

            if (comp == pcomp) {
                found = true;
            }
        }

        // At the start: cyclic mode wraps to the last field, otherwise focus sticks to the first
        // field.
        if (cyclic && null == result) {
            result = getLastComponent(parent);
        } else if(null == result) {
            result = getFirstComponent(parent);
        }

        return result;
    }

    /**
      * Returns true if the component is a browsable field which also has data item associated with it
     * @param component the component to be examined
      * @return boolean
      * */
    protected boolean isFocusableField(Component component) {
        Component comp;
        boolean isField=false;

        if (component instanceof FormItem) {
            // Wrappers are judged by their inner owner component.
            comp = (Component) ((FormItem) component).getOwner();
        } else {
            comp = component;
        }

        FormField fi = ComponentUtils.findOwner(comp);

        // Requires a focusable, visible FormComponent whose owning field is visible; anything else
        // is never focusable.
        if (comp instanceof FormComponent && comp.isFocusable() && comp.isVisible() && null != fi && fi.isVisible()) {
            // Buttons and check boxes are focusable exactly when enabled; horizontal scroll bars
            // never are.
            if (comp instanceof JfwButton) {
                if (!(comp.isEnabled())) {
                    isField = false;
                } else {
                    isField = true;
                }
            } else if ((comp instanceof JfwCheckBox)) {
                if (comp.isEnabled()) {
                    isField = true;
                } else {
                    isField = false;
                }
            } else if (comp instanceof HorizontalScrollBar) {
                isField = false;
            } else {
                // Assumes every other FormComponent sits directly in a FormItem; another parent
                // causes a ClassCastException.
                FormItem dc = (FormItem) comp.getParent();

                if (null != dc.getPageSettings()) {
                    // if data is HIDDEN(not read only but hidden), to omit
                    // trouble with expanded grids
                    if (dc.getPageSettings().isDirtyFlagged()) {
                        // if data is READONLY, than there should be a browsing
                        // anyway. this is usefull for i.e. a textfield of a
                        // combobox
                        if (dc.getPageSettings().isReadOnly()) {
                            isField = true;
                        } else {
                            isField = false;
                        }
                    } else if ((comp instanceof ComboItem) && !(comp.isEnabled())) {
                        // when contentassist - disabled: make it reachable by
                        // mouse only
                        isField = false;
                    } else if (dc.getPageSettings().isReadOnly()) {
                        // Flag 2 (isReadOnly) marks the input fields, as in the table cell
                        // editor; they are reachable without control, computed fields are not.
                        isField = true;
                    }
                }

                // The control flag overrides every data check above, leaving only the focusable
                // test.
                if (isControlPressed()) {
                    // if the user pressed control he wants to go to the nextreworked
                    // fiel till now readonly -> writeable
                    // therefore: no read only test
                    isField = comp.isFocusable();
                }
            }
        }

        return isField;
    }

    /**
      * Get FormItem with specific name
      * @param page: the ChangeNotifier
     * @param searchName: name of the search FormItem
      * @return FormItem with the specific name
      * */
    protected FormItem findFieldByName(ChangeNotifier page,
        String searchName) {
        // The literal text "null" is handled the same as no stored name.
        if ((searchName == null) || ("null".equals(searchName))) {
            // nothing was last focused -> the focus should be in the beginning
            return null;
        }

        // search component with name
        Iterator enu = page.fieldIterator();
        final String split = "|";

        // by splitting REC|GDE:*ArrayIndex* the last part should be the FormField name
        // now get the Component with the full name first
        // search the handlebinder
        if (searchName.indexOf(split) != -1) {
            while (enu.hasNext()) {
                FormItem current = (FormItem)enu.next();

                if ((current.getPageSettings() != null) &&
                        (current.getPageSettings().getFullPath().equals(
                            searchName))) {
                    return current;
                }
            }

            enu = page.fieldIterator();

            // now the component with the name without the arrayindex
            while (enu.hasNext()) {
                FormItem current = (FormItem)enu.next();

                if ((current.getPageSettings() != null) &&
                        (sameBaseName(
                            current.getPageSettings().getFullPath(),
                            searchName))) {
                    return current;
                }
            }

            // now we take the name after the last split, now working only with the name after the split
            searchName = searchName.substring(searchName.lastIndexOf(
                        split) + 1);
        }

        enu = page.fieldIterator();

        while (enu.hasNext()) {
            FormItem current = (FormItem)enu.next();

            if ((current.getPageSettings() != null) &&
                    (current.getPageSettings().getName().equals(
                        searchName))) {
                return current;
            }
        }

        // if there exists no command which was the focused the last time
        return null;
    }

    private boolean sameBaseName(String first, String second) {
        FieldName firstName = new FieldName(first);
        FieldName secondName = new FieldName(second);

        return firstName.getBaseName().equals(secondName.getBaseName());
    }

    /**
      * Get FormItem with specific index
      * @param page: the ChangeNotifier
     * @param searchIndex: index of the search FormItem
      * @return FormItem with the specific index
      * */
    protected FormItem findFieldByIndex(
        ChangeNotifier page, int searchIndex) {
        // search component with index
        Iterator iter;

        iter = page.fieldIterator();

        while (iter.hasNext()) {
            // search the handlebinder
            FormItem current = (FormItem) iter.next();

            // Returns the first item with the index; duplicate indexes resolve to the earliest in
            // iteration order.
            if (current.getIndex() == searchIndex) {
                return current;
            }
        }

        // if there exists no command which was in focus the last time
        return null;
    }

    /**
     * watches key events
     * @param e the event as provided by awt
     * @return true if we consume the event, false if we let AWT consume it
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent e) {
        int code = e.getKeyCode();

        switch (e.getID()) {
        case KeyEvent.KEY_PRESSED:

            // Only Tab presses update the flag, so Ctrl+Tab allows read-only fields and plain Tab
            // clears that.
            if (code == KeyEvent.VK_TAB) {
                setControlPressed(e.isControlDown()); //TODO: this is really a hack!
            }

            break;

        case KeyEvent.KEY_RELEASED:
            break;
        }

        // Never consumes, so AWT still performs the normal traversal after the flag is set.
        return false; // true if we consume the event, false if we let AWT consume it!!!
    }

    /**
      * if we use keybord navigtaion and we use the ctrl key, we want to go to the next focussable field
     * @param controlKeyPressed true if control was pressed, false else
      */
    public void setControlPressed(boolean controlKeyPressed) {
        this.controlPressed = controlKeyPressed;
    }

    /**
      * find out whether we want to go the the next focussable field. this may lead to strange behaviour so
     * méake sure that usgin ths function is worth the effort.
     * @return true if control was pressed when we entered this component
      */
    public boolean isControlPressed() {
        return controlPressed;
    }
}
