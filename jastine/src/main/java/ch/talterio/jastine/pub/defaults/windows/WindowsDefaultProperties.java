/*
 * Windows variant of the default properties: a separate lazily created singleton that loads
 * JstPubDefaults.properties from its own package. It does not override getProperty, so
 * PDF_VIEWER_CMD comes from the loaded store without consulting the per-period file.
 */
package ch.talterio.jastine.pub.defaults.windows;

import ch.talterio.jastine.pub.defaults.PubDefaultProperties;
import ch.talterio.jfw.properties.AbstractDefaultProperties;

import java.io.IOException;

import org.apache.log4j.Logger;

public class WindowsDefaultProperties extends PubDefaultProperties{

  static final Logger LOG = Logger.getLogger("jastine.pub.defaults.windows.JstPubWindowsDefaultProperties");

  /**
   * Independent of the parent's INSTANCE; destruct resets only this field.
   */
  private static WindowsDefaultProperties INSTANCE3 = null;

  public static synchronized AbstractDefaultProperties getInstance() {
    if (INSTANCE3 == null) {
      INSTANCE3 = new WindowsDefaultProperties();
    }
    return INSTANCE3;
  }

  @Override
  public synchronized void destruct() {
    release();
    INSTANCE3 = null;
  }

  @Override
  protected void loadDefaults() {
    try {
      load(WindowsDefaultProperties.class.getResourceAsStream("JstPubDefaults.properties"));
    }
    catch (IOException e) {
      LOG.error("Cannot initialize Jastine-Pub-Windows-Defaults.", e);
    }
  }

}
