package ch.talterio.jastine.form.item;

import java.awt.Graphics;
import java.awt.event.ActionEvent;

/**
 * Abhakfeld fuer Tabellen.
 *
 */
public class CheckCell extends ToggleItem {

	public CheckCell() {
		
        // The cell is not focusable and starts disabled; it is changed only through
        // actionPerformed.
        setOpaque(false);
        setEnabled(false);
        setFocusable(false);
	}
    
    @Override
    public void actionPerformed(ActionEvent e) {
    	
    	super.actionPerformed(e);
    	
    	// Nothing more happens without page settings or when the toggle left the value unchanged.
    	if (getParent() instanceof FormItem && ((FormItem)getParent()).getPageSettings() == null) return;
    	
        if (!isDirty()) return;    	
    	
		if (getParent() instanceof FormItem)
		{
			// In a read-only page the toggle is taken back by flipping the selection again;
			// otherwise the parent item is told of the toggle.
			if (((FormItem)getParent()).getPageSettings().isReadOnly()) {
			    setSelected(!isSelected());
			}
			else {
			    ((FormItem)getParent()).checkCellToggled();
            }
		}
    }


    /**
     * Zeichnet ein Kreuz, wenn ausgewaehlt.
     */
    @Override
    protected void paintSelection(Graphics g) {
    	
        if (isSelected()) {
            g.setColor(getForeground());
            // The two diagonals form a cross across the whole cell.
            g.drawLine(0, 0, getWidth() - 1, getHeight() - 1);
            g.drawLine(getWidth() - 1, 0, 0, getHeight() - 1);
        }
    }
}
