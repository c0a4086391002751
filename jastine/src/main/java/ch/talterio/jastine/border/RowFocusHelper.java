package ch.talterio.jastine.border;

import ch.talterio.jastine.TaxManager;
import ch.talterio.jastine.gui.DocumentPane;
import ch.talterio.jastine.form.item.FormField;
import ch.talterio.jastine.form.item.LinkedScrollBar;
import ch.talterio.jastine.model.ComponentBuilder;
import ch.talterio.jastine.model.DataElement;
import ch.talterio.jastine.model.ModelNode;
import ch.talterio.jastine.model.Row;
import ch.talterio.jfw.JfwApplication;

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

/**
 * Static helpers mapping the FormFields of a DocumentPane to Row models, and installing Up/Down
 * keys that move focus between rows of a group.
 */
public class RowFocusHelper {
    /** Name der Auf-Aktion. */
    public static final String MOVE_UP_ACTION = "Move Focus Up One Row";

    /** Name der Ab-Aktion. */
    public static final String MOVE_DOWN_ACTION = "Move Focus Down One Row";

    /**
     * TRUE_FLAG and FALSE_FLAG are the values moveFocus tests for its select argument.
     */
    public static final boolean TRUE_FLAG = true;

    public static final boolean FALSE_FLAG = false;

    /**
     * Cache für (DataElement => FormField)-Verweise.
     * Der Cache wird neu aufgebaut, wenn der angefragte Elter nicht "cachedParent" ist.
     */
    private static final Map componentCache = new HashMap();

    /**
     * Elter, dessen Kinder zwischengespeichert sind.
     * Wird in {@link RowFocusHelper#findComponent(DocumentPane, Object)} ein anderer Elter gefragt, so wird
     * der Cache vollständig geleert und neu aufgebaut.
     */
    private static Object cachedParent = null;

    /**
     * Zwischengespeichertes Ergebnis der Mac-OS-Erkennung.
     */
    private static Boolean macFlag = null;

    /**
     * Löscht den Cache.
     */
    public static void clearCache() {
        // Empties the element-to-field cache and forgets the pane it belonged to.
        componentCache.clear();
        cachedParent = null;
    }

    /**
     * Gibt eine Liste von {@link FormField}-Komponenten zurück, welche die Reihe des übergebenen {@link DataElement}es
     * formen.
     * @param parent  {@link DocumentPane}-Kontext
     * @param element {@link DataElement}, dessen Reihe gesucht ist
     * @return  Liste von {@link FormField}-Instanzen; leer, falls element.getParent() nicht {@link Row} ist
     */
    public static List findRowComponents(DocumentPane parent, DataElement element) {
        // element must not be null.
        if(element.getParent() instanceof Row) {
            return(collectComponents(parent, (Row) element.getParent()));
        } else {
            return(new ArrayList());
        }
    }

    /**
     * Ermittelt alle Zeilennummern in der übergebenen Reihe.
     * @param parent  {@link DocumentPane}-Kontext
     * @param row       {@link Row}-Instanz, deren Kinder abzufragen sind
     * @return          Liste von {@link Integer}-Objekten, ohne Duplikate
     */
    public static List collectRowNumbers(DocumentPane parent, Row row) {
        List rowNumbers = new ArrayList();

        for(Iterator i = row.getChildMap().values().iterator(); i.hasNext();) {
            Object child = i.next();
            FormField component = findComponent(parent, child);
            Integer rowNumber;

            if(null != component) {
                // The row number is the component state. Duplicates are dropped, and numbers are
                // kept in the order first met in the child map.
                rowNumber = new Integer(component.getState());

                if(!rowNumbers.contains(rowNumber)) {
                    rowNumbers.add(rowNumber);
                }
            }
        }

        return(rowNumbers);
    }

