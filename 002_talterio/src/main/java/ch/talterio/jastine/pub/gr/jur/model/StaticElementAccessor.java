/*
 * Reads and writes fields by key in the "StaticElements" list of one container. Every accessor
 * goes through findElement, and a missing list or field gives 0, null or no write after a console
 * message.
 */
package ch.talterio.jastine.pub.gr.jur.model;

import ch.talterio.jastine.element.FieldElement;
import ch.talterio.jastine.element.ValueElement;
import ch.talterio.jastine.element.StaticElementList;
import ch.talterio.jastine.element.ElementContainer;
import ch.talterio.jfw.types.value.ValueObject;

public class StaticElementAccessor {

    ElementContainer root = null;
	
	public StaticElementAccessor(ElementContainer container) {
		super();
        this.root = container;
	}
	
    /**
     * A missing field returns 0, so callers cannot tell it apart from a stored zero.
     */
    public int getInt(String key) {
        FieldElement e = findElement(key);
        if(e != null) {
            return (int)e.getNumber();
        }
        return 0;
    }


    public void setValue(String key, Object value) {
    	FieldElement element = findElement(key);
        if (element != null) {
            // The false flag is passed straight to FieldElement.setValue; an unknown key makes the
            // whole call do nothing.
            element.setValue(value,false);
        }
    }

    public String getString(String key) {
    	FieldElement element = findElement(key);
    	String result=null;
    	if(element != null){
    		result = element.getText();
    	}
    	
        return result;
    }
    public ValueObject getValueObject(String key) {
        // The typed value of the field (a date field's date), null when empty.
        FieldElement valueElement = findElement(key);
        
        if(valueElement != null)
        	return valueElement.getValueObject();

        return null;
    }

    /**
     * Looks the list up afresh on every call, casting it to StaticElementList and each child to
     * FieldElement.
     */
    public FieldElement findElement(String key) {
    	
    	FieldElement result = null;
        StaticElementList statics = (StaticElementList)root.getElement("StaticElements");
        
        if(statics != null){
	        result = (FieldElement)statics.getChild(key);
	        if (result == null) {
	            System.out.println("Feld " + key + " nicht gefunden");
	        }
        }else{
        	System.out.println("Statische Element nicht gefunden");
        }
        return result;
    }

}
