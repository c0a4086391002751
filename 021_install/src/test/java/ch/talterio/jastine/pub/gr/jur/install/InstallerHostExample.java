/*
 * A manual runner with a main method, not a JUnit test: it builds a frame and installer proxies,
 * drives each custom-code piece in turn, prints the results to standard output and then exits. One
 * CustomCodePanelProxy feeds both panels. The HOST and PORT values it holds after the
 * server-address panel are copied into the InstallerProxy. That InstallerProxy is reused by the
 * encryption, licence, command and service actions, so a variable set for one action stays set for
 * the later ones. Each licence job sees the files and variables the earlier jobs left behind.
 */
package ch.talterio.jastine.pub.gr.jur.install;

import com.zerog.awt.ZGStandardDialog;
import com.zerog.ia.api.pub.CustomCodeAction;
import com.zerog.ia.api.pub.CustomCodePanelProxy;
import com.zerog.ia.api.pub.GUIAccess;
import com.zerog.ia.api.pub.InstallException;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.UninstallerProxy;

import java.awt.Font;
import java.awt.Frame;
import java.awt.Window;
import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.util.Arrays;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

/**
 * Does the installer host's part for the 021 custom code, and no more: sets the installer
 * variables the code reads, shows the panels, calls install/uninstall on the actions and prints
 * what they leave in the variables. Arguments: [host [port]] of a running data server
 * (default 127.0.0.1 11555). Message dialogs are confirmed after two seconds.
 */
public class InstallerHostExample {

