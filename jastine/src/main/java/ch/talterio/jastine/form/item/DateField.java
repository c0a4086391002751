/*
 * Date input for form pages, wrapping an editor built on the tax model data's format 2 and joining
 * the form element traversal contract. Commit and focus events go to the enclosing EditorContainer
 * when there is one. Without one, commit succeeds and the focus calls do nothing.
 */
package ch.talterio.jastine.form.item;

import ch.talterio.jastine.TaxManager;
import ch.talterio.jastine.border.FormElement;
import ch.talterio.jfw.ui.EditorContainer;
import ch.talterio.jfw.ui.EditorWrapper;

import java.awt.Component;
import java.awt.Insets;

import javax.swing.border.Border;

/**
 * Datumsfeld.
 */

public class DateField extends EditorWrapper implements FormElement {

    public DateField()
    {
        super (TaxManager.getInstance().getTaxModelData().getFormat(2));
    }

    @Override
    public Object getItemValue() 
    {
        // Commits pending text first, so the returned date reflects what was typed.
        commitEdit();
        return getSelectedDate();
    }


    public boolean tryCommit() 
    {
        if (getParent() instanceof EditorContainer) 
        {
            boolean ok = ((EditorContainer)getParent()).tryCommit();
            if (!ok) 
            {
                return false;
            }
            
            // The dirty flag is cleared only when the container accepted the commit; a refused
            // commit leaves it set.
            setDirty(false);
        }
        return true;
    }

    
    public void onFocusGained() 
    {
        if (getParent() instanceof EditorContainer) 
        {
            ((EditorContainer)getParent()).onFocusGained();
        }
    }

    public void onFocusLost()
    {
        if (getParent() instanceof EditorContainer)
        {
            ((EditorContainer)getParent()).onFocusLost();
        }
    }


    @Override
    public void setFocusable(boolean value)
    {
        super.setFocusable (value);
        getTextField().setFocusable(value);
    }

    // FormElement
    
    @Override
    public Component getChild(int i) 
    {
        // Index 0 is the wrapper itself and 1 its text field; any other index gives null.
        return 0 == i ? this : 1 == i ? getTextField() : null;
    }
    
    @Override
    public boolean isTraversable() 
    {
        return true;
    }
    
    @Override
    public boolean isClickable() 
    {
        return true;
    }
    
    @Override
    public boolean containsPoint(int x, int y) 
    {
        // Points less than 5 pixels from the top or left edge count as outside.
        return x >= 5 && y >= 5 && x < getWidth() && y < getHeight();
    }
    
    @Override
    public void setBorder(Border border) 
    {
        // A null border is also removed from the inner text field; a non-null border is set on the
        // wrapper alone.
        if (null == border) getTextField().setBorder(null);
        super.setBorder(border);
    }
    
    @Override
    public Insets getItemInsets() 
    {
        return new Insets(0,1,0,1);
    }
}
