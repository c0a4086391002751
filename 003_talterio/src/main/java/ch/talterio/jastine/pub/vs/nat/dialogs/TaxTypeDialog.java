/*
 * Asks the user to choose one of three tax types with radio buttons and, on OK, writes the chosen
 * index into a registry element. Getter methods create the components lazily: each builds its
 * component once and later calls return the same instance. buildLayout pulls in the whole
 * component tree through getTypePanel. Each button's anonymous listener stores that button's index
 * in selection, and onOk copies the index as a double into the element named
 * StaticElements|MDT_NArt. Only onOk writes to the registry, so cancelling leaves it unchanged.
 */
package ch.talterio.jastine.pub.vs.nat.dialogs;

import ch.talterio.jastine.element.ElementContainer;
import ch.talterio.jfw.gui.BaseDialog;
import ch.talterio.jfw.ui.TextLabel;
import ch.talterio.jfw.gui.BasePanel;
import ch.talterio.jfw.gui.TitledPanel;
import ch.talterio.jfw.ui.RadioButton;
import ch.talterio.jfw.Resources;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.ButtonGroup;
import javax.swing.JRadioButton;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Dialog, in dem die Steuerart abgefragt wird (kantonal/ausserkantonal/Ausland).
 */
public class TaxTypeDialog extends BaseDialog implements ItemListener, DocumentListener,
        ActionListener {
    private BasePanel contentPanel = null;

    // 0 = kantonal, 1 = ausserkantonal, 2 = Ausland
    private int selection = 0;

    private TitledPanel optionsPanel = null;

    private RadioButton cantonalButton = null;

    private RadioButton outsideCantonButton = null;

    private RadioButton abroadButton = null;

    private ButtonGroup buttonGroup = null;

    private ElementContainer registry;

    /*
     * Erzeugt den Auswahldialog
     */
    public TaxTypeDialog(Frame owner, ElementContainer registry) {
        super(owner, "_DlgSteArtAuswahl.titel", true);
        this.registry = registry;
        setResizable(false);
        buildLayout();
        setButtons(OK | CANCEL);
        pack();
    }

    private void buildLayout() {
        getContentPane().add(getTypePanel(), BorderLayout.CENTER);

        selectDefault();
    }

    private BasePanel getTypePanel() {
        if (contentPanel == null) {
            contentPanel = new BasePanel();
            contentPanel.setLayout(new BorderLayout());

            contentPanel.add(getOptionsPanel(), BorderLayout.CENTER);
        }
        return contentPanel;
    }

    private TitledPanel getOptionsPanel() {
        if (optionsPanel == null) {
            // The message text is filled in with a fixed argument, passed through a TextLabel and
            // read back with getText, and then gets four leading spaces.
            String title = new TextLabel(Resources.getInstance().formatText(
                    "_DlgSteArtAuswahl.auswahl", new String[] { "2019" }))
                    .getText();
            title = "    " + title;
            optionsPanel = new TitledPanel(title);
            optionsPanel.setLayout(new GridBagLayout());
            optionsPanel.setOpaque(false);

            optionsPanel.setPreferredSize(new Dimension(400, 115));

            GridBagConstraints gridBagConstraints = new GridBagConstraints();
            GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
            GridBagConstraints gridBagConstraints2 = new GridBagConstraints();
            // The three buttons go in column 0 at rows 0, 2 and 4. The empty rows 1 and 3 take no
            // height, and weightx 1 with a WEST anchor keeps each button at the left edge.
            gridBagConstraints.gridx = 0;
            gridBagConstraints.gridy = 0;
            gridBagConstraints.anchor = GridBagConstraints.WEST;
            gridBagConstraints.insets = new Insets(2, 5, 2, 10);
            gridBagConstraints.weightx = 1.0D;
            gridBagConstraints1.gridx = 0;
            gridBagConstraints1.gridy = 2;
            gridBagConstraints1.anchor = GridBagConstraints.WEST;
            gridBagConstraints1.insets = new Insets(2, 5, 2, 10);
            gridBagConstraints1.weightx = 1.0D;
            gridBagConstraints2.gridx = 0;
            gridBagConstraints2.gridy = 4;
            gridBagConstraints2.anchor = GridBagConstraints.WEST;
            gridBagConstraints2.insets = new Insets(2, 5, 2, 10);
            gridBagConstraints2.weightx = 1.0D;

            optionsPanel.add(getCantonalButton(), gridBagConstraints);
            optionsPanel.add(getOutsideCantonButton(), gridBagConstraints1);
            optionsPanel.add(getAbroadButton(), gridBagConstraints2);
            // The shared ButtonGroup lets only one of the three buttons be selected at a time.
            getButtonGroup().add(getCantonalButton());
            getButtonGroup().add(getOutsideCantonButton());
            getButtonGroup().add(getAbroadButton());
        }
        return optionsPanel;
    }

    // RadioButtons

    private JRadioButton getCantonalButton() {
        if (cantonalButton == null) {
            cantonalButton = new RadioButton();
            cantonalButton.setText("_DlgSteArtAuswahl.kantonal");
            // The listener sets index 0 on every state change, whether select or deselect, so
            // selection holds the index from whichever button's event arrived last.
            cantonalButton.addItemListener(new ItemListener() {
                public void itemStateChanged(ItemEvent e) {
                    setSelection(0);
                }
            });
        }
        return cantonalButton;
    }

    private JRadioButton getOutsideCantonButton() {
        if (outsideCantonButton == null) {
            outsideCantonButton = new RadioButton();
            outsideCantonButton
                    .setText("_DlgSteArtAuswahl.ausserkantonal");
            outsideCantonButton.addItemListener(new ItemListener() {
                public void itemStateChanged(ItemEvent e) {
                    setSelection(1);
                }
            });
        }
        return outsideCantonButton;
    }

    private JRadioButton getAbroadButton() {
        if (abroadButton == null) {
            abroadButton = new RadioButton();
            abroadButton.setText("_DlgSteArtAuswahl.ausland");
            abroadButton.addItemListener(new ItemListener() {
                public void itemStateChanged(ItemEvent e) {
                    setSelection(2);
                }
            });
        }
        return abroadButton;
    }

    private ButtonGroup getButtonGroup() {
        if (buttonGroup == null) {
            buttonGroup = new ButtonGroup();
        }
        return buttonGroup;
    }

    /**
     * The radio buttons use their own anonymous listeners, so this callback and the document and
     * action callbacks below do nothing.
     */
    public void itemStateChanged(ItemEvent e) {
    }

    public void changedUpdate(DocumentEvent evt) {
    }

    public void insertUpdate(DocumentEvent evt) {
    }

    public void removeUpdate(DocumentEvent evt) {
    }

    public void actionPerformed(ActionEvent e) {

    }

    // Getter

    public int getSelection() {
        return selection;
    }

    // Setter

    private void setSelection(int selection) {
        this.selection = selection;
    }

    public boolean onOk() {
        // For example, with the abroad button chosen the element receives 2.0.
        registry.getElement("StaticElements|MDT_NArt")
                .setDoubleValue(getSelection());
        return true;
    }

    private void selectDefault() {
        setOptionsEnabled(true);
        // Selecting the cantonal button fires its listener, so selection is 0 when the dialog
        // opens.
        getCantonalButton().setSelected(true);
    }

    private void setOptionsEnabled(boolean enabled) {
        // Only the cantonal and outside-canton buttons are enabled here; the abroad button's
        // enabled state is not changed.
        getCantonalButton().setEnabled(enabled);
        getOutsideCantonButton().setEnabled(enabled);
    }
}
