/*
 * Single shared panel with five navigation buttons: home, first, previous, next and last. Each
 * button is built from the action that ActionRegistry returns for its button class. The buttons
 * sit in one row of an inner grid-bag panel, which the bar places through a flow layout.
 */
package ch.talterio.jastine.mask.navigation;

import ch.talterio.jastine.mask.navigation.button.FirstButton;
import ch.talterio.jastine.mask.navigation.button.HomeButton;
import ch.talterio.jastine.mask.navigation.button.LastButton;
import ch.talterio.jastine.mask.navigation.button.NextButton;
import ch.talterio.jastine.mask.navigation.button.PreviousButton;
import ch.talterio.jfw.action.ActionRegistry;
import ch.talterio.jfw.gui.ContainerPanel;
import ch.talterio.jfw.gui.JfwButton;

import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

/**
 * NavigationBar für das additionale Definieren von Navigations-Buttons.
 * 
 */
public class NavigationBar extends ContainerPanel {

    /**
     * Created eagerly when the class loads, so getInstance always returns the same fully built
     * bar.
     */
    private static NavigationBar instance = new NavigationBar();

    /**
     * Button für das Springen nach Home.
     */
    private JfwButton homeButton;

    /**
     * Button für das Springen zur ersten Seite.
     */
    private JfwButton firstButton;

    /**
     * Button für das gehen zur vorherigen Seite.
     */
    private JfwButton previousButton;

    /**
     * Button für das gehen zur nächsten Seite.
     */
    private JfwButton nextButton;

    /**
     * Button für das Springen zur letzten Seite.
     */
    private JfwButton lastButton;

    /**
     * Gibt eine einmal erstellte Instanz der Navigationbar zurück.
     * 
     * @return die Current-Instanz
     */
    public static NavigationBar getInstance() {
        return instance;
    }

    private NavigationBar() {
        initComponents();
    }

    /**
     * Initialisieren der Komponenen.
     */
    private void initComponents() {
        // Holds all five buttons in one row; the bar itself only wraps this panel.
        ContainerPanel internalPanel = new ContainerPanel(new GridBagLayout());

        homeButton = new JfwButton(ActionRegistry.get(HomeButton.class));
        homeButton.setToolTipText("_navigation.button.home.tooltip");

        firstButton = new JfwButton(ActionRegistry.get(FirstButton.class));
        firstButton.setToolTipText("_navigation.button.first.tooltip");

        previousButton = new JfwButton(ActionRegistry.get(PreviousButton.class));
        previousButton.setToolTipText("_navigation.button.previous.tooltip");

        nextButton = new JfwButton(ActionRegistry.get(NextButton.class));
        nextButton.setToolTipText("_navigation.button.next.tooltip");

        lastButton = new JfwButton(ActionRegistry.get(LastButton.class));
        lastButton.setToolTipText("_navigation.button.last.tooltip");

        // The flow layout gives the inner panel its preferred size and centers it in the bar.
        setLayout(new FlowLayout());
        GridBagConstraints cons = new GridBagConstraints();
        cons.fill = GridBagConstraints.HORIZONTAL;
        cons.anchor = GridBagConstraints.WEST;
        // The same constraints object is reused and only its insets change. gridx keeps its
        // default RELATIVE, so each add goes to the right of the previous one. Gaps between
        // neighbours add up: home to first is 32 + 32 = 64 pixels, first to previous 28, previous
        // to next 12, next to last 28.
        cons.insets = new Insets(2, 6, 2, 32);
        // Equal weights share any extra width evenly among the five columns.
        cons.weightx = 1.0f;
        internalPanel.add(homeButton, cons);
        cons.insets = new Insets(2, 32, 2, 28);
        internalPanel.add(firstButton, cons);
        cons.insets = new Insets(2, 0, 2, 12);
        internalPanel.add(previousButton, cons);
        cons.insets = new Insets(2, 0, 2, 28);
        internalPanel.add(nextButton, cons);
        cons.insets = new Insets(2, 0, 2, 16);
        internalPanel.add(lastButton, cons);

        add(internalPanel);
    }

}
