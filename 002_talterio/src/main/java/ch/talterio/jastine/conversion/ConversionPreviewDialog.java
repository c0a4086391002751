/*
 * Shows a modal dialog with the first page of a converted PDF as an image, for checking, with the
 * original file's full path as tool tip. If the PDF cannot be loaded, the original file's name is
 * shown instead.
 */
package ch.talterio.jastine.conversion;

import ch.talterio.jfw.gui.BaseDialog;

import java.awt.BorderLayout;
import java.awt.Window;
import java.io.File;
import java.io.IOException;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;

import org.apache.log4j.Logger;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.rendering.PDFRenderer;

/** Shows the PDF an image was converted to (its first page), for the user to check (program 002). */
public class ConversionPreviewDialog extends BaseDialog {
	private static final long serialVersionUID = 1L;
	private static final Logger LOG = Logger.getLogger(ConversionPreviewDialog.class);

	public ConversionPreviewDialog(Window parent, String title, File pdf, File original) {
		super(parent, title, true);
		JLabel view = new JLabel("", SwingConstants.CENTER);
		try (PDDocument doc = PDDocument.load(pdf)) {
			// Page index 0 is rendered at 60 DPI, so an A4 page of 595 by 842 points becomes about
			// 496 by 702 pixels, which fits the 600 by 800 window.
			view.setIcon(new ImageIcon(new PDFRenderer(doc).renderImageWithDPI(0, 60)));
		} catch (IOException e) {
			LOG.error("preview of " + pdf + " not shown", e);
			view.setText(original.getName());
		}
		view.setToolTipText(original.getAbsolutePath());
		getContentPane().add(new JScrollPane(view), BorderLayout.CENTER);
		setButtons(OK);
		setSize(600, 800);
	}

	@Override
	public boolean onOk() {
		return true;
	}
}
