/*
 * Document action that uses DocumentAction's enabled logic except when the current document is of
 * type HA in state 4. With no current document, isActive returns false and refresh falls back to
 * the base behaviour.
 */
package ch.talterio.jastine.pub.startpanel;

import ch.talterio.jastine.Core;
import ch.talterio.jastine.pub.action.DocumentAction;
import ch.talterio.jastine.view.DocumentView;

public class StateAwareAction extends DocumentAction {

    public StateAwareAction() {
        super();   
    }

    @Override
    public boolean isActive() {
        DocumentView di = Core.getInstance().getCurrentDocument();
        if (di != null) {
            int state = di.getState();
            
//          special case: type "HA" in state 4 is always enabled
            if ("HA".equals(di.getDocumentInstance().getDocumentType().getCode()) 
                    &&  (state == 4)) {
                return true;
                }

            return super.isActive();
    }
        
        return false;  
    }

    @Override
    public void refresh() {
        DocumentView di = Core.getInstance().getCurrentDocument();
        if (di == null) {
            super.refresh();
            return;
        }
        int state = di.getState();

//      special case: type "HA" in state 4 is always enabled
        if ("HA".equals(di.getDocumentInstance().getDocumentType().getCode()) 
                &&  (state == 4)) {

            // For that case the base refresh is skipped entirely and state 1 is set directly.
            setState(1); 

            } else { 
                super.refresh();

        }
    }
}
