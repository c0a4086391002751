/*
 * Shows a modal, non-resizable question about whether the payment address was changed, with Ja and
 * Nein buttons. The constructor builds the message, swaps the base dialog's south panel for its
 * own button row, wires the buttons, then positions and packs the window. Ja runs onOk and Nein
 * runs onCancel. Each stores OK or CANCEL as the return value before closing, and
 * PaymentAddressPanel.askAddressChange compares the result of showDialog against BaseDialog.OK.
 */
package ch.talterio.jastine.pub.gr.nat.masterdata;

import ch.talterio.jfw.Resources;
import ch.talterio.jfw.gui.BaseDialog;
import ch.talterio.jfw.gui.TextLabel;
import ch.talterio.jfw.gui.BasePanel;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JDialog;
import javax.swing.border.TitledBorder;

/**
 * Standarddialog, in dem der Benutzer gefragt wird, ob die Zahladresse
 * geändert wurde.
 */
public class AddressChangeDialog extends BaseDialog {

    private GridBagConstraints labelConstraints = new GridBagConstraints();

    /**
     * Constraints for the single message label: REMAINDER ends the row after it, and weightx 1.0
     * gives it any extra width.
     */
    private GridBagConstraints messageConstraints = new GridBagConstraints();

    private BasePanel messagePanel = new BasePanel();

    private ch.talterio.jfw.gui.TextButton okButton;

    private ch.talterio.jfw.gui.TextButton cancelButton;

    /**
     * Konstruktor
     * 
     * @param owner
     *            Owner Dialog
     */
    public AddressChangeDialog(JDialog owner) {

        super(owner);
        this.setResizable(false);
        this.setModal(true);
        // initButtons must run before initListeners, because the listeners are attached to the
        // okButton and cancelButton fields, which only the lazy getters called from initButtons
        // fill. In the other order, initListeners would throw a NullPointerException.
        initMessage();
        initButtons();
        initListeners();
        this.setLocationRelativeTo(owner);
        pack();
    }

    /**
     * InitMessagePanel
     */
    protected void initMessage() {

        // GridBag Layout konfigurieren
        labelConstraints.fill = GridBagConstraints.HORIZONTAL;
        labelConstraints.anchor = GridBagConstraints.WEST;
        labelConstraints.insets = new Insets(2, 2, 2, 2);
        messageConstraints.insets = new Insets(2, 2, 2, 2);
        messageConstraints.gridwidth = GridBagConstraints.REMAINDER;
        messageConstraints.weightx = 1.0;
        messagePanel.setLayout(new GridBagLayout());

        // Meldung einfügen
        messagePanel.add(new TextLabel(
                "_DlgZahladresseFrage"), messageConstraints);
        // The border title is looked up in Resources by key, whereas the label above is given its
        // key directly.
        messagePanel.setBorder(new TitledBorder(Resources.getInstance()
                .getText("_DlgZahladresseFrageBorder")));
        getContentPane().add(messagePanel, BorderLayout.CENTER);
    }

    /**
     * Initialisiert die Anzeige der Buttons Ja und Nein
     */
    private void initButtons() {

        // OK und Cancel Buttons
        BasePanel ownButtonPanel = new BasePanel(new FlowLayout(FlowLayout.RIGHT));
        // Ja comes first in the row and is also made the root pane's default button below, so
        // pressing Enter answers Ja.
        ownButtonPanel.add(getOkButton());
        ownButtonPanel.add(getCancelButton());

        // Unteres Standardpanel entfernen und eigenes Panel im Süden einfügen
        BasePanel delPanel = getSouthPanel();
        // The base dialog's own south panel is taken out so that only these two buttons remain at
        // the bottom.
        getContentPane().remove(delPanel);
        // A 1x1 GridLayout stretches the right-aligned FlowLayout row across the full width, so
        // the buttons sit at the right edge.
        BasePanel finishPanel = new BasePanel(new GridLayout(1, 1));
        finishPanel.add(ownButtonPanel);
        getContentPane().add(finishPanel, BorderLayout.SOUTH);

        // OK-Button als DefaultButton deklarieren
        getRootPane().setDefaultButton(getOkButton());
    }

    /**
     * Initialisiert die Button Listener
     */
    private void initListeners() {

        // Listener für OK und Cancel Buttons
        okButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {

                onOk();
            }
        });
        cancelButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {

                onCancel();
            }
        });
    }

    /**
     * getOkButton
     * 
     * @return TextButton
     */
    protected ch.talterio.jfw.gui.TextButton getOkButton() {

        // Created once, so initButtons, initListeners and the default-button setting all refer to
        // the same instance.
        if (okButton == null) {
            okButton = new ch.talterio.jfw.gui.TextButton(
                    "_pbJa");
        }
        return okButton;
    }

    /**
     * getCancelButton
     * 
     * @return TextButton
     */
    protected ch.talterio.jfw.gui.TextButton getCancelButton() {

        if (cancelButton == null) {
            cancelButton = new ch.talterio.jfw.gui.TextButton(
                    "_pbNein");
        }
        return cancelButton;
    }

    /**
     * onCancel.
     */
    public boolean onCancel() {
        // The result is stored before closing, and the value returned is whatever the base class's
        // onCancel reports.
        setReturnValue(CANCEL);
        close();
        return super.onCancel();
    }

    /**
     * onOk.
     */
    public boolean onOk() {
        // Same order as onCancel: OK is stored first, then the dialog closes and the base class's
        // onOk result is returned.
        setReturnValue(OK);
        close();
        return super.onOk();
    }
}
