package ch.talterio.jastine.viewer.pdf;

import ch.talterio.jastine.files.attachments.AttachmentFile;
import ch.talterio.jfw.render.pdf.PdfRenderer;

import java.awt.image.BufferedImage;
import java.io.IOException;

/**
 * The pages of an attachment's PDF for a {@link PageViewer}, drawn by the renderer. The three texts
 * (title, author, subject) only name the document; a missing file has no pages.
 */
public class PdfSource {

	private final AttachmentFile file;
	private final PdfRenderer renderer;

	/**
	 * Title, author and subject are not kept.
	 */
	public PdfSource(AttachmentFile file, String title, String author, String subject, PdfRenderer renderer) {
		this.file = file;
		this.renderer = renderer;
	}

	public int getPageCount() {
		try {
			// A read error counts as no pages, so the viewer shows nothing.
			return file == null ? 0 : renderer.getPageCount(file.getFile());
		} catch (IOException e) {
			return 0;
		}
	}

	/** The page (0-based) at the scale (1 = 72 dpi), null when it cannot be drawn. */
	public BufferedImage getPage(int page, float scale) {
		try {
			// Every call renders from the file again; nothing is cached here.
			return file == null ? null : renderer.render(file.getFile(), page, scale);
		} catch (IOException e) {
			return null;
		}
	}
}
