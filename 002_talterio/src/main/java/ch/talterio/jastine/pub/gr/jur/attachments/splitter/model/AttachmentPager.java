package ch.talterio.jastine.pub.gr.jur.attachments.splitter.model;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.apache.pdfbox.pdmodel.PDDocument;

/**
 * The pages of a PDF to be split into attachments: the page shown ({@link #getSelectedIndex()}),
 * the pages where a new part starts, and the parts written as PDF files ({@link #getSplitItems()}).
 */
public class AttachmentPager {

	private final File file;
	private final String title;
	private final int sequence;
	private final int size;
	private final boolean[] partStarts;
	private int selectedIndex;
	private final List<ChangeListener> listeners = new ArrayList<ChangeListener>();

	/** Reads the page count of the PDF; an unreadable file throws. */
	public AttachmentPager(File file, String title, int sequence) throws IOException {
		this.file = file;
		this.title = title;
		this.sequence = sequence;
		// The document is opened only to count pages and is closed at once. Later reads load the
		// file again.
		try (PDDocument doc = PDDocument.load(file)) {
			size = doc.getNumberOfPages();
		}
		partStarts = new boolean[size];
		// The first page always starts a part. An empty PDF has no marks.
		if (size > 0) {
			partStarts[0] = true;
		}
	}

	public File getFile() {
		return file;
	}

	/** The number of pages. */
	public int getSize() {
		return size;
	}

	public int getSelectedIndex() {
		return selectedIndex;
	}

	public void setSelectedIndex(int index) {
		// Out-of-range or unchanged indexes are ignored and notify nobody.
		if (index >= 0 && index < size && index != selectedIndex) {
			selectedIndex = index;
			// Listeners are notified from a copy, so one of them may add a listener while being
			// notified.
			for (ChangeListener l : new ArrayList<ChangeListener>(listeners)) {
				l.stateChanged(new ChangeEvent(this));
			}
		}
	}

	public void addChangeListener(ChangeListener listener) {
		listeners.add(listener);
	}

	/** Whether a new part starts at the page (the first page always starts one). */
	public boolean isPartStart(int page) {
		return partStarts[page];
	}

	public void setPartStart(int page, boolean start) {
		// Page 0 can never be unmarked.
		if (page > 0) {
			partStarts[page] = start;
		}
	}

	/** Writes each part (from a start page to the page before the next) as a PDF file. */
	public List<SplitItem> getSplitItems() {
		List<SplitItem> items = new ArrayList<SplitItem>();
		try (PDDocument doc = PDDocument.load(file)) {
			int part = 0;
			// Example: 5 pages with starts at 0 and 3 give parts 0..2 (3 pages) and 3..4 (2
			// pages), files 001_x.pdf and 002_x.pdf, titles "T (1)" and "T (2)". A single part
			// keeps the plain title.
			for (int from = 0; from < size;) {
				int to = from + 1;
				while (to < size && !partStarts[to]) {
					to++;
				}
				try (PDDocument out = new PDDocument()) {
					for (int p = from; p < to; p++) {
						out.importPage(doc.getPage(p));
					}
					// Each part gets its own new temp directory, so part names never collide with
					// earlier splits.
					File partFile = new File(tempDir(), String.format("%03d_%s", part + 1, file.getName()));
					// The file is registered after its directory, and deletion at exit runs in
					// reverse order of registration, so the file goes before the directory.
					partFile.deleteOnExit();
					out.save(partFile);
					SplitItem item = new SplitItem(part);
					item.setFile(partFile, to - from);
					item.setTitle(size == to - from ? title : title + " (" + (part + 1) + ")");
					item.setSequence(sequence);
					item.setState(SplitState.COMPLETE);
					items.add(item);
				}
				part++;
				from = to;
			}
		} catch (IOException e) {
			// Any failure yields no list at all, only an unchecked exception, even if some part
			// files were already written.
			throw new IllegalStateException("PDF not splittable: " + file, e);
		}
		return items;
	}

	private static File tempDir() throws IOException {
		// nanoTime gives a new name on each call. When mkdirs returns false (the directory exists
		// or cannot be made), this throws.
		File dir = new File(System.getProperty("java.io.tmpdir"), "jur-split-" + System.nanoTime());
		if (!dir.mkdirs()) {
			throw new IOException("no temp directory " + dir);
		}
		dir.deleteOnExit();
		return dir;
	}
}
