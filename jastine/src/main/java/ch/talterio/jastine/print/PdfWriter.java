package ch.talterio.jastine.print;

import ch.talterio.jfw.data.date.JfwDate;
import ch.talterio.jfw.output.pdf.PdfEmbedder;

import com.glance.pdf.A.I;

import java.util.Iterator;

/**
 * The forms of the current tax model as a document for the PDF writer (com.glance.pdf.A.F): each
 * page is the form's PDF page (createPdfPage) with the values drawn over it, so the form body is
 * not drawn a second time (skip body).
 */
public class PdfWriter extends TaxPageable {

	private boolean compressed = false;
	private boolean linearized = false;
	private String title = null;
	private int defaultPage = 0;
	/** true: the caller gave the forms (setFormIterator); else prepare() collects them again. */
	private boolean formsGiven = false;
	private String formFilter = null;
	/** true once the marked forms were collected after the writer was made. */
	private boolean formsCollected = false;

	/**
	 * @param embedder the tax model's PDF embedder (TaxManager.getPdfEmbedder())
	 */
	public PdfWriter(PdfEmbedder embedder) {
		super(new JfwDate());
		setSkipBody(true);
	}

	public void setCompressed(boolean compressed) {
		this.compressed = compressed;
	}

	public void setLinearized(boolean linearized) {
		this.linearized = linearized;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	/** @param defaultPage the page (0-based) the viewer opens */
	public void setDefaultPage(int defaultPage) {
		this.defaultPage = defaultPage;
	}

	/**
	 * The pages of the forms marked for print when the pages are first asked for: a caller may mark
	 * the forms after it made the writer (the upload's protocol and declaration).
	 */
	public int getNumberOfPages() {
		// This runs at most once: formsCollected is never cleared, so later calls keep these pages
		// even if forms are marked afterwards.
		if (!formsCollected && !formsGiven) {
			formsCollected = true;
			setFormFilter(formFilter);
		}
		return super.getNumberOfPages();
	}

	public void setFormIterator(Iterator formIterator) {
		// A null iterator counts as not given, so the forms are collected by the filter again
		// later.
		formsGiven = formIterator != null;
		super.setFormIterator(formIterator);
	}

	public void setFormFilter(String filter) {
		// A filter set after an iterator wins, because with formsGiven cleared prepare() collects
		// by this filter.
		formsGiven = false;
		formFilter = filter;
		super.setFormFilter(filter);
	}

	/** The forms collected now stay the writer's: prepare() does not collect the forms marked later again. */
	public void keepForms() {
		// From here on, getNumberOfPages and prepare() no longer collect the forms.
		formsGiven = true;
	}

	/**
	 * Builds the outline (one bookmark per form) before the document is written; the forms marked
	 * for print since the writer was made (PdfTax marks them after) are collected again first.
	 */
	public void prepare() {
		if (!formsGiven) {
			// Re-applies the last filter, null included, so forms marked since construction are
			// counted.
			setFormFilter(formFilter);
		}
		// This comes after collecting, so the outline has one bookmark per form actually printed.
		createBookmarks();
	}

	/** @return the outline the writer puts into the PDF */
	public I getOptions() {
		return getDocument();
	}
}
