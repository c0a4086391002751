package ch.talterio.jastine.pub;

import ch.talterio.jfw.Messages;
import ch.talterio.jfw.Options;
import ch.talterio.jfw.io.ResourceFile;
import ch.talterio.jfw.tools.SysUtil;

import java.io.File;
import java.io.IOException;
import java.net.URL;

import org.apache.log4j.Logger;

public class PdfReader {
  /** Logger */
  static final Logger LOG = Logger.getLogger("jastine.pub.JstPubPdfReader");
  /**
   * The option is read once, when the reader is built, so later changes to "pdf.viewer.cmd" reach
   * only readers created afterwards.
   */
  private String viewerCommand = null;

  /**
   * Creates a new PdfReader object. The viewer command is read from the option "pdf.viewer.cmd".
   */
  public PdfReader() {
    viewerCommand = Options.getInstance().getString("pdf.viewer.cmd");
  }

  /**
   * Öffnet die URL (sollte ein Pfad zu einer Pdf Datei sein).
   * Die URL wird in eine temporäre Datei kopiert und diese geöffnet.
   *
   * @param url A URL pointing to a PDF Document
   *
   * @return true, wenn die URL erfolgreich geöffnet werden konnte.
   */
  public boolean openUrl(URL url) {
    return openUrlChecked(url, false);
  }

  /**
   * uses the configured pdf viewer to open the file specified.
   *
   * @param file the file to be opened
   *
   * @return <code>true</code> if the method succeeds
   */
  public boolean openFile(File file) {
    return openFileChecked(file, false);
  }

  /**
   * Öffnet die URL (sollte ein Pfad zu einer Pdf Datei sein). Die URL wird in eine temporäre Datei kopiert und diese geöffnet.
   *
   * @param url A URL pointing to a PDF Document
   * @param report wenn true, wird bei einem Fehler eine Meldung angezeigt.
   *
   * @return true, wenn die URL erfolgreich geöffnet werden konnte.
   */
  public boolean openUrlChecked(URL url, boolean report) {
    boolean copyOk = true;

    ResourceFile resourceFile = null;

    try {
      // The temporary file is removed only when the JVM exits, because the external viewer may
      // still be reading it after this method returns.
      resourceFile = new ResourceFile(ResourceFile.createTempFile("tmp", ".pdf"));
      resourceFile.deleteOnExit();
    } catch (IOException e) {
      LOG.error("Could not create Tempfile.", e);
      copyOk = false;
    }

    ResourceFile urlFile = new ResourceFile(url);
    // This overwrites the failure flag set above, so a temp-file failure counts only through what
    // copy returns for a null target.
    copyOk = ResourceFile.copy(urlFile, resourceFile) == 0;

    // A failed copy stops here, with a message when report is set.
    if (!copyOk) {
      if (report) {
        // resourceFile is null here if temp-file creation failed, so getPath would throw.
        Messages.showMessage("_ProgramName", "pdf.urlExtractError", new String[] { url.toExternalForm(), resourceFile.getPath() });
      }

      return false;
    }

    return openFileChecked(resourceFile, report);
  }

  /**
   * uses the configured pdf viewer to open the file specified.
   *
   * @param file the file to be opened
   * @param report wenn true, wird bei einem Fehler eine Meldung angezeigt.
   *
   * @return <code>true</code> if the method succeeds
   */
  public boolean openFileChecked(File file, boolean report) {
    boolean success = false;

    if (file != null) {
      String pdfFile = file.getPath();
      // Success reflects only whether SysUtil.execute reports a successful start; a null file
      // returns false without showing any message.
      success = SysUtil.execute(viewerCommand, pdfFile);

      if (!success && report) {
        Messages.showMessage("_ProgramName", "pdf.viewerStartError", new String[] { viewerCommand });
      }
    }

    return success;
  }
}
