/*
 * Shows a PDF preview of an image and lets the user rotate it or switch between portrait and
 * landscape pages. On construction the image is read, corrected for its orientation metadata, and
 * the already existing PDF in sourceFile is shown in a PdfPagePanel. Each rotation or orientation
 * change turns the current image, writes it to a temporary image file, converts that file back
 * into sourceFile, and then reloads the panel from sourceFile. The field image always holds the
 * last successfully converted image, so rotations accumulate. The toolbar actions reach the dialog
 * only through the Rotatable interface.
 */
package ch.talterio.jastine.pdf;

import ch.talterio.jfw.JfwApplication;
import ch.talterio.jfw.Localization;
import ch.talterio.jfw.ResourceLoader;
import ch.talterio.jfw.error.JfwException;
import ch.talterio.jfw.gui.ContainerPanel;
import ch.talterio.jfw.gui.JfwButton;
import ch.talterio.jfw.ui.JfwDialog;
import ch.talterio.jfw.ui.JfwToggleButton;
import ch.talterio.jfw.ui.JfwToolBar;
import ch.talterio.jfw.util.StringUtils;

import com.drew.imaging.ImageProcessingException;
import com.drew.metadata.MetadataException;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.KeyStroke;

import org.apache.log4j.Logger;

/**
 * View PDF-Dokument.
 */
public class ImageToPdfDialog extends JfwDialog implements Rotatable {

  static final Logger LOG = Logger.getLogger("jastine.pdf.JstImage2PdfConverterViewer");

  private PdfPagePanel pagePanel;
  private File sourceFile;
  /**
   * Image that the next rotation starts from; it stays null when loading fails, which turns every
   * rotation into a no-op.
   */
  private BufferedImage image;
  private String fileExtension;

  private ImageConverter.Orientation orientation = ImageConverter.Orientation.PORTRAIT;


