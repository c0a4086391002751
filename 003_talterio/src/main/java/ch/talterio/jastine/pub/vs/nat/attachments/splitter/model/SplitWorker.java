package ch.talterio.jastine.pub.vs.nat.attachments.splitter.model;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.SwingWorker;

import org.apache.log4j.Logger;
import org.apache.pdfbox.pdmodel.PDDocument;

/**
 * Writes the parts of a split PDF in the background (as part 001's splitter does): the assigned
 * pages of one type and description, in page order, make one part file; pages left out are
 * dropped. The parts are the model's {@link SplitterModel#getParts()}; progress is 0..100.
 */
public class SplitWorker extends SwingWorker<Boolean, Integer> {

	private static final Logger LOG = Logger.getLogger("jastine.pub.vs.nat.attachments.splitter.SplitWorker");

	private final SplitterModel model;
	/** The error that stopped the split, null without. */
	public Throwable exception;

	public SplitWorker(SplitterModel model) {
		this.model = model;
	}

	@Override
	protected Boolean doInBackground() throws Exception {
		// Parts from an earlier run are dropped first, so part indexes start at 0 again.
		model.getParts().clear();
		try (PDDocument source = PDDocument.load(model.getFile())) {
			// LinkedHashMap keeps the parts in the order of their first page.
			Map<String, PDDocument> documents = new LinkedHashMap<String, PDDocument>();
			Map<String, AttachmentPage> firstPages = new LinkedHashMap<String, AttachmentPage>();
			for (AttachmentPage page : model.getPages()) {
				if (isCancelled()) {
					// A cancelled split returns false before any part file is written.
					return false;
				}
				// The share of pages before this one, e.g. page index 3 of 12 gives 25; it never
				// reaches 100 inside the loop.
				setProgress(100 * page.getPageIndex() / model.getPageCount());
				if (page.getState() != PageState.COMPLETE) {
					continue;
				}
				// Pages with the same type and description, ignoring case, go into one part:
				// "3_Receipt" and "3_receipt" make one file.
				String key = (page.getChapter() + "_" + page.getDescription()).toLowerCase();
				if (!documents.containsKey(key)) {
					documents.put(key, new PDDocument());
					firstPages.put(key, page);
				}
				documents.get(key).importPage(source.getPage(page.getPageIndex()));
			}
			for (Map.Entry<String, PDDocument> e : documents.entrySet()) {
				AttachmentPage first = firstPages.get(e.getKey());
				// The name starts with the first page number padded to three digits, e.g. page 7
				// gives "007_", and ends with "_" and the source file's name.
				File file = File.createTempFile(String.format("%03d_", first.getPageNumber()), "_" + model.getFile().getName());
				// Part files are removed when the JVM exits.
				file.deleteOnExit();
				e.getValue().save(file);
				SplitterPart part = new SplitterPart(model.getParts().size());
				part.setFile(file, e.getValue().getNumberOfPages());
				part.setShortName(first.getDescription());
				part.setTypeCode(first.getChapter());
				part.setState(PartState.COMPLETE);
				model.getParts().add(part);
				e.getValue().close();
			}
		} catch (Throwable t) {
			LOG.error("PDF nicht aufgeteilt", t);
			exception = t;
			// Rethrown so that get() reports the failure; the exception field also keeps it for
			// the caller.
			throw t instanceof Exception ? (Exception) t : new Exception(t);
		}
		return true;
	}

	/** The number of attachments written. */
	public int getAttachmentCount() {
		return model.getParts().size();
	}
}
