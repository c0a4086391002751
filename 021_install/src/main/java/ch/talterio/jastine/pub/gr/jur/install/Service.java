/*
 * Performs Windows service tasks for the server as an installer custom action. On install, the
 * $SERVICE_JOB_TO_DO$ variable chooses between registering the service, starting it, or removing
 * an old server installation; on uninstall, the service is unregistered. Each task runs an
 * external program, drains its output on two StreamPumper threads, waits for it, and counts only
 * exit code 0 as success; any exception or a non-Windows system counts as failure. Failures are
 * stored in the $SERVICE_ERR_MSG$ variable and thrown as fatal or nonfatal install exceptions.
 * Status and failure texts live in static fields that localized properties may override at most
 * once per JVM.
 */
package ch.talterio.jastine.pub.gr.jur.install;

import com.zerog.ia.api.pub.CustomCodeAction;
import com.zerog.ia.api.pub.FatalInstallException;
import com.zerog.ia.api.pub.InstallException;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.NonfatalInstallException;
import com.zerog.ia.api.pub.UninstallerProxy;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.StringWriter;

public class Service extends CustomCodeAction {

  // Definition der Konstanten

  private static final String INSTALL_DIR = "$USER_INSTALL_DIR$" + "$/$";

  private static final String JOB_TO_DO = "$SERVICE_JOB_TO_DO$"; // install / start / removeOldJastineServer

  private static final String JASTINESERVER_INI_FILE = "$JASTINESERVER_INI_FILE$";
  private static final String DEBUGMODE = "$DEBUGMODE$";
  private static final String ERROR_MSG = "$SERVICE_ERR_MSG$";

  private static final String OLD_SERVER_UNINSTALL_PATH = "$OLD_SERVER_UNINSTALL_STRING$";

  private static final String SERVER_NAME = "SofTaxServer.exe";
  private static final String SERVICE_NAME = "SofTaxServer";

  private static final String TYPE_INSTALL = "install";
  private static final String TYPE_START = "start";
  private static final String TYPE_REMOVEOLDJASTINESERVER = "removeOldJastineServer";

  // Deklaration der Resource-Locales

  private String CP_Locales;

  /**
   * Static, so the localized property lookup is attempted at most once per JVM; it is set even
   * when localization is off.
   */
  private static boolean localizationDone = false;

  private static String installFailure;
  private static String startFailure;
  private static String removeFailure;
  private static String removeOldJastineServerFailure;
  private static String installStatus;
  private static String uninstallStatus;

  private boolean debugMode = false;

  // Konstruktor
  public Service() {
    installStatus = "Registering and starting server";
    uninstallStatus = "Stopping and removing server";
    removeFailure = "Removing service failed";
    installFailure = "Installing service failed";
    startFailure = "Starting service failed";
    removeOldJastineServerFailure = "Cannot remove old Jastine-Server";
  }

  public void install(InstallerProxy ip) throws InstallException {
    // Boolean parsing yields true only for the text true in any case; anything else, including an
    // unresolved variable, leaves debug output off.
    debugMode = new Boolean(ip.substitute(DEBUGMODE)).booleanValue();
    // Cleared first, so a message left from an earlier run does not survive a successful one.
    ip.setVariable(ERROR_MSG,"");
    CP_Locales = ip.substitute("$CP_LOCALES_ENABLE$");

    initLocalizedStrings(ip);

    String installDir = ip.substitute(INSTALL_DIR);
    String jobToDo = ip.substitute(JOB_TO_DO);
    System.out.println("JobToDo: " + jobToDo);

    // Job names are matched case-insensitively; a value that matches none of the three does
    // nothing and reports success.
    if (jobToDo.equalsIgnoreCase(TYPE_INSTALL) ) {
      String iniFile = ip.substitute(JASTINESERVER_INI_FILE);
      String serverJarName = ip.substitute("$SERVER_JAR_NAME$");
      if (!installJastineServerService(installDir, iniFile, serverJarName)) {
        ip.setVariable(ERROR_MSG, installFailure);
        // A failed registration aborts the installation, while failures to start the service or to
        // remove the old server below are nonfatal.
        throw new FatalInstallException(installFailure);
      }
    } else if (jobToDo.equalsIgnoreCase(TYPE_START) ) {
      if (!startJastineServerService()) {
        ip.setVariable(ERROR_MSG, startFailure);
        throw new NonfatalInstallException(startFailure);
      }
    } else if (jobToDo.equalsIgnoreCase(TYPE_REMOVEOLDJASTINESERVER) ) {
      String fileToUninstall = ip.substitute(OLD_SERVER_UNINSTALL_PATH);
      if (!removeOldJastineServerService(fileToUninstall)) {
        ip.setVariable(ERROR_MSG, removeOldJastineServerFailure);
        throw new NonfatalInstallException(removeOldJastineServerFailure);
      }
    }
  }