    /**
     * Gibt eine Liste sämtlicher den Kindern von <code>row</code> entsprechenden {@link FormField}-Komponenten
     * zurück.
     * Für das {@link Row}-Modell wird mit {@link Row#getChildMap()} die Kindobjektliste abgefragt.
     * Anschliessend wird mit {@link RowFocusHelper#findComponent(DocumentPane, Object)} für jedes Kind die entsprechende
     * Komponente angefragt und der Liste hinzugefügt. Nicht-gefundene Komponenten werden ignoriert.
     * @param parent  {@link DocumentPane}-Kontext
     * @param row       Einzuscannendes {@link Row}-Modell
     * @return          Liste von (Teil-)Komponenten der Row
     */
    public static List collectComponents(DocumentPane parent, Row row) {
        List children = new ArrayList();

        for(Iterator i = row.getChildMap().values().iterator(); i.hasNext();) {
            Object child = i.next();
            FormField component = findComponent(parent, child);

            if(null != component) {
                children.add(component);
            }
        }

        return(children);
    }

    /**
     * Gibt eine Liste von {@link FormField}-Komponenten der übergebenen Gruppe zurück, deren Zustand dem
     * übergebenen Wert entspricht.
     * @param parent  {@link DocumentPane}-Kontext
     * @param group     Gruppe, deren Kinder gesucht sind
     * @param state     Wert, den die Komponenten aufweisen müssen
     * @return          Liste von {@link FormField}-Instanzen mit dem Zustand <code>state</code>
     */
    public static List collectComponentsInRow(DocumentPane parent, Row group, Integer state) {
        List children = new ArrayList();

        for(Iterator i = group.getChildMap().values().iterator(); i.hasNext();) {
            Object child = i.next();
            FormField component = findComponent(parent, child);

            // Compared through Integer.equals, so a null state never matches.
            if(null != component && new Integer(component.getState()).equals(state)) {
                children.add(component);
            }
        }

        return(children);
    }

    /**
     * Gibt die {@link FormField}-Komponente, welche durch das Element dargestellt wird, zurück.
     * @param parent  {@link DocumentPane}-Kontext
     * @param element   Gesuchtes Element
     * @return          {@link FormField}-Instanz, die dem Element entspricht,
     *                  <code>null</code> für keine Übereinstimmung
     */
    public static FormField findComponent(DocumentPane parent, Object element) {
        // Lookup uses the equals and hashCode of the element objects returned by getElement.
        Map map = buildComponentMap(parent);

        return((FormField) map.get(element));
    }

    /**
     * Fragt die DataElement-Verweise aller als FormField charakterisierten Komponenten ab und speichert diese mit
     * Schlüsselpaar <Element-Verweis, Komponente> in Map ab.
     * @param parent  Container, dessen Kind-Komponenten zu scannen sind
     * @return          <Element, Komponente>s; niemals <code>null</code>
     */
    private static Map buildComponentMap(DocumentPane parent) {
        FormField component;
        Object obj;

        // Cache neu bauen
        if(parent != cachedParent) {
            componentCache.clear();

            // Scanned from the last component to the first. If two fields share an element, the
            // one with the lower index is stored last and wins.
            for(int i = parent.getComponentCount() - 1; i >= 0; --i) {
                obj = parent.getComponent(i);

                if(obj instanceof FormField) {
                    component = (FormField) obj;

                    if(null != (obj = component.getPageSettings())) {
                        componentCache.put(obj, component);
                    }
                }
            }
        }

        return(componentCache);
    }

    /**
     * Ermittelt alle Rahmen der übergebenen Komponenten und gibt deren Vereinigung zurück.
     * Die Liste muss entweder leer sein (ergibt <code>null</code>) oder nur Komponenten, welche vom Typ
     * {@link FormField} sind, aufweisen!
     * @param components {@link FormField}-Komponentenliste
     * @return           Vereinigung sämtlicher Komponentenrahmen in der Liste,
     *                   <code>null</code> bei leerer Liste
     */
    public static Rectangle unionBounds(List components) {
        // The first bounds go into a new Rectangle, and later bounds are added to that copy.
        Rectangle rectangle = null;
        FormField component;

        // Any element that is not a FormField throws a ClassCastException.
        for(int i = components.size() - 1; i >= 0; --i) {
            component = (FormField) components.get(i);

            if(null == rectangle) {
                rectangle = component.getBounds(new Rectangle());
            } else {
                rectangle.add(component.getBounds());
            }
        }

        return(rectangle);
    }

