/*
 * Holds an int value, starting at 100, behind the PrintJobMonitor interface; its value can be read
 * and set directly. Listeners are registered through a ChangeSupport that subclasses can reach
 * through getChangeSupport, and setValue stores the new value without notifying them.
 */
package ch.talterio.jastine.pub.startpanel;

import ch.talterio.jfw.beans.ChangeSupport;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

public class ObservableInt implements PrintJobMonitor,
PropertyChangeListener
{
	
	private ChangeSupport changeSupport = new ChangeSupport();
	
	private int value  = 100;
	
	public ObservableInt()
	{

	}
	
	@Override
	public void addPropertyChangeListener(PropertyChangeListener listener)
	{
		changeSupport.addPropertyChangeListener(listener);
	}
	@Override
	public void removePropertyChangeListener(PropertyChangeListener listener)
	{
		changeSupport.removePropertyChangeListener(listener);
	}

	@Override
	public int getValue() {
		return value;
	}

	@Override
	public void setValue(int value) 
	{
		this.value = value;
	}

	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		
	}
    protected ChangeSupport getChangeSupport() {
		return changeSupport;
	}
    

}
