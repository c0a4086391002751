/*
 * Contract for windows whose zoom factor can be read and set by `ZoomCombo` and `ZoomDialog`. A
 * zoom of 0 is treated as fit-to-width.
 */
package ch.talterio.jastine.ui;

public interface ZoomHost {

  public void setZoomValue(double zoom);
  public double getZoom();
}