    /**
     * Bestimmt das Row-Modell, welches die übergebene {@link FormField}-Komponente repräsentiert.
     * @param component   {@link FormField}, Komponente eines {@link DataElement}s, welches Kind eines {@link Row}s ist
     * @return            {@link Row}-Modell, dessen Kind dieses {@link DataElement} ist; <code>null</code>, wenn
     *                    das übergebene Element nicht der Form {@link FormField} ist,
     *                    element.getParent()==<code>null</code>, oder element.getParent() nicht vom Typ {@link Row}
     */
    public static Row getModelOf(Component component) {
        DataElement element;
        ModelNode group;

        if(component instanceof FormField) {
            if(null != (element = ((FormField) component).getPageSettings())) {
                if((group = element.getParent()) instanceof Row) {
                    return((Row) group);
                }
            }
        }

        return((Row) null);
    }

    /**
     * Bestimmt das {@link ComponentBuilder}-Gruppenmodell, welches die übergebene {@link FormField}-Komponente
     * repräsentiert.
     * @param component   {@link FormField}, Komponente eines {@link DataElement}s, welches Kind eines {@link Row}s ist
     * @return            {@link ComponentBuilder}-Modell, welches die Row des Elements als Kind hat; <code>null</code>,
     *                    wenn keine Row ermittelt werden kann oder deren Elter nicht vom Typ {@link ComponentBuilder} ist
     */
    public static ComponentBuilder getGroupOf(Component component) {
        ModelNode parent;
        Row row;

        if(null != (row = getModelOf(component))) {
            if((parent = row.getParent()) instanceof ComponentBuilder) {
                return((ComponentBuilder) parent);
            }
        }

        return((ComponentBuilder) null);
    }

    /**
     * Initialisiert die Aktionen aller Komponenten, welche eine Tabellenaufzählung bilden, neu.
     */
    public static void setupRowNavigation(DocumentPane doc) {
        // map holds ComponentBuilder to TableSelectionActions. map2 holds table to (running number
        // to scroll-bar field).
        Map map = new HashMap();
        // Crawle nach Zeilen-Handlern:
        // <Tabelle, <Laufnummer, FormField>>
        Map map2 = new HashMap();

        {
            // With an empty tax model, no navigation is installed.
            if (0 == TaxManager.getInstance().getTaxModel().getCount()) {
                return;
            }
        }


        for(int i = doc.getComponentCount() - 1; i >= 0; --i) {
            Component obj = doc.getComponent(i);

            if(obj instanceof FormField) {
                FormField component;
                ComponentBuilder group;
                TableSelectionActions parent;
                RowMoveAction up;
                RowMoveAction down;

                component = (FormField) obj;

                // Scroll-bar fields are grouped per table and numbered 0, 1, ... in discovery
                // order, which is reverse component order. containsValue keeps a field from being
                // added twice.
                if(component.getOwner() instanceof LinkedScrollBar) {
                    LinkedScrollBar scroll = (LinkedScrollBar) component.getOwner();
                    HashMap handlerList;

                    if(null == (handlerList = (HashMap) map2.get(scroll.getTable()))) {
                        handlerList = new HashMap();
                        map2.put(scroll.getTable(), handlerList);
                    }

                    if(!handlerList.containsValue(component)) {
                        handlerList.put(new Integer(handlerList.size()), component);
                    }
                } else {
                    if(null != (group = getGroupOf(component))) {
                        if(null == (parent = (TableSelectionActions) map.get(group))) {
                            parent = new TableSelectionActions(group);
                            map.put(group, parent);
                        }

                        // Only editable fields get cells and Up/Down bindings.
                        // WHEN_ANCESTOR_OF_FOCUSED_COMPONENT makes the keys work while the inner
                        // editor has focus.
                        if(component.isBold()) {
                            parent.addCells(getModelOf(component), doc);

                            // Aufwärtsbewegung
                            up = new RowMoveAction(component, -1);

                            // Abwärtsbewegung
                            down = new RowMoveAction(component, 1);

                            component.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(
                                    KeyStroke.getKeyStroke(KeyEvent.VK_UP, 0),
                                    MOVE_UP_ACTION);
                            component.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(
                                    KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, 0),
                                    MOVE_DOWN_ACTION);
                            component.getActionMap().put(MOVE_UP_ACTION, up);
                            component.getActionMap().put(MOVE_DOWN_ACTION, down);
                        }
                    }
                }
            }
        }

