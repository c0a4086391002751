package ch.talterio.jastine.conversion;

import java.awt.Window;
import java.io.File;

import ch.talterio.jastine.pdf.ImageToPdfDialog;
import ch.talterio.jfw.ui.JfwDialog;

/**
 * gr.nat's name of the framework's image-to-PDF view ({@link ImageToPdfDialog}): shows the PDF
 * converted from an image and lets the user turn it; the PDF file is written again on each turn.
 * Opened over a window (the framework's dialog takes a dialog as owner, so an unshown one over the
 * window stands in between).
 */
public class ConversionDialog extends ImageToPdfDialog {
	private static final long serialVersionUID = 1L;

	public ConversionDialog(Window parent, String title, File pdfFile, File imageFile) {
		// A new holder dialog is made for each view, so no two open views share an owner.
		super(new JfwDialog(parent), title, pdfFile, imageFile);
	}
}
