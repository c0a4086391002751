/* Stand-in for the installer host API (InstallAnywhere custom code API, not served by any registry): only what part 021 calls. */
package com.zerog.awt;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

/** The host's message dialog: a message, an optional detail line and one default button. */
public class ZGStandardDialog extends JDialog {

    private final String message;
    private final JButton defaultButton = new JButton("OK");
    private int lastButtonPressed = 0;

    public ZGStandardDialog(Frame owner, String message, String detail) {
        super(owner);
        this.message = message;
        JPanel text = new JPanel(new BorderLayout());
        text.setBorder(BorderFactory.createEmptyBorder(12, 12, 12, 12));
        text.add(new JLabel(message), BorderLayout.CENTER);
        if (detail != null && detail.length() > 0) {
            text.add(new JLabel(detail), BorderLayout.SOUTH);
        }
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttons.add(defaultButton);
        defaultButton.addActionListener(e -> {
            lastButtonPressed = 1;
            setVisible(false);
        });
        getContentPane().add(text, BorderLayout.CENTER);
        getContentPane().add(buttons, BorderLayout.SOUTH);
        getRootPane().setDefaultButton(defaultButton);
    }

    public String getMessage() {
        return message;
    }

    public void setDefaultButtonLabel(String label) {
        defaultButton.setText(label);
    }

    /** Presses the default button (as the user would). */
    public void pressDefaultButton() {
        defaultButton.doClick();
    }

    /** 1 after the default button was pressed, 0 if the dialog was closed otherwise. */
    public int getLastButtonPressed() {
        return lastButtonPressed;
    }

    @SuppressWarnings("deprecation")
    public void show() {
        pack();
        setLocationRelativeTo(getOwner());
        super.show();
    }
}
