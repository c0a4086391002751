package ch.talterio.jastine.print;

import ch.talterio.jfw.output.pdf.PdfEmbedder;

import com.glance.pdf.A.I;

import java.beans.PropertyChangeListener;
import java.util.Iterator;

/**
 * The print document of the programs (print, preview, PDF export, upload receipt): the
 * {@link PdfWriter} under the names the programs call.
 */
public class PdfDocument extends PdfWriter {

	public PdfDocument(PdfEmbedder embedder) {
		super(embedder);
	}

	/** @param listener told of each form page printed ("PrintFormName") */
	public void addProgressListener(PropertyChangeListener listener) {
		addPropertyChangeListener(listener);
	}

	/** @param forms the form instances to print, in order */
	public void setForms(Iterator forms) {
		// Same as setSelection: a non-null iterator fixes the forms, while null makes the writer
		// collect them by the filter again.
		setFormIterator(forms);
	}

	public void setPreview(boolean preview) {
		setPreviewMode(preview);
	}

	/** @return true unless blank pages are inserted so that each form starts on a new sheet */
	public boolean isSingleSided() {
		// This is the inverse of pair pages: after setDuplex(true), blank pages are inserted and
		// this returns false.
		return !isPairPages();
	}

	public void setStartPage(int page) {
		setDefaultPage(page);
	}

	public void setPrintable(boolean printable) {
		// Printable and linearized are one flag, so setPrintable(true) only turns on linearized
		// output.
		setLinearized(printable);
	}

	public void prepareExport() {
		prepare();
	}

	public I getExportInfo() {
		return getOptions();
	}

	// ------------------------------------------------------------------ names program 001 calls

	/** @param attribute the sequence of the forms to print (e.g. "Druckreihenfolge") */
	public void setOrderAttribute(String attribute) {
		// Setting the filter clears the given forms, so call setSelection after this, not before,
		// to keep a selection.
		setFormFilter(attribute);
	}

	/** @param forms the form instances to print; null: all printable forms */
	public void setSelection(Iterator forms) {
		setFormIterator(forms);
	}

	/** @param duplex true: blank pages so that each form starts on a new sheet */
	public void setDuplex(boolean duplex) {
		setPairPages(duplex);
	}

	public void setFirstPage(int page) {
		// setFirstPage, setStartPage and setPageOffset all end in setDefaultPage, the 0-based page
		// the viewer opens.
		setStartPage(page);
	}

	public I getExportSettings() {
		return getOptions();
	}

	// ------------------------------------------------------------------ more names program 001 calls

	private String fileName;
	private boolean silent;

	/** @param print true: pages as printed (not the screen preview) */
	public void setPrintMode(boolean print) {
		// Preview is the inverse of print, so setPrintMode(true) and setPrinting(true) turn
		// preview off.
		setPreviewMode(!print);
	}

	public void setPrinting(boolean print) {
		setPrintMode(print);
	}

	/** @param fileName the PDF file the document is written to (null: chosen when written) */
	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getFileName() {
		return fileName;
	}

	/** @param silent true: written without asking or showing progress */
	public void setSilent(boolean silent) {
		this.silent = silent;
	}

	public boolean isSilent() {
		return silent;
	}

	/** @param offset the page the numbering starts at */
	public void setPageOffset(int offset) {
		setStartPage(offset);
	}

	private boolean printForms = true;
	private boolean printAttachments = true;

	/** @param printForms true: the form pages are printed */
	public void setPrintForms(boolean printForms) {
		this.printForms = printForms;
	}

	public boolean isPrintForms() {
		return printForms;
	}

	/** @param printAttachments true: the pages attached to the forms are printed too */
	public void setPrintAttachments(boolean printAttachments) {
		this.printAttachments = printAttachments;
	}

	public boolean isPrintAttachments() {
		return printAttachments;
	}

	/**
	 * @return true if each page is drawn once (written as PDF on the forms' PDF pages); false when
	 *         printed on paper, where the print job draws each page in two passes
	 */
	public boolean isSinglePass() {
		// The PdfWriter constructor sets skip body, so this is true unless setSkipBody(false) is
		// called later.
		return isSkipBody();
	}
}
