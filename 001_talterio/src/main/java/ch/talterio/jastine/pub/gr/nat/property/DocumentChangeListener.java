/*
 * Forwards every text insertion or removal in a listened document to the income panel's
 * updateButtonEnabled. Attribute-only changes, which arrive through changedUpdate, are ignored.
 */
package ch.talterio.jastine.pub.gr.nat.property;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

class DocumentChangeListener implements DocumentListener {
    private PropertyIncomePanel panel = null;
    
    public DocumentChangeListener(PropertyIncomePanel panel) {
        this.panel = panel;
    }
    
    public void changedUpdate(DocumentEvent e) {}
    
    public void insertUpdate(DocumentEvent e) {
        panel.updateButtonEnabled();
    }
    
    public void removeUpdate(DocumentEvent e) {
        panel.updateButtonEnabled();
    }
}
