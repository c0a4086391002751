/*
 * Numeric form cell whose digit count comes from the tax model. Like the other editors, it passes
 * commit and focus handling to an enclosing EditorContainer and is its own only child for
 * traversal. The sizeSetByUser flag keeps setFormatIndex from overwriting a digit count once
 * setDigits has run.
 */
package ch.talterio.jastine.form.item;

import ch.talterio.jastine.TaxManager;
import ch.talterio.jastine.border.FormElement;
import ch.talterio.jfw.ui.EditorContainer;
import ch.talterio.jfw.ui.NumberField;

import java.awt.Component;
import java.awt.Insets;

public class LevelCell extends NumberField implements FormElement {
    
    /**
     * Set by every setDigits call, including the constructor's. So once the model has supplied a
     * positive digit count, later format changes keep it.
     */
    boolean sizeSetByUser = false;
    
    public LevelCell() {

        // Stellen aus dem Steuermodell uebernehmen.
        int val = TaxManager.getInstance().getTaxModel().getDigits();
        // A digit count of zero or less leaves the NumberField defaults in place.
        if (val > 0) {
            setMinimumDigits(val-99);
            setDigits(val);
        }
    }
    

    @Override
    public Object getItemValue()
    {
        // Commits the typed text so getNumberValue sees the current input.
        commitValue();
        return getNumberValue();
    }
    
    // --------------------------------------------------------------------
    // 		open, close
    // --------------------------------------------------------------------
    
    public boolean tryCommit() 
    {
        if (getParent() instanceof EditorContainer) 
        {
          boolean ok = ((EditorContainer)getParent()).tryCommit();
          if (!ok) return false;
          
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
  
    
    // FormElement
    
    @Override
    public Component getChild(int i) {
      return 0 == i ? this : null;
    }
    
    @Override
    public boolean isTraversable() {
      return true;
    }
    
    @Override
    public boolean isClickable() {
      return true;
    }
    
    @Override
    public boolean containsPoint(int x, int y) {
      return x >= 5 && y >= 5 && x < getWidth() && y < getHeight();
    }
    
    @Override
    public Insets getItemInsets() {
      return new Insets(0,1,0,1);
    }
    

    @Override
    public void setDigits(int i)
    {
        super.setDigits(i);
        sizeSetByUser = true;
    }
    
    @Override
    public void setFormatIndex(int index)
    {
        super.setFormatIndex(index);

        // Stellen setzen, wenn sie nicht bereits selbst gesetzt wurden
        
        if (index == 0 && !sizeSetByUser) {
            int val = TaxManager.getInstance().getTaxModel().getDigits();
            if (val > 0) {
                setDigits(val);
            }
        }
    }

}
