package ch.talterio.jastine.pub.vs.nat.attachments.splitter.model;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import org.apache.pdfbox.pdmodel.PDDocument;

/**
 * A PDF to be split page by page into attachments: each page gets a short description and a type
 * (at first the file's name and the type chosen for it, so all pages make one attachment); the
 * pages of one description and type become one part ({@link SplitWorker}), attached on its own.
 */
public class SplitterModel {

	private final File file;
	private final int pageCount;
	private final List<AttachmentPage> pages = new ArrayList<AttachmentPage>();
	private final List<SplitterPart> parts = new ArrayList<SplitterPart>();
	private final List<Runnable> listeners = new ArrayList<Runnable>();
	private int currentPage = 0;

	public SplitterModel(File file, String name, int typeCode) throws IOException {
		this.file = file;
		// The file is opened only to count its pages and is closed again; the split opens it anew.
		try (PDDocument doc = PDDocument.load(file)) {
			this.pageCount = doc.getNumberOfPages();
		}
		for (int i = 0; i < pageCount; i++) {
			AttachmentPage page = new AttachmentPage(i);
			page.setDescription(name);
			page.setChapter(typeCode);
			// With a name and a type above 0, every page starts assigned, so the whole file is one
			// attachment until pages are changed.
			page.setState(page.isComplete() ? PageState.COMPLETE : PageState.INCOMPLETE);
			pages.add(page);
		}
	}

	public File getFile() {
		return file;
	}

	public String getFilePath() {
		return file.getPath();
	}

	public int getPageCount() {
		return pageCount;
	}

	public List<AttachmentPage> getPages() {
		return pages;
	}

	/** The parts written by the {@link SplitWorker}. */
	public List<SplitterPart> getParts() {
		return parts;
	}

	public AttachmentPage getCurrentPage() {
		return pages.get(currentPage);
	}

	public int getCurrentPageIndex() {
		return currentPage;
	}

	/** Shows the page (0-based; ignored outside the pages). */
	public void setCurrentPageIndex(int index) {
		// An index that is out of range or unchanged changes nothing, and the listeners do not
		// run.
		if (index >= 0 && index < pageCount && index != currentPage) {
			currentPage = index;
			changed();
		}
	}

	/** The short descriptions given so far, each once (the page description's choices). */
	public Vector<String> getDescriptions() {
		Vector<String> result = new Vector<String>();
		for (AttachmentPage page : pages) {
			// In order of first appearance; duplicates are compared case-sensitively, unlike the
			// split's case-blind key.
			if (page.getDescription() != null && !result.contains(page.getDescription())) {
				result.add(page.getDescription());
			}
		}
		return result;
	}

	/** The type of each description (of its last page with one). */
	public HashMap<String, Integer> getDescriptionChapters() {
		HashMap<String, Integer> result = new HashMap<String, Integer>();
		for (AttachmentPage page : pages) {
			// A later page overwrites an earlier one with the same description.
			if (page.getDescription() != null && page.getChapter() > 0) {
				result.put(page.getDescription(), Integer.valueOf(page.getChapter()));
			}
		}
		return result;
	}

	/** The page was edited: the views are told. */
	public void updatePage(AttachmentPage page) {
		// The page argument is not used; every listener runs.
		changed();
	}

	/** Every page is assigned or left out, and at least one is assigned. */
	public boolean isComplete() {
		boolean any = false;
		for (AttachmentPage page : pages) {
			if (page.getState() == PageState.INCOMPLETE) {
				return false;
			}
			// Pages that are only left out are not enough: if every page is FOR_DELETION, the
			// result is false.
			any |= page.getState() == PageState.COMPLETE;
		}
		return any;
	}

	/** The listener runs after each change of the current page or of a page. */
	public void addChangeListener(Runnable listener) {
		listeners.add(listener);
	}

	private void changed() {
		// Iterates over a copy, so a listener may add listeners while the others run.
		for (Runnable listener : new ArrayList<Runnable>(listeners)) {
			listener.run();
		}
	}
}
