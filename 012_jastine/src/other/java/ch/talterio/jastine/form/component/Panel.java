/*
 * A non-focusable container with no layout manager, so children are placed by their own bounds. It
 * stores grid dimensions and visibility, enabled, focusable and bordered flags as plain properties
 * that do not themselves change the Swing state, and its form value is always null. destruct
 * detaches every child and then tears down those that are Destructible.
 */
package ch.talterio.jastine.form.component;

import ch.talterio.jfw.Destructible;
import ch.talterio.jfw.swing.JfwPanel;

import java.awt.Component;

public class Panel extends JfwPanel implements ValueHolder, Destructible {
    private int columnCount = 0;
    private int rowCount = 1;
    private boolean visibleFlag = true;
    private boolean borderedFlag = false;
    private boolean enabledFlag = false;
    private boolean focusableFlag = false;

    public Panel() {
        this.setFocusable(false);
        this.setLayout(null);
    }

    public Object getValue2() {
        return null;
    }

    public void setColumnCount(int columnCount) {
        this.columnCount = columnCount;
    }

    public int getColumnCount() {
        return this.columnCount;
    }

    public void setRowCount(int rowCount) {
        this.rowCount = rowCount;
    }

    public int getRowCount() {
        return this.rowCount;
    }

    public void setVisibleFlag(boolean visibleFlag) {
        this.visibleFlag = visibleFlag;
    }

    public boolean isVisibleFlag() {
        return this.visibleFlag;
    }

    public void setEnabledFlag(boolean enabledFlag) {
        this.enabledFlag = enabledFlag;
    }

    public boolean isEnabledFlag() {
        return this.enabledFlag;
    }

    public boolean isFocusableFlag() {
        return this.focusableFlag;
    }

    public void setFocusableFlag(boolean focusableFlag) {
        this.focusableFlag = focusableFlag;
    }

    public void setBorderedFlag(boolean borderedFlag) {
        this.borderedFlag = borderedFlag;
    }

    public boolean isBorderedFlag() {
        return this.borderedFlag;
    }

    public void destruct() {
        // Takes a snapshot first because removeAll empties the child list the loop walks
        // afterwards.
        Component[] components = this.getComponents();
        this.removeAll();

        // Children are destroyed last to first, the reverse of their order in the container.
        for (int i = components.length - 1; i >= 0; --i) {
            if (components[i] instanceof Destructible) {
                ((Destructible) components[i]).destruct();
            }
        }

    }
}
