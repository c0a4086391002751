// Stand-in for an outside date edit field (com.standbysoft): a Swing text field editing a date in a
// custom date format.
package com.standbysoft.component.date.swing;

import java.awt.BorderLayout;
import java.text.SimpleDateFormat;

import javax.swing.JFormattedTextField;
import javax.swing.JPanel;
import javax.swing.text.DateFormatter;

/** A date edit field: a formatted text field (its child) that accepts dates in {@link #getCustomDateFormat()}. */
public class JDateEditComponent extends JPanel {
    private static final long serialVersionUID = 1L;

    private final String customDateFormat;

    public JDateEditComponent() {
        this("dd.MM.yyyy");
    }

    public JDateEditComponent(String customDateFormat) {
        super(new BorderLayout());
        this.customDateFormat = customDateFormat;
        SimpleDateFormat format = new SimpleDateFormat(customDateFormat);
        format.setLenient(false);
        add(new JFormattedTextField(new DateFormatter(format)), BorderLayout.CENTER);
    }

    /** The date pattern (java.text.SimpleDateFormat) the field shows and accepts. */
    public String getCustomDateFormat() {
        return customDateFormat;
    }
}
