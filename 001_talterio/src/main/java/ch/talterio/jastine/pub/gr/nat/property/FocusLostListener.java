/*
 * When a watched component loses focus, this recalculates the owning maintenance panel's federal
 * values and then its cantonal values, always in that order.
 */
package ch.talterio.jastine.pub.gr.nat.property;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

// Berechnet die Werte bei Fokusverlust neu
class FocusLostListener extends FocusAdapter {
    private PropertyMaintenancePanel owner = null;
    
    public FocusLostListener(PropertyMaintenancePanel owner) {
        this.owner = owner;
    }
    
    public void focusLost(FocusEvent e) {
        owner.recalculateBund();
        owner.recalculateKanton();
    }
}