  public void uninstall(UninstallerProxy up) throws InstallException {
    debugMode = new Boolean(up.substitute(DEBUGMODE)).booleanValue();
    CP_Locales = up.substitute("$CP_LOCALES_ENABLE$");

    initLocalizedStrings(up);
    String installDir = up.substitute(INSTALL_DIR);
    // A failure to unregister aborts the uninstall; the error variable is not set on this path.
    if (!removeJastineServerService(installDir)) {
      throw new FatalInstallException(removeFailure);
    }
  }

  public String getUninstallStatusMessage() {
    return uninstallStatus;
  }

  public String getInstallStatusMessage() {
    return installStatus;
  }

  /**
   * Loads only the texts the uninstaller shows; the install overload loads removeFailure as well,
   * because both paths use it.
   */
  private void initLocalizedStrings(UninstallerProxy up) {
    if (    !localizationDone
        && CP_Locales.equalsIgnoreCase("true")
    ) {
      removeFailure = up.getValue("SERVICE.REMOVE_FAILURE");
      uninstallStatus = up.getValue("SERVICE.UNINSTALL_STATUS");
    }

    localizationDone = true;
  }

  private void initLocalizedStrings(InstallerProxy ip) {
    if (    !localizationDone
        && CP_Locales.equalsIgnoreCase("true")
    ) {
      // Load files that contain strings in locale representation
      installFailure = ip.getValue("SERVICE.INSTALL_FAILURE");
      startFailure = ip.getValue("SERVICE.START_FAILURE");
      installStatus = ip.getValue("SERVICE.INSTALL_STATUS");

      // Einige Strings sind für sowohl uninstall wie auch für install
      // notwendig, weshalb diese auch hier gesetzt werden müssen
      removeFailure = ip.getValue("SERVICE.REMOVE_FAILURE");
      removeOldJastineServerFailure= ip.getValue("SERVICE.REMOVE_OLDJASTINESERVER_FAILURE");
    }

    localizationDone = true;

  }

  /**
   * @param installDir: Installationsverzeichnis
   * @param iniFile: Pfad zum Ini-File. Dieser Pfad kann ausgehend vom String
   * installDir ermittelt werden.
   * @param serverJarName: Erforderlich für den Zugriff auf das SERVER.jar
   *
   * @return true wenn die Installation erfolgreich war
   *
   */
  private boolean installJastineServerService(String installDir, String iniFile, String serverJarName) {

    boolean ok = false;

    // Every task is limited to Windows; elsewhere ok stays false, so an install job on another
    // system ends in a fatal exception.
    if (    System.getProperty("os.name").startsWith("Windows")) {
      try {

        if (debugMode) System.out.println("installJastineServerService: installDir = " + installDir + ", iniFile = " + iniFile + ", serverJarName = " + serverJarName);


        if (debugMode) System.out.println("installJastineServerService: vor Erstellung ServerConfig-File");
        // Erstellen des ServerConfig-File

        File inputFile = new File(installDir+"/"+iniFile);
                BufferedReader br = new BufferedReader(new FileReader(inputFile));
                File outputFile = new File(installDir+"/"+iniFile+"new");
                BufferedWriter bw = new BufferedWriter(new FileWriter(outputFile));
        String line = "";

        while  (  (line = br.readLine())!= null) {
           // Keys are matched case-insensitively at the start of each line: a line JavaHome=old
           // becomes javahome= followed by the install directory, a separator and jre, and a
           // classpath line points at the server jar in the install directory; all other lines are
           // copied unchanged.
           if  (   line.toLowerCase().startsWith("javahome=")) {
                      bw.write("javahome="+installDir+File.separator+"jre");
           } else if   (   line.toLowerCase().startsWith("classpath=")) {
                      bw.write("classPath="+installDir+File.separator+serverJarName);
           } else {
            bw.write(line);
           }
           bw.newLine();
                }
                br.close();
                bw.close();
                // If deleting the original or renaming the new file fails, the exception lands in
                // the catch below, and registration is reported as failed without running the
                // executable.
                if  (   !inputFile.delete() || !outputFile.renameTo(inputFile)) {
                  throw new Exception("Could not prepare Jastine-Server Ini-File.");
                }


        if (debugMode) System.out.println("installJastineServerService: nach Erstellung ServerConfig-File");

        // Built only for the debug output; the process is started from the argument array below,
        // which keeps paths containing spaces as single arguments.
        String command = installDir + SERVER_NAME + " -i \"" + installDir+File.separator+iniFile + "\"";

        if (debugMode) System.out.println("installJastineServerService: command = " + command);

        Process process = Runtime.getRuntime().exec(new String[] {
            installDir + SERVER_NAME, "-i", installDir+File.separator+iniFile });

        // create pumpers to do the ugly I/O flushing
        StreamPumper consolePumper =
            new StreamPumper(process.getInputStream());
        StreamPumper errorPumper =
            new StreamPumper(process.getErrorStream());
        consolePumper.start();
        errorPumper.start();

        // wait for the process to end
        process.waitFor();
        // Joining after waitFor ensures the pumpers have read everything to end of stream before
        // the exit code is checked.
        errorPumper.join();
        consolePumper.join();

        int exitCode = process.exitValue();

        if (exitCode == 0) ok = true;

      } catch (Exception e) {
      }
    }
    return ok;
  }


