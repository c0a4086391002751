package ch.talterio.jastine.pub.color;

import ch.talterio.jfw.gui.Plattenboden;

/**
 * Base for colour settings pages, so callers can refresh any of them after the settings change.
 */
public abstract class ColorSettingsBase extends Plattenboden
{
  /**
   * Refreshes the colors according to the user settings.
   */
  public abstract void updateColors();
}