        // Zeilennavigation
        ComponentBuilder group;
        HashMap handlerList;
        FormField fSource;
        FormField fTarget;
        TableSelectionActions sa;
        for(Iterator j = map2.keySet().iterator(); j.hasNext();) {
            // Casting assumes the table keys put into map2 are ComponentBuilder instances.
            group = (ComponentBuilder) j.next();
            handlerList = (HashMap) map2.get(group);

            // Scroll bar 0 acts as the master. Every further bar takes its page size and is linked
            // to it.
            fSource = (FormField) handlerList.get(new Integer(0));

            sa = (TableSelectionActions) map.get(group);
            // Tables for which no selection actions were created are skipped.
            if(null != sa) {
                sa.setEditingComponent(fSource);

                if(handlerList.size() > 1) {
                    // Linking vorbereiten
                    for(int i = 1; i < handlerList.size(); ++i) {
                        fTarget = (FormField) handlerList.get(new Integer(i));
                        sa.updateCellSelection(fTarget);
                        ((LinkedScrollBar) fTarget.getOwner()).setPageSize(((LinkedScrollBar) fSource.getOwner()).getPageSize());

                        ((LinkedScrollBar) fSource.getOwner()).linkBar((LinkedScrollBar) fTarget.getOwner());
                    }
                }
            }
        }
    }

    /**
     * Bewegt den Fokus eine Zeile nach oben (-1) oder unten (+1).
     * Gesucht wird die Komponente derselben Gruppe in der Zielzeile, deren Element denselben Namen trägt wie das
     * {@link Element} der übergebenen Komponente. Wird keine solche Komponente gefunden, wird je nach
     * <code>select</code> die Zeile selektiert oder der Eingabefokus entzogen.
     * @param formField {@link FormField}-Komponente, von welcher aus der Fokus bewegt wird
     * @param rowDiff   Zeilendifferenz, welche anzuwenden ist. Folgende Werte sind möglich: {-1,1}
     * @param select    <code>true</code>, um bei nicht sichtbarer Zielzeile zu blättern und zu selektieren
     */
    public static void moveFocus(FormField formField, int rowDiff, boolean select) {
        // If any of these cannot be determined, the method returns without doing anything.
        ModelNode refElement = formField.getPageSettings();
        ComponentBuilder rowGroup = getGroupOf(formField);
        Row rowModel = getModelOf(formField);
        DocumentPane documentPane = (DocumentPane) formField.getParent();

        // Vorbedingungen
        if(null == documentPane || null == rowGroup || null == rowModel || null==refElement) return;

        int currentRow = rowGroup.indexOfRow(rowModel);
        int nextRow = currentRow + rowDiff;
        // The target row is clamped, so at the first or last row it equals the current row.
        if(nextRow < 0) nextRow = 0;
        else if(nextRow >= rowGroup.getRowCount()) nextRow = rowGroup.getRowCount() - 1;
        // These track the range of row indices of this group's fields present on the pane.
        int minVisible = Integer.MAX_VALUE;
        int maxVisible = Integer.MIN_VALUE;

        Component obj;
        FormField component;
        ComponentBuilder componentGroup;
        int componentRowNumber;

        for(int i = 0, len = documentPane.getComponentCount(); i < len; ++i) {
            obj = documentPane.getComponent(i);
            if(obj instanceof FormField) {
                // Hole das Eltern-Gruppenmodell.
                componentGroup = getGroupOf(obj);

                if(rowGroup == componentGroup) {
                    componentRowNumber = componentGroup.indexOfRow(getModelOf(obj));

                    if(componentRowNumber < minVisible) {
                        minVisible = componentRowNumber;
                    }
                    if(componentRowNumber > maxVisible) {
                        maxVisible = componentRowNumber;
                    }

                    // Im Erfolgsfall: Styling übernehmen und Focus holen.
                    if(componentRowNumber == nextRow) {
                        component = (FormField) obj;

                        // Within the target row, the field is matched by element name.
                        if(component.getPageSettings().getName().equals(refElement.getName())) {
                            {
                                ((JComponent) component.getOwner()).requestFocus();
                                TableSelectionActions.setCellSelected(component, true);

                                // Resetting the text to itself and then calling selectAll leaves
                                // the whole content selected for overwriting.
                                if(component.getOwner() instanceof TextComponent)
                                {
                                    ((TextComponent) component.getOwner()).setText(
                                        ((TextComponent) component.getOwner()).getText()
                                    );
                                    ((TextComponent) component.getOwner()).selectAll();
                                } else if(component.getOwner() instanceof JTextComponent)
                                {
                                    ((JTextComponent) component.getOwner()).setText(
                                        ((JTextComponent) component.getOwner()).getText()
                                    );
                                    ((JTextComponent) component.getOwner()).selectAll();
                                }
                            }

                            return;
                        }
                    }
                }
            }
        }

        // Fokus konnte nicht direkt bewegt werden: zugehörige Auswahlaktionen der Gruppe suchen.
        TableSelectionActions actions = null;
        Component comp;
        // Finds the selection actions of this group through its SelectionRow.
        for(int i = documentPane.getComponentCount() - 1; i >= 0; --i)
        {
            comp = documentPane.getComponent(i);

            if(comp instanceof SelectionRow)
            {
                SelectionRow sRow = (SelectionRow) comp;

                if(sRow.getItemLayout() == rowGroup)
                {
                    actions = sRow.getHost();
                    break;
                }
            }
        }

        // When the shown range is at its edge, this scrolls by one row and selects the row.
        // Example: rows 5..9 are shown, currentRow is 5, Up sets the scroll value to 4 and selects
        // row 4.
        if(TRUE_FLAG == select)
        {
            int additionalDelta = 0;

            if(currentRow == minVisible && -1 == rowDiff)
            {
                additionalDelta = -1;
            }
            else if(currentRow == maxVisible && 1 == rowDiff)
            {
                additionalDelta = 1;
            }

            ((LinkedScrollBar) actions.getEditingComponent().getOwner()).setValueSuppressed(minVisible + additionalDelta, true);

            actions.clearRowSelection();
            // Markieren
            rowGroup.getRowAt(currentRow + additionalDelta).setSelected(true);
            // Neu zeichnen
            documentPane.repaint();
        }
        else if(FALSE_FLAG == select)
        {
            // Eingabefokus entziehen
            KeyboardFocusManager.getCurrentKeyboardFocusManager().clearGlobalFocusOwner();
        }
    }

    public static boolean isMacOs()
    {
        // The OS check runs once, and the result is cached.
        if(null == macFlag)
         {
             macFlag =
                System.getProperty("os.name").toLowerCase().indexOf("mac") >= 0
                ? Boolean.TRUE : Boolean.FALSE;
         }

         return(macFlag.booleanValue());
    }

    /**
     * Returns Meta on Mac OS and Ctrl elsewhere.
     */
    public static int getMenuShortcutMask()
    {
        return(
            RowFocusHelper.isMacOs()
            ? InputEvent.META_MASK
            : InputEvent.CTRL_MASK
        );
    }

    /**
     * Löst einen Fokuswechsel zwischen zwei Zeichenfeldern aus.
     */
    private static class RowMoveAction extends AbstractAction {
        private final FormField component;

        private final int direction;

        public RowMoveAction(FormField component, int direction) {
            this.component = component;
            this.direction = direction;
        }

        /**
         * While the application is busy, focus is not moved; the focused text is fully selected
         * instead.
         */
        public void actionPerformed(ActionEvent evt) {
            if(!JfwApplication.thisApp.isBusy()) {
                RowFocusHelper.moveFocus(component, direction, RowFocusHelper.TRUE_FLAG);
            } else {
                Component target = KeyboardFocusManager.getCurrentKeyboardFocusManager().getPermanentFocusOwner();

                // Alle Informationen auswählen
                if(target instanceof JTextComponent) {
                    ((JTextComponent) target).selectAll();
                }
            }
        }
    }
}
