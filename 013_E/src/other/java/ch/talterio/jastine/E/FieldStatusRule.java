/*
 * Decides whether a tab passes a data check and turns the outcome into a red, yellow or green
 * status. B scans the tab's rows through checkRow. checkRow walks each row's field descriptions,
 * skips JButton, JLabel and B_2 components via isCheckable, and asks each remaining field's E
 * component through Ď() whether it holds data. The status method runs B first and builds a mask
 * from the tab only if that check passed.
 */
package ch.talterio.jastine.E;

import ch.talterio.jastine.K.D.A.B_2;
import ch.talterio.jastine.K.D.A.Y;
import ch.talterio.jastine.K.D.A.__;
import ch.talterio.jastine.K.M;
import ch.talterio.jastine.L_2;

import java.util.Iterator;

public class FieldStatusRule implements e {

    public boolean B(s thisTab) {
        boolean ok = false;
        // Passes at once when thisTab.H().L(1) is null. Otherwise rows 1 through c() are checked
        // in order and the loop stops at the first row with data, so a tab with zero rows leaves
        // the result false.
        if(thisTab.H().L(1) == null)
            ok = true;
        else {
            // 1. Falls eine Row Felder enthaelt, bei der die Value ungleich 0 Zeichen ist, ist der Status auf jeden Fall gut.
            for(int r = 1; r <= thisTab.H().c(); r++) {
                ok = checkRow(thisTab, r);
                if(ok) break;
            }
        }

        return ok;
    }

    /**
     * Ignores both arguments and always returns true.
     */
    public boolean A(s t, int row) {
        return true;
    }

    public boolean checkRow(s t, int r) {
        boolean someDatainRow = false;
        
        // rd.Á() runs before the iteration and rd.destruct() runs after the loop, even when the
        // loop stops early at the first field with data.
        M rd = L_2.仢().C(t, r);
        rd.Á();
        
        for (Iterator itr = rd.u(); itr.hasNext() && !someDatainRow;)
        {
            __ fd = (__)itr.next();
            if(isCheckable(fd))
            {
                E fldComp = fd.り();
                if(fldComp != null) {
                    someDatainRow = fldComp.Ď();
                }
            }
        }
        rd.destruct();

        return someDatainRow;
    }

    public boolean isCheckable(__ fd)
    {
        // Only JButton, B_2 and JLabel components are excluded; a field whose よ() returns null
        // counts as checkable.
        boolean checkable = true;
        
        Y comp = fd.よ();

        if(comp != null) {
            if(    comp instanceof javax.swing.JButton
                || comp instanceof B_2
                || comp instanceof javax.swing.JLabel)
                checkable = false;
        }
        return checkable;
    }

    public final e._A A(s thisTab) {
        e._A status = null;
        // A failed row check gives red before any mask is built. Otherwise mask.C() false gives
        // green, and mask.D() chooses between B() (green or red) and A() (green or yellow), so
        // yellow arises only on the A() branch.
        if(! B(thisTab)) status = e._A.STATUS_RED;
        else {
            ch.talterio.jastine.mask.H mask = new ch.talterio.jastine.mask.H(thisTab);
            if(mask.C() == false) status = e._A.STATUS_GREEN;
            else {
                if(mask.D()){
                    if(mask.B())
                        status = e._A.STATUS_GREEN;
                    else
                        status = e._A.STATUS_RED;
                } else {
                    if(mask.A())
                        status = e._A.STATUS_GREEN;
                    else
                        status = e._A.STATUS_YELLOW;
                }
            }
        }
        return status;
    }

}