  private boolean removeJastineServerService(String dir) {
    boolean ok = false;
    if (    System.getProperty("os.name").startsWith("Windows")) {
      try {

        if (debugMode) System.out.println("removeJastineServerService: dir = " + dir);

        String command = dir+SERVER_NAME+" -r" ;

        if (debugMode) System.out.println("removeJastineServerService: command = " + command);


        // Runs the server executable with -r to unregister the service, following the same pump,
        // wait and exit-code pattern as registration.
        Process process = Runtime.getRuntime().exec(new String[] { dir+SERVER_NAME, "-r" });

        // create pumpers to do the ugly I/O flushing
        StreamPumper consolePumper =
            new StreamPumper(process.getInputStream());
        StreamPumper errorPumper =
            new StreamPumper(process.getErrorStream());
        consolePumper.start();
        errorPumper.start();

        // wait for the process to end
        process.waitFor();
        errorPumper.join();
        consolePumper.join();

        int exitCode = process.exitValue();

        if (exitCode == 0) ok = true;

      } catch (Exception e) {
      }
    }
        return ok;
  }


  private boolean removeOldJastineServerService(String uninstallFile) {

           if (debugMode) System.out.println("uninstallPath: " + uninstallFile);
    boolean ok = false;

    if (    System.getProperty("os.name").startsWith("Windows")) {
      try {

        if (debugMode) System.out.println("removeOldJastineServerService: vor 'uninstallt'-Aufruf");

        String command = uninstallFile;

        if (debugMode) System.out.println("removeOldJastineServerService: command = " + command);

        // The single-string form of exec splits the command at whitespace, so the stored uninstall
        // path is taken as a program followed by its arguments.
        Process process = Runtime.getRuntime().exec(command);

        if (debugMode) System.out.println("removeOldJastineServerService: nach 'uninstallt'-Aufruf");

        // create pumpers to do the ugly I/O flushing
        StreamPumper consolePumper =
            new StreamPumper(process.getInputStream());
        StreamPumper errorPumper =
            new StreamPumper(process.getErrorStream());
        consolePumper.start();
        errorPumper.start();

        // wait for the process to end
        process.waitFor();
        errorPumper.join();
        consolePumper.join();

        int exitCode = process.exitValue();

        // Restores the installer window that UninstallLastServerPanel minimized, once the old
        // uninstaller has exited, whatever its exit code; this step is skipped if an exception
        // occurred earlier.
        UninstallLastServerPanel.showFrame();

        if (exitCode == 0) ok = true;

      } catch (Exception e) {
      }
    }
        return ok;
  }


  private boolean startJastineServerService() {
    boolean ok = false;
    if (    System.getProperty("os.name").startsWith("Windows")) {
      try {

        if (debugMode) System.out.println("startJastineServerService: vor 'net start'-Aufruf");

        // Starts the service by name through the system net command; any nonzero exit code counts
        // as failure.
        String command = "net start "+SERVICE_NAME;

        if (debugMode) System.out.println("startJastineServerService: command = " + command);

        Process process = Runtime.getRuntime().exec(command);

        if (debugMode) System.out.println("startJastineServerService: nach 'net start'-Aufruf");

        // create pumpers to do the ugly I/O flushing
        StreamPumper consolePumper =
            new StreamPumper(process.getInputStream());
        StreamPumper errorPumper =
            new StreamPumper(process.getErrorStream());
        consolePumper.start();
        errorPumper.start();

        // wait for the process to end
        process.waitFor();
        errorPumper.join();
        consolePumper.join();

        int exitCode = process.exitValue();

        if (exitCode == 0) ok = true;

      } catch (Exception e) {
      }
    }
        return ok;
  }


  /**
   * Drains an InputStream or Reader into a buffer, so that the
   * child process does not block on a full output pipe.
   */

  private static class StreamPumper
    extends Thread {

    /**
     * Exactly one of is and rdr is set, depending on the constructor; run reads from the stream
     * when it is present and otherwise from the reader.
     */
    private InputStream is = null;
    private Reader rdr = null;
    private StringWriter sw;

    StreamPumper(InputStream is) {
      this.is = is;
      sw = new StringWriter();
    }

    StreamPumper(Reader rdr) {
      this.rdr = rdr;
      sw = new StringWriter();
    }

    public void run() {
      // Reads until end of stream, which arrives when the child closes that pipe; an I/O error
      // just ends the thread, and whatever was read so far stays in the buffer.
      try {
        if (is != null) {
          int c;
          // Each byte read is stored as one character with that code, so a byte above 127 does not
          // pass through any charset decoding.
          while ((c = is.read()) != -1) {
            sw.write(c);
          }
        } else {
          int c;
          while ((c = rdr.read()) != -1) {
            sw.write(c);
          }
        }
      } catch (IOException e) {
      }
    }

    /**
     * Returns the collected text, which is complete only after the thread has finished.
     */
    String getResult() {
      return sw.toString();
    }
  }
}
