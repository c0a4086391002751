/*
 * Linux variant of the default properties: it keeps its own lazily created singleton apart from
 * the parent's, loads the JstPubDefaults.properties resource from its own package, and answers
 * PDF_VIEWER_CMD through the parent's getPdfViewerCmd so a per-period file can override the
 * bundled command.
 */
package ch.talterio.jastine.pub.defaults.linux;

import ch.talterio.jastine.pub.defaults.PubDefaultProperties;
import ch.talterio.jfw.properties.AbstractDefaultProperties;

import java.io.IOException;

import org.apache.log4j.Logger;

public class LinuxDefaultProperties extends PubDefaultProperties {

  static final Logger LOG = Logger.getLogger("jastine.pub.defaults.linux.JstPubLinuxDefaultProperties");

  /**
   * Hides the parent's INSTANCE; destruct here clears only this field.
   */
  private static LinuxDefaultProperties INSTANCE2 = null;

  public static synchronized AbstractDefaultProperties getInstance() {
    if (INSTANCE2 == null)  {
      INSTANCE2 = new LinuxDefaultProperties();
    }
    return INSTANCE2;
  }

  @Override
  public synchronized void destruct() {
    release();
    INSTANCE2 = null;
  }

  @Override
  public String getProperty(String key) {
    // Every other key, directory keys included, goes through the parent's special handling.
    if (PDF_VIEWER_CMD.equals(key))
      return getPdfViewerCmd();

    return super.getProperty(key);
  }

  @Override
  protected void loadDefaults() {
    try {
      load(LinuxDefaultProperties.class.getResourceAsStream("JstPubDefaults.properties"));
    }
    catch (IOException e) {
      LOG.error("Cannot initialize Jastine-Pub-Linux-Defaults.", e);
    }
  }
}
