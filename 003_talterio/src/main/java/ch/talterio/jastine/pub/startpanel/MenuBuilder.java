/*
 * Fills a menu from the application's form instances, ordered by a navigation sequence chosen from
 * the MDT_NArt value of the form data. buildMenu walks the root form types, and addMenuItems
 * recurses: each visible instance becomes an item when its type has a nonzero display format,
 * otherwise a submenu, and child types from the sequence are added beneath it. WA instances add
 * the EA static element instead of children, and the HA static element adds a KI item instead of
 * its submenu. The record read in the constructor decides whether MDT_NArt is read at all.
 */
package ch.talterio.jastine.pub.startpanel;

import ch.talterio.jastine.Application;
import ch.talterio.jastine.data.record.AppContext;
import ch.talterio.jastine.model.FormInstance;
import ch.talterio.jastine.model.Form;
import ch.talterio.jastine.pub.vs.nat.values.ValueReader;
import ch.talterio.jastine.core.navigation.NavigationPanel;
import ch.talterio.jfw.ui.Menu;
import ch.talterio.jfw.gui.ActionMenuItem;
import ch.talterio.jfw.action.MenuAction;

import java.awt.event.ActionEvent;
import java.util.Iterator;

/**
 * The Class MenuBuilder takes responsibility of generating the complete
 * main menu depending on an application context.
 *
 */
public class MenuBuilder {

    Menu menu = null;

    /**
     * Captured once at construction; when null, findNavigationSequence skips MDT_NArt and uses
     * value 0.
     */
    private AppContext currentState;

    public MenuBuilder() {
        currentState = Start.getInstance().getRecord();
    }

    public Menu buildMenu(Menu m) {

//      the top level has no parent document
        FormInstance parent = null;

        // NavigationPanel gets Start's sequence, independent of the MDT_NArt choice used for the
        // menu.
        NavigationPanel.getInstance()
            .setNavigationSequence(Start.getInstance().getNavigationSequence());

        Iterator<Form> rootItemOrder =
            findNavigationSequence(null);

        while (rootItemOrder.hasNext()) {
            addMenuItems(m, rootItemOrder.next(), parent);
        }

        return m;
    }

    /**
     * Adds entries for each instance of type whose parent is null or equals parent, so an instance
     * without a parent is accepted at any depth.
     */
    private void addMenuItems(
        Menu m,
        Form type,
        FormInstance parent) {

        Iterator<FormInstance> docs =
            Application.getInstance().getDocuments().getInstances(type);

        while (docs.hasNext()) {

            boolean generateNavigationMenuItems = false;

            FormInstance di = docs.next();

            Iterator<Form> menuItemOrder = null;

            if (di.getParent() == null || di.getParent() == parent) {

                Menu submenu = null;

                if (di.isVisibleInNavigation()) {

                    // This also re-enables a submenu created disabled by the caller as soon as one
                    // child is visible.
                    m.setEnabled(true);

                    if (type.getDisplayFormat() != 0) {
                        MenuAction a = createAction(di);
                        m.add(new ActionMenuItem(a));
                    } else {
                        // Display format 0 gives a submenu titled by the type; it is only added if
                        // child types follow.
                        submenu = new Menu(type.getMenuTitle());
                    }
                }

                menuItemOrder =
                    findNavigationSequence(type);

                // WA instances get no children; otherwise the first child type creates a disabled
                // submenu, titled by that child type, when none exists yet.
                while (menuItemOrder.hasNext() && !di.getDocumentType().getCode().equals("WA")) {
                    Form t = menuItemOrder
                        .next();
                    if (null == submenu) {
                        submenu = new Menu(t.getMenuTitle());
                        submenu.setEnabled(false);
                    }
                    generateNavigationMenuItems = true;
                    addMenuItems(submenu, t, di);
                }

                if (di.getDocumentType().getCode().equals("WA")) {
                    MenuAction a =
                        createAction(Application.getInstance()
                            .getDocuments()
                            .findInstance("EA|" + "StaticElements"));
                    m.add(new ActionMenuItem(a));
                }

                // The submenu is added once the sequence had any child type, even if none of them
                // produced items.
                if (generateNavigationMenuItems) {
                    if (!di.getKey().equals("HA|" + "StaticElements")) {
                        m.add(submenu);
                    } else {
                        MenuAction a =
                            createAction(Application.getInstance()
                                .getDocuments()
                                .findInstance("KI|" + "StaticElements"));
                        m.add(new ActionMenuItem(a));
                    }
                }
            }
        }
    }

    /**
     * MDT_NArt 0, 1 and 2 select Navigationssequenz, NavigationssequenzAusserkantonal and
     * NavigationssequenzAusland; e.g. 2 gives the Ausland sequence, and a null type asks for root
     * types.
     */
    private Iterator<Form> findNavigationSequence(
        Form type) {

        Iterator<Form> order = null;

//      the MDT_NArt field selects which navigation sequence is used
        int field_MDT_NArt = 0;

        if (currentState != null) {
            field_MDT_NArt =
                new ValueReader(Application.getInstance().getFormData()).getInt("MDT_NArt");
        }

        if (field_MDT_NArt == 0) {
            order = Application.getInstance().getDocuments().getDocumentTypes(type, 1, "Navigationssequenz");
        }
        if (field_MDT_NArt == 1) {
            order = Application.getInstance()
                .getDocuments()
                .getDocumentTypes(type, 1, "NavigationssequenzAusserkantonal");
        }
        if (field_MDT_NArt == 2) {
            order = Application.getInstance().getDocuments().getDocumentTypes(type, 1, "NavigationssequenzAusland");
        }

        return order;
    }

    /**
     * The anonymous action captures di, so each item opens its own instance through
     * openDocument(di, 1).
     */
    public MenuAction createAction(final FormInstance di) {

        return new MenuAction(di.getLabel()) {

            public void onAction(ActionEvent e) {
                Application.getInstance().openDocument(di, 1);
            }
        };
    }
}
