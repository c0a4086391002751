/*
 * Holds one integer value, 100 until set, and a ChangeSupport listener list that subclasses reach
 * through getChangeSupport; setValue only stores the number and notifies no listener.
 */
package ch.talterio.jastine.pub.gr.nat;

import ch.talterio.jfw.event.ChangeSupport;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

public class ObservableSettings implements CountModel, PropertyChangeListener
{
	/** Repräsentiert <code>VeränderungsSupport</code> */
	private ChangeSupport changeSupport = new ChangeSupport();

	/** Repräsentiert <code>Zoom</code> */
	private int zoom = 100;


	@Override
	public void addChangeListener(PropertyChangeListener listener)
	{
		changeSupport.addPropertyChangeListener(listener);
	}


	@Override
	public void removeChangeListener(PropertyChangeListener listener)
	{
		changeSupport.removePropertyChangeListener(listener);
	}


	@Override
	public int getValue()
	{
		return zoom;
	}


	@Override
	public void setValue(int value)
	{
		this.zoom = value;
	}


	/**
	 * Empty by default; a subclass overrides it to relay events it receives, for example through
	 * getChangeSupport.
	 */
	public void propertyChange(PropertyChangeEvent evt)
	{
	}


	protected ChangeSupport getChangeSupport()
	{
		return changeSupport;
	}
} // Schluss ObservableSettings
