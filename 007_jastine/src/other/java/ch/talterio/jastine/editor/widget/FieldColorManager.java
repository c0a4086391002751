/*
 * Keeps a set of Swing components colored to match the edit state of a bound field value. Colors
 * are recomputed by updateColors whenever a component is added, the Binding is replaced or
 * notifies its observers, or the attached FieldState gains or loses a state. The chosen theme
 * colors are stored in two fields for the getters. Before recoloring each component, a vetoable
 * "Color" event goes to the application context, and a veto switches that component to a plain
 * fallback look unless it is a label.
 */
package ch.talterio.jastine.editor.widget;

import ch.talterio.jastine.AppContext;
import ch.talterio.jastine.EditorRegistry;
import ch.talterio.jastine.editor.field.FieldEditor;
import ch.talterio.jastine.gui.form.component.LabelComponent;
import ch.talterio.jastine.gui.form.component.LabelField;
import ch.talterio.jastine.gui.form.component.ShapeField;
import ch.talterio.jastine.model.Binding;
import ch.talterio.jfw.ColorTheme;
import ch.talterio.jfw.widget.ScrolledField;

import java.awt.Color;
import java.awt.Component;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyVetoException;
import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import javax.swing.JComponent;

import org.apache.log4j.Logger;

public class FieldColorManager implements Observer{
	
    private static final Logger log = Logger.getLogger("jastine.gui.formcomponent.base.JstFieldColorManager");

	/**
	 * Raw list of registered components; updateColors casts each entry to JComponent, so only
	 * JComponents may be added. Duplicates are kept and recolored twice.
	 */
	private final List components = new ArrayList();
	private Color foregroundColor = Color.BLACK;
	private Color backgroundColor = Color.WHITE;
	
	/**
	 * A single shared listener instance lets setColorSource detach exactly the object it attached
	 * earlier; any state added to or removed from the source recolors all components.
	 */
	private final FieldState.FieldStateListener listener = new FieldState.FieldStateListener()
	{
            public void onStateAdded(final FieldState state)
            {
                updateColors();
            }

            public void onStateRemoved(final FieldState state)
            {
                updateColors();
            }
	};

	private FieldState colorSource = null;
	private Binding fieldValue = null;
	
	
	/**
	 * Fügt eine Komponente hinzu und aktualisiert die Farben.
	 *
	 */
	public void addComponent(Component comp) {
		// Null is ignored; the new component is colored right away, along with every component
		// already registered.
		if (null != comp) {
			components.add(comp);
			updateColors();
		}
	}
	/**
	 * Removes only the first occurrence when a component was added more than once, and leaves its
	 * current colors unchanged.
	 */
	public void removeComponent(Component comp) {
		if (null != comp) {
			components.remove(comp);
		}
	}

	/**
	 * Setzt eine ColorSource. Zustandsänderungen der ColorSource aktualisieren die Farben der Komponenten.
	 */
	public void setColorSource(final FieldState colorSource){
		// Detaching from the previous source first stops it from still driving this manager's
		// colors after the switch; passing null only detaches, and colors are not refreshed here.
		if (null != this.colorSource){
			this.colorSource.removeListener(listener);
		}
		
		this.colorSource = colorSource;
		
		if (null != this.colorSource){
			this.colorSource.addListener(listener);
		}
	}
	
	public FieldState getColorSource(){
		return this.colorSource;
	}

	/**
	 * Setzt das EditModel des Feldes und beobachtet es, um die Farben an den
	 * Komponenten anpassen zu können.
	 */
	public void setFieldValue(Binding fieldValue)
	{
		// Moves the observer registration from the old Binding to the new one, then recolors at
		// once so the components match the new value without waiting for a notification.
		if(null!=this.fieldValue)this.fieldValue.deleteObserver(this);
		this.fieldValue = fieldValue;
		if(null!=this.fieldValue)this.fieldValue.addObserver(this);
		updateColors();
	}
	
	public Binding getFieldValue()
	{
		return fieldValue;
	}