    public static void main(String[] args) throws Exception {
        String host = args.length > 0 ? args[0] : "127.0.0.1";
        String port = args.length > 1 ? args[1] : "11555";
        // A fresh temporary folder holds every file of the run, so separate runs never share
        // state.
        File work = Files.createTempDirectory("installer").toFile();

        JFrame frame = new JFrame("Installer");
        frame.setFont(new Font("Dialog", Font.PLAIN, 12));
        CustomCodePanelProxy ccpp = new CustomCodePanelProxy();
        // Set in advance for the panel code that reads these variables.
        ccpp.setVariable("INSTALLER_UI", "SWING");
        ccpp.setVariable("CP_LOCALES_ENABLE", "false");
        ccpp.setVariable("HOST", host);
        ccpp.setVariable("PORT", port);
        // The panels reach the frame through this service. goNext only prints, so a panel asking
        // to advance moves nowhere.
        ccpp.putService(GUIAccess.class, new GUIAccess() {
            public Frame getFrame() {
                return frame;
            }

            public void goNext() {
                System.out.println("host: goNext");
            }
        });
        // A Swing Timer repeats every two seconds until exit. On each tick, on the event thread,
        // it prints and confirms every ZGStandardDialog that is showing.
        new Timer(2000, e -> {
            for (Window w : Window.getWindows()) {
                if (w instanceof ZGStandardDialog && w.isShowing()) {
                    System.out.println("dialog: " + ((ZGStandardDialog) w).getMessage());
                    ((ZGStandardDialog) w).pressDefaultButton();
                }
            }
        }).start();

        // Panel 1: server address with the connection test
        ServerAddressPanel panel = new ServerAddressPanel();
        // setupUI runs on the main thread. The frame is then filled and shown on the event thread,
        // and invokeAndWait waits until it is visible.
        panel.setupUI(ccpp);
        SwingUtilities.invokeAndWait(() -> {
            frame.setTitle(panel.getTitle());
            frame.setContentPane(panel);
            frame.pack();
            frame.setVisible(true);
        });
        panel.panelIsDisplayed();
        // A null event drives the panel's action, the connection test, the way a click would.
        panel.actionPerformed(null);
        // HOST and PORT are read back from the proxy, because the panel may have rewritten them.
        System.out.println("okToContinue=" + panel.okToContinue() + " HOST=" + ccpp.getValue("HOST") + " PORT=" + ccpp.getValue("PORT"));

        // Encrypted client properties file
        File props = new File(work, "client.properties");
        // The file gets one empty "user" entry for the encryption to keep.
        new FileWriter(props).append("user=\n").close();
        InstallerProxy ip = new InstallerProxy();
        ip.setVariable("FILE_TO_ENCRYPT", props.getPath());
        ip.setVariable("INSTALL_FOLDER_DATA", new File(work, "daten").getPath());
        ip.setVariable("HOST", ccpp.getValue("HOST"));
        ip.setVariable("PORT", ccpp.getValue("PORT"));
        ip.setVariable("INSTALLER_LOCALE", "de");
        // run catches InstallException, so a failing action is printed and the remaining steps
        // still run.
        run(new EncryptPropertyFile(), ip);
        byte[] bytes = Files.readAllBytes(props.toPath());
        // Reading a 7-byte header throws IndexOutOfBoundsException if the file is shorter than 7
        // bytes.
        System.out.println("EncryptPropertyFile: " + bytes.length + " bytes, header " + new String(bytes, 0, 7, "US-ASCII"));

        // Licence-file jobs (the .lic file is a placeholder; nothing accepts it as a licence)
        File start = new File(work, "start");
        File old = new File(work, "alt");
        File install = new File(work, "programm");
        // mkdirs creates both "start" and its "Lizenz" subfolder, which the .lic file written
        // below needs.
        new File(start, "Lizenz").mkdirs();
        old.mkdirs();
        install.mkdirs();
        new FileWriter(new File(start, "Lizenz/beispiel.lic")).append("Platzhalter").close();
        new FileWriter(new File(old, "alt.lic")).append("Platzhalter").close();
        ip.setVariable("STARTDIR", start.getPath());
        // A relative name, taken under STARTDIR.
        ip.setVariable("LICENSE_DIR", "Lizenz");
        ip.setVariable("OLD_PRODUCT_DIR", old.getPath());
        ip.setVariable("USER_INSTALL_DIR", install.getPath());
        // One License instance per job, run in this order with LICENSE_JOB_TO_DO switched each
        // time. The listings of "alt" and "programm" printed after each job show what it moved,
        // copied or deleted.
        for (String job : new String[] {"getLicenseName", "getLicenseNameOld", "saveOldLicenses",
                "getSavedLicenses", "deleteLicenses", "copyLicenseFolder"}) {
            ip.setVariable("LICENSE_JOB_TO_DO", job);
            run(new License(), ip);
            System.out.println("License " + job + ": LICENSE_FILE=" + ip.getValue("LICENSE_FILE")
                    + " LICENSE_FILE_OLD=" + ip.getValue("LICENSE_FILE_OLD") + " SAVED_LICENSES=" + ip.getValue("SAVED_LICENSES")
                    + " alt=" + Arrays.toString(old.list()) + " programm=" + Arrays.toString(install.list()));
        }

        // Command execution
        ip.setVariable("COMMAND_TO_EXECUTE", "echo Hallo");
        // CC_STD_OUT is trimmed before printing, which drops the line end of the echo output.
        run(new EnhancedExecuteCommand(), ip);
        System.out.println("EnhancedExecuteCommand: CC_STD_OUT=" + ip.getValue("CC_STD_OUT").trim()
                + " CC_EXIT_CODE=" + ip.getValue("CC_EXIT_CODE"));

        // Windows service (install/start) and context protection (uninstall)
        for (String job : new String[] {"install", "start"}) {
            // "install" runs before "start"; each job's SERVICE_ERR_MSG is printed.
            ip.setVariable("SERVICE_JOB_TO_DO", job);
            run(new Service(), ip);
            System.out.println("Service " + job + ": SERVICE_ERR_MSG=" + ip.getValue("SERVICE_ERR_MSG"));
        }
        // A separate UninstallerProxy gets only the two variables set here.
        UninstallerProxy up = new UninstallerProxy();
        up.setVariable("CP_LOCALES_ENABLE", "false");
        up.setVariable("USER_INSTALL_DIR", install.getPath());
        uninstall(new ContextProtection(), up);

        // Panel 2: minimizes the installer while an old server is uninstalled
        UninstallLastServerPanel last = new UninstallLastServerPanel();
        last.setupUI(ccpp);
        // The frame state is printed after setupUI and again after showFrame, so any iconifying
        // and restoring shows in the output.
        System.out.println("UninstallLastServerPanel: frame iconified=" + (frame.getState() == Frame.ICONIFIED));
        UninstallLastServerPanel.showFrame();
        System.out.println("UninstallLastServerPanel.showFrame: frame iconified=" + (frame.getState() == Frame.ICONIFIED));
        // Needed because the visible frame and the repeating Timer keep the event thread, and with
        // it the JVM, alive.
        System.exit(0);
    }

    /**
     * Prints the action's status message on success, or the exception's class and message.
     */
    private static void run(CustomCodeAction action, InstallerProxy ip) {
        try {
            action.install(ip);
            System.out.println(action.getClass().getSimpleName() + ".install: done (" + action.getInstallStatusMessage() + ")");
        } catch (InstallException e) {
            System.out.println(action.getClass().getSimpleName() + ".install: " + e.getClass().getSimpleName() + ": " + e.getMessage());
        }
    }

    /**
     * The uninstall counterpart of run, which prints the uninstall status message.
     */
    private static void uninstall(CustomCodeAction action, UninstallerProxy up) {
        try {
            action.uninstall(up);
            System.out.println(action.getClass().getSimpleName() + ".uninstall: done (" + action.getUninstallStatusMessage() + ")");
        } catch (InstallException e) {
            System.out.println(action.getClass().getSimpleName() + ".uninstall: " + e.getClass().getSimpleName() + ": " + e.getMessage());
        }
    }
}
