/*
 * Mac variant of the default properties, with its own lazily created singleton separate from the
 * parent's and a JstPubDefaults.properties resource resolved against its own package.
 * PDF_VIEWER_CMD is routed to getPdfViewerCmd, so a per-period file entry wins over the bundled
 * value.
 */
package ch.talterio.jastine.pub.defaults.mac;

import ch.talterio.jastine.pub.defaults.PubDefaultProperties;
import ch.talterio.jfw.properties.AbstractDefaultProperties;

import java.io.IOException;

import org.apache.log4j.Logger;

public class MacDefaultProperties extends PubDefaultProperties {

  static final Logger LOG = Logger.getLogger("jastine.pub.defaults.mac.JstPubMacDefaultProperties");

  /**
   * Separate from the parent's INSTANCE; destruct here resets only this one.
   */
  private static MacDefaultProperties INSTANCE4 = null;

  public static synchronized AbstractDefaultProperties getInstance() {
    if (INSTANCE4 == null)  {
      INSTANCE4 = new MacDefaultProperties();
    }
    return INSTANCE4;
  }

  @Override
  public synchronized void destruct() {
    release();
    INSTANCE4 = null;
  }

  @Override
  public String getProperty(String key) {
    if (PDF_VIEWER_CMD.equals(key))
        return getPdfViewerCmd();
    else
        return super.getProperty(key);
  }

  @Override
  protected void loadDefaults() {
    try {
      load(MacDefaultProperties.class.getResourceAsStream("JstPubDefaults.properties"));
    }
    catch (IOException e) {
      LOG.error("Cannot initialize Jastine-Pub-Mac-Defaults.", e);
    }
  }

}