	/**
	 * Zeichnet sich neu mit den Farben des FieldManagers.
	 *  
	 */
	private void updateColors()
	{
	    // With no Binding, automan is false and readDoc true, so components get
	    // "color.bg.field.auto" as background and "color.fg.field.man" as foreground. Background
	    // depends only on isManual, foreground only on isAutoManual.
	    boolean automan =  null == fieldValue ? false : fieldValue.isAutoManual();
        boolean readDoc = !(null == fieldValue ? true : fieldValue.isManual());

        String backgroundColorCode = null;
        String foregroundColorCode = null;

        if(readDoc)
        {
            backgroundColorCode = "color.bg.field.auto";
        }
        else
        {
            backgroundColorCode = "color.bg.field.man";
        }

        if(automan)
        {
                foregroundColorCode = "color.fg.field.automan";
        }
        else
        {
            foregroundColorCode = "color.fg.field.man";
        }

        // The resolved colors are stored before the loop, so the getters report them even when
        // every component vetoes.
        backgroundColor = ColorTheme.getInstance().getColor(
            backgroundColorCode);

        foregroundColor = ColorTheme.getInstance().getColor(
            foregroundColorCode);

        int size = components.size();
        JComponent tmpComp;
        FieldEditor tmpFieldEditor;
        for(int i = size-1; i>=0; --i)
        {

        	tmpComp = (JComponent) components.get(i);
        	tmpFieldEditor = EditorRegistry.findEditor(tmpComp);

        	try{
            	// A veto from any listener jumps to the catch block and skips both setters below
            	// for this component only; the loop then continues with the next one.
            	final PropertyChangeEvent evt = new PropertyChangeEvent(tmpFieldEditor, "Color", null, null);
            	// Ein Veto verhindert das Setzen der Feldfarben
            	AppContext.getInstance().fireVetoableChange(evt);
            	log.trace("Normale Farbe: " + (tmpFieldEditor.getValueModel() != null ? ("" +  tmpFieldEditor.hashCode() + " " +tmpFieldEditor.getValueModel().getName()): ("" + tmpFieldEditor.hashCode())));
        		tmpComp.setForeground(foregroundColor);
                tmpComp.setBackground(backgroundColor);
        	}catch(PropertyVetoException e){
        		if (tmpComp instanceof  ShapeField) {
        			log.trace("Shape");
        		}
        		// Label components receive the theme colors even when vetoed, so a veto changes
        		// the look of other components only.
        		if (tmpComp instanceof LabelComponent || tmpComp instanceof LabelField) {
        			log.trace("Veto (LabelField): " + (tmpFieldEditor.getValueModel() != null ? ("" +  tmpFieldEditor.hashCode() + " " +tmpFieldEditor.getValueModel().getName()): ("" + tmpFieldEditor.hashCode())));
        			tmpComp.setForeground(foregroundColor);
                    tmpComp.setBackground(backgroundColor);
        		} else {
                	log.trace("Veto: "  + (tmpFieldEditor.getValueModel() != null ? ("" +  tmpFieldEditor.hashCode() + " " +tmpFieldEditor.getValueModel().getName()): ("" + tmpFieldEditor.hashCode())));
                	// For a ScrolledField the fallback look goes on its view component rather than
                	// on the wrapper: black on white, non-opaque and without a border.
                	if(tmpComp instanceof ScrolledField){
                	    ((ScrolledField)tmpComp).getViewComponent().setForeground(Color.BLACK);
                		((ScrolledField)tmpComp).getViewComponent().setBackground(Color.WHITE);
        				((ScrolledField)tmpComp).getViewComponent().setOpaque(false);
        				((ScrolledField)tmpComp).getViewComponent().setBorder(null);
                	}else{
        				tmpComp.setForeground(Color.BLACK);
                		tmpComp.setBackground(Color.WHITE);
                		tmpComp.setOpaque(false);
                		tmpComp.setBorder(null);
                	}
        		}
        	}

        }
    }

	public Color getForegroundColor()
	{
		return this.foregroundColor;
	}
	public Color getBackgroundColor()
	{
		return this.backgroundColor;
	}

	/**
	 * Aktualisiert die Farben der Komponenten, wenn sich der Zustand des Feldes ändert.
	 * @see java.util.Observer#update(java.util.Observable, java.lang.Object)
	 */
	public void update(Observable arg0, Object arg1)
	{
		updateColors();
	}
}
