package ch.talterio.jastine.pub;

import ch.talterio.jastine.form.BoundsFrame;
import ch.talterio.jastine.help.ViewerCommandDialog;
import ch.talterio.jfw.Environment;
import ch.talterio.jfw.Messages;
import ch.talterio.jfw.Options;
import ch.talterio.jfw.tools.SysUtil;

import java.io.File;

public class PdfViewerSetup {
  private static final String ADOBE_READER_PATH = "/Applications/Adobe Reader.app";
  private static final String PREVIEW_PATH = "/Applications/Preview.app";
  private static final String EMPTY_PATH = "";

  /**
   * Creates a new PdfViewerSetup object.
   */
  public PdfViewerSetup() {
    super();
  }

  /**
   * Makes sure that a viewer is defined.
   * If no viewer has been defined yet or it is not installed, it tries to determine an OS specific viewer
   * by searching standard installation paths
   */
  public void ensureViewer() {
    // A blank or missing option and a path that no longer exists both trigger detection, so a
    // viewer uninstalled since the last run is replaced.
    if (!SysUtil.isNotEmpty(Options.getInstance().getString("pdf.viewer.cmd")) || !isViewerInstalled()) {
      detectViewer();
    }

  }

  /**
   * Returns true if a viewer is defined and installed, otherwise lets the user choose one in a dialog.
   *
   * @return <code>false</code> if the dialog returned 2
   */
  public boolean confirmViewer(BoundsFrame frame) {
    // The dialog is shown only when the option is blank or, on Mac, names no existing path.
    if (SysUtil.isNotEmpty(Options.getInstance().getString("pdf.viewer.cmd")) && (!Environment.isMac() || isViewerInstalled())) {
      return true;
    }
    ViewerCommandDialog dlg = new ViewerCommandDialog(frame);
    // Any result other than 2 counts as confirmed, including results that do not change the
    // option.
    return dlg.showDialog() != 2;
  }

  /**
   * On Mac, sets Adobe Reader or Preview as viewer, whichever is installed first, or clears the viewer.
   */
  public void detectViewer() {
    // On other systems nothing changes, so an unusable option stays as it was.
    if (Environment.isMac()) {
      // Adobe Reader takes precedence over Preview when both exist; only when neither exists is
      // the option cleared.
      if (isAdobeReaderInstalled()) {
        setAdobeReader();
      } else {
        if (isPreviewInstalled()) {
          setPreview();
        } else {
          clearViewer();
        }
      }
    }

  }

  public boolean isAdobeReaderSet() {
    if (Options.getInstance().getString("pdf.viewer.cmd").equalsIgnoreCase(ADOBE_READER_PATH)) {
      return true;
    }

    return false;
  }

  public boolean isPreviewSet() {
    if (Options.getInstance().getString("pdf.viewer.cmd").equalsIgnoreCase(PREVIEW_PATH)) {
      return true;
    }

    return false;
  }

  public void setAdobeReader() {
    // This compares references, not contents, so an equal string from the options usually still
    // gets written again; the write is harmless because the value is the same.
    if (Options.getInstance().getString("pdf.viewer.cmd") != ADOBE_READER_PATH) {
      Options.getInstance().setString("pdf.viewer.cmd", ADOBE_READER_PATH);
    }
  }

  public void setPreview() {
    if (Options.getInstance().getString("pdf.viewer.cmd") != PREVIEW_PATH) {
      Options.getInstance().setString("pdf.viewer.cmd", PREVIEW_PATH);
    }
  }

  public void clearViewer() {
    // An empty option makes the "not empty" checks fail, so the next ensureViewer or confirmViewer
    // call detects again or asks the user.
    Options.getInstance().setString("pdf.viewer.cmd", EMPTY_PATH);
  }

  public boolean isAdobeReaderInstalled() {
    return new File(ADOBE_READER_PATH).exists();
  }

  public boolean isPreviewInstalled() {
    return new File(PREVIEW_PATH).exists();
  }

  public boolean isViewerInstalled() {
    String viewerPath = Options.getInstance().getString("pdf.viewer.cmd");

    // On a blank option this checks a File built from the empty string.
    return new File(viewerPath).exists();
  }

  public String getViewerCommand() {
    return Options.getInstance().getString("pdf.viewer.cmd");
  }

  /*
   * Check if the viewer command exists (only on Mac)
   */
  public static boolean validateViewerCommand(String cmd) {
    // Off Mac every command is accepted without checking, because it may be a command name rather
    // than a file path.
    if (Environment.isMac()) {
      File f = new File(cmd);
      if (!f.exists()) {
        Messages.showError(Environment.app.getMainWindow(), "jastine.pub.pdfviewer.wrongCommand");

        return false;
      }
    }

    return true;
  }
}
