package ch.talterio.jastine.pub;

import ch.talterio.jastine.AppContext;
import ch.talterio.jastine.pub.module.PubModule;
import ch.talterio.jfw.Environment;
import ch.talterio.jfw.ModuleRegistry;

/**
 * Bootstraps the Jastine pub package.
 */
public class PubLifecycle {
  /**
   * Initialisiert alle Module des pub package. Dadurch wird das Modul in den initialisierten Zustand versetzt.
   */
  public static synchronized void init() {
    // Order matters: the context and module registration come before the core extension, and the
    // core extension is built before the variant extension.
    AppContext.initialize();
    ModuleRegistry.getInstance()
       .register(PubModule.class);
    ch.talterio.jastine.pub.ext.CoreExtension.getInstance()
              .construct();

    // At most one variant extension is built; any extension type other than 1 to 3 gets only the
    // core extension.
    switch (Environment.getExtensionType()) {
    case 1:
      ch.talterio.jastine.pub.ext.zip.ZipExtension.getInstance()
                 .construct();

      break;

    case 2:
      ch.talterio.jastine.pub.ext.jarjar.JarJarExtension.getInstance()
                 .construct();

      break;

    case 3:
      ch.talterio.jastine.pub.ext.jar.JarExtension.getInstance()
                 .construct();

      break;
    }
  }

  /**
   * Initialises the pub package and registers the given class as dependant.
   */
  public static synchronized void initAndRegister(Class dependantClass) {
    // init is run again on every call; this method does not guard against repeated initialisation.
    init();

    AppContext.getInstance()
              .addDependant(dependantClass);
  }

  /**
   * Destructs the modules of the pub package in reverse order.
   */
  public static synchronized void shutdown() {
    // The variant extension is torn down before the core extension, the reverse of init, and it
    // must use the same extension-type mapping.
    switch (Environment.getExtensionType()) {
    case 1:
      ch.talterio.jastine.pub.ext.zip.ZipExtension.getInstance()
                 .destruct();

      break;

    case 2:
      ch.talterio.jastine.pub.ext.jarjar.JarJarExtension.getInstance()
                 .destruct();

      break;

    case 3:
      ch.talterio.jastine.pub.ext.jar.JarExtension.getInstance()
                 .destruct();

      break;
    }

    ch.talterio.jastine.pub.ext.CoreExtension.getInstance()
              .destruct();
  }
}