  public ImageToPdfDialog(JfwDialog owner, String title, File sourceFile, File imageFile) {
    super(owner, true);
    this.setTitle(title);
    this.setIconImage(JfwApplication.thisApp.getMainFrame().getIconImage());
    this.sourceFile = sourceFile;
    String tmpName = imageFile.getName();
    // Takes everything after the first dot, so "scan.page.jpg" gives "page.jpg"; a name without a
    // dot gives indexOf -1, so the whole name is kept.
    fileExtension = tmpName.substring(tmpName.indexOf(".") + 1, tmpName.length());
    // If any step here throws, image is reset to null, so a non-null image also means pagePanel
    // was created.
    try {
      image = ImageIO.read(imageFile);
      image = new ImageConverter().correctOrientation(image, imageFile);
      pagePanel = new PdfPagePanel(sourceFile, 0);
    } catch (IOException | MetadataException | ImageProcessingException e) {
      LOG.error("Could not initialize properly. Fallback without preview.", e);
      image = null;
    }

    ContainerPanel buttonPanel = new ContainerPanel();
    buttonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));

    JfwToolBar buttonToolbar = new JfwToolBar();
    buttonToolbar.setOrientation(JfwToolBar.HORIZONTAL);
    buttonToolbar.setFloatable(false);
    // The toggle state picks the page orientation; the PDF is then rebuilt from the current image
    // without turning it further.
    JfwToggleButton landscapeButton = new JfwToggleButton(new AbstractAction() {
      {
        putValue(Action.NAME, Localization.getInstance().getText("_Querformat"));
      }

      @Override
      public void actionPerformed(ActionEvent e) {
        if (((JfwToggleButton) e.getSource()).isSelected()) {
          orientation = ImageConverter.Orientation.LANDSCAPE;
        } else {
          orientation = ImageConverter.Orientation.PORTRAIT;
        }
        rotate(ImageConverter.RotationAngle.UNROTATED);
      }
    });
    buttonToolbar.add(landscapeButton);
    buttonToolbar.add(new RotateLeftAction(this));
    buttonToolbar.add(new RotateRightAction(this));

    // Accepting only closes the dialog, because every rotation has already written its result into
    // sourceFile.
    JfwButton okButton = new JfwButton("_buttonUebernehmen");
    okButton.addActionListener(new AbstractAction() {
      @Override
      public void actionPerformed(ActionEvent e) {
        close();
      }
    });

    buttonPanel.add(buttonToolbar);
    buttonPanel.add(okButton);

    this.getContentPane().add(buttonPanel, BorderLayout.SOUTH);
    // Without a preview panel the dialog shows only the buttons.
    if (pagePanel != null) {
      this.getContentPane().add(pagePanel, BorderLayout.CENTER);
    }

    this.setResizable(false);

    // derive the size of the dialog from the page panel image
    this.pack();
    // Makes the dialog square, using the larger preferred side: a preferred size of 420 by 600
    // becomes 600 by 600.
    if (this.getPreferredSize().getWidth() < this.getPreferredSize().getHeight()) {
      this.setPreferredSize(new Dimension(this.getPreferredSize().height, this.getPreferredSize().height));
    } else {
      this.setPreferredSize(new Dimension(this.getPreferredSize().width, this.getPreferredSize().width));
    }
    // The second pack applies the square preferred size set above.
    this.pack();
  }

  @Override
  public void close() {
    // Disposing after super.close() releases the window, which triggers removeNotify on the page
    // panel.
    super.close();
    this.dispose();
  }

  private void rotate(ImageConverter.RotationAngle angle) {
    // Nothing can be rotated or converted while no image was loaded.
    if (image == null) return;
    try {
      ImageConverter imgConverter = new ImageConverter();
      BufferedImage rotatedImg = imgConverter.rotateImage(image, angle.getDegrees());
      File rotateImageFile = imgConverter.writeTempFile(rotatedImg);
      // If the conversion throws, the explicit delete below is skipped, and this removes the
      // temporary file when the JVM exits.
      rotateImageFile.deleteOnExit();
      // convert image file to PDF
      imgConverter.convertToPdf(rotateImageFile, sourceFile, false, this.orientation);

      // The image is replaced only after a successful conversion, so after a failure it still
      // matches the PDF on disk.
      image = rotatedImg;
      rotateImageFile.delete();

      // Reloading closes the previous PDF document in the panel and renders the rewritten file.
      pagePanel.loadDocument(sourceFile);
    } catch (IOException | JfwException ioe) {
      LOG.error("Could not rotate image ", ioe);
    }
  }

  @Override
  public void rotateLeft() {
    if (image == null) return;
    // The wait cursor covers the synchronous conversion, which runs on the calling thread.
    StringUtils.setWaitCursor(this, true);
    rotate(ImageConverter.RotationAngle.ROTATE_270);
    StringUtils.setWaitCursor(this, false);
  }

  @Override
  public void rotateRight() {
    if (image == null) return;
    StringUtils.setWaitCursor(this, true);
    rotate(ImageConverter.RotationAngle.ROTATE_90);
    StringUtils.setWaitCursor(this, false);
  }

  /**
   * Toolbar action that forwards to rotateLeft on the given Rotatable; its name is passed as a key
   * and its tooltip is localized.
   */
  class RotateLeftAction extends AbstractAction {
    private Rotatable rotator;

    public RotateLeftAction(Rotatable rotator) {
      super("_menuItemRotateLeft");
      this.rotator = rotator;
      putValue(Action.SMALL_ICON, new ImageIcon(ResourceLoader.getInstance().getResource("rotate_left.png")));
      putValue(Action.SHORT_DESCRIPTION, Localization.getInstance().getText("_menuItemRoateLEftToolTip"));
      putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_V, InputEvent.CTRL_MASK));
    }

    public void actionPerformed(ActionEvent e) {
      rotator.rotateLeft();
    }
  }

  /**
   * Counterpart of RotateLeftAction that forwards to rotateRight.
   */
  class RotateRightAction extends AbstractAction {
    private Rotatable rotator;

    public RotateRightAction(Rotatable rotator) {
      super("_menuItemRotateRight");
      this.rotator = rotator;
      putValue(Action.SMALL_ICON, new ImageIcon(ResourceLoader.getInstance().getResource("rotate_right.png")));
      putValue(Action.SHORT_DESCRIPTION, Localization.getInstance().getText("_menuItemRoateRightToolTip"));
      putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_V, InputEvent.CTRL_MASK));
    }

    public void actionPerformed(ActionEvent e) {
      rotator.rotateRight();
    }
  }


}
