/*
 * Contract for an integer value that can be read, set and observed through PropertyChangeListener
 * registration.
 */
package ch.talterio.jastine.pub.gr.nat;

import java.beans.PropertyChangeListener;

public interface CountModel {

	public void addChangeListener(PropertyChangeListener listener);
	
	public void removeChangeListener(PropertyChangeListener listener);

	public int getValue();
	
	public void setValue(int newValue);
	
}
