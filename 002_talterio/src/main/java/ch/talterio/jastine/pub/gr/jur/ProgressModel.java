/*
 * Holds an integer progress value and a list of property-change listeners. Its own propertyChange
 * does nothing, so a subclass such as the one in FormularPrinter overrides it and forwards events
 * through getListeners.
 */
package ch.talterio.jastine.pub.gr.jur;

import ch.talterio.jfw.event.PropertyChangeListenerList;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

/**
 * Fortschritts-Modell mit Listener-Verwaltung.
 * 
 */
public class ProgressModel implements ProgressProvider,
    PropertyChangeListener{

  /* Members */
  private PropertyChangeListenerList listeners =
      new PropertyChangeListenerList();

  /**
   * Starts at 100 until setValue replaces it; FormularPrinter sets it to the total page count.
   */
  private int value =
      100;

  /**
   * Registriert einen Listener.
   * 
   * @param listener
   */
  @Override
  public void addListener(
      PropertyChangeListener listener) {
    this.listeners.add(listener);
  }
  
  /**
   * Entfernt einen Listener.
   * 
   * @param listener
   */
  @Override
  public void removeListener(
      PropertyChangeListener listener) {
    this.listeners.remove(listener);
  }

  @Override
  public int getValue() {
    return value;
  }

  @Override
  public void setValue(
      int value) {
    this.value =
        value;
  }

  /* Interfacemethoden */
  
  @Override
  public void propertyChange(
      PropertyChangeEvent evt) {
  }

  /**
   * @return listeners
   */
  protected PropertyChangeListenerList getListeners() {
    return listeners;
  }
}
