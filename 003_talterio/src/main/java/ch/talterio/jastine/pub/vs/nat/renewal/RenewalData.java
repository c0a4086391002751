package ch.talterio.jastine.pub.vs.nat.renewal;

import ch.talterio.jastine.data.record.AppContext;
import ch.talterio.jastine.document.access.DocumentReader;
import ch.talterio.jfw.MessageBox;
import ch.talterio.jfw.io.ManagedFile;
import ch.talterio.jfw.tools.Tools;

import java.awt.Component;
import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Vector;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * The data of the deadline renewal wizard: the listed taxpayers, the output path and the files
 * the export wrote. A taxpayer number is listed once; a second one is kept as a duplicate.
 * Exports with more than 500 taxpayers are split: the first file has the output path, the next
 * ones get "_1", "_2" ... before the extension.
 */
public class RenewalData {

	private final Vector<RenewalItem> items = new Vector<RenewalItem>();
	/**
	 * These raw lists hold strings: duplicate tax numbers, names of files that could not be read,
	 * and display names of skipped taxpayers.
	 */
	private final List duplicateItems = new ArrayList();
	private final List unprocessableItems = new ArrayList();
	private final List skippedItems = new ArrayList();
	private final List<File> outputFiles = new ArrayList<File>();

	private String outputPath = Tools.getDocumentsDir() + "Fristerstreckung.txt";
	private DeadlineRenewalWorker worker;
	private String workerState;

	public Vector<RenewalItem> getItems() {
		return items;
	}

	/** Lists the taxpayer number (once; a repeated number goes to the duplicates). */
	public void addTaxNumber(String taxNumber) {
		// The comparison is exact and untrimmed, so " 123" and "123" are listed as two taxpayers.
		for (RenewalItem item : items) {
			if (item.getTaxNumber().equals(taxNumber)) {
				duplicateItems.add(taxNumber);
				return;
			}
		}
		items.add(new RenewalItem(taxNumber, null, false));
	}

	/**
	 * Adds the taxpayer of a tax file: number (MDT_CSteuerpflNr), name (MDT_CVorname MDT_CName) and whether the
	 * return is completed (MDT_DSterkAbgeschlossen set), read from StEDaten/StaticElements as MandantFile
	 * reads them. A file that cannot be read or has no number goes to the unprocessable items (by name), a
	 * number already listed to the duplicates.
	 */
	public void addFile(File file) {
		Element statics;
		try {
			Document doc = new DocumentReader().read(new AppContext(file, true));
			// A missing StEDaten or StaticElements makes child() return null, so the number reads
			// as null and the file ends up among the unprocessable items.
			statics = child(child(doc.getDocumentElement(), "StEDaten", null), "TaxElement", "StaticElements");
		} catch (Exception e) {
			unprocessableItems.add(file.getName());
			return;
		}
		String taxNumber = value(statics, "MDT_CSteuerpflNr");
		// A number of only blanks counts as missing. A listed number keeps its blanks, because
		// only this test trims.
		if (taxNumber == null || taxNumber.trim().isEmpty()) {
			unprocessableItems.add(file.getName());
			return;
		}
		for (RenewalItem item : items) {
			if (item.getTaxNumber().equals(taxNumber)) {
				duplicateItems.add(taxNumber);
				return;
			}
		}
		String first = value(statics, "MDT_CVorname");
		String last = value(statics, "MDT_CName");
		// A missing part is left out, so only a first name "Eva" gives "Eva", and neither part
		// gives "".
		String name = ((first == null ? "" : first) + " " + (last == null ? "" : last)).trim();
		String end = value(statics, "MDT_DSterkAbgeschlossen");
		// The return counts as completed only when MDT_DSterkAbgeschlossen has a non-empty Value.
		items.add(new RenewalItem(taxNumber, new RenewalItem.Customer(name), end != null && !end.isEmpty()));
	}

	/**
	 * Searches only the direct children and returns the first match. A null id matches any element
	 * with the tag. getAttribute gives "" for a missing ID, so such an element never matches a
	 * non-null id.
	 */
	private static Element child(Node node, String tag, String id) {
		if (node == null) {
			return null;
		}
		NodeList children = node.getChildNodes();
		for (int i = 0; i < children.getLength(); i++) {
			Node c = children.item(i);
			if (c instanceof Element && tag.equals(c.getNodeName()) && (id == null || id.equals(((Element) c).getAttribute("ID")))) {
				return (Element) c;
			}
		}
		return null;
	}

	private static String value(Element statics, String id) {
		Element e = child(statics, "DataElement", id);
		// A missing Value attribute reads as null, while a present empty one reads as "".
		return e == null || !e.hasAttribute("Value") ? null : e.getAttribute("Value");
	}

	public List getDuplicateItems() {
		return duplicateItems;
	}

	public List getUnprocessableItems() {
		return unprocessableItems;
	}

	/** Selected taxpayers the last export could not write (no taxpayer number). */
	public List getSkippedItems() {
		return skippedItems;
	}

	/** Tells the user about the items (null: too many to list) with the message of the key. */
	public void showItemWarning(List list, String key, Component parent) {
		// A null list is shown as an empty string. Otherwise each entry starts on its own line.
		MessageBox.showWarning(parent, "deadline.renewal.dialog.title", key, new Object[] { join(list) });
	}

	public void showSkippedItems(List list, String key, Component parent) {
		showItemWarning(list, key, parent);
	}

	private static String join(List list) {
		if (list == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder();
		for (Object o : list) {
			sb.append('\n').append(o);
		}
		return sb.toString();
	}

	public String getOutputPath() {
		return outputPath;
	}

	public void setOutputPath(String path) {
		this.outputPath = path;
	}

	/** The output file of the given part (0 the first). */
	public ManagedFile createOutputFile(int index) {
		if (index == 0) {
			return new ManagedFile(outputPath);
		}
		// The part number goes before the last dot of the file name. For example, part 2 of
		// "out/F.txt" is "out/F_2.txt". A dot in a folder name is ignored, so "a.d/F" gives
		// "a.d/F_2".
		int dot = outputPath.lastIndexOf('.');
		int sep = outputPath.lastIndexOf(File.separatorChar);
		if (dot > sep) {
			return new ManagedFile(outputPath.substring(0, dot) + "_" + index + outputPath.substring(dot));
		}
		return new ManagedFile(outputPath + "_" + index);
	}

	/** The existing files an export to the output path would replace. */
	public List<File> getFilesToOverwrite() {
		List<File> files = new ArrayList<File>();
		// Stops at the first part that does not exist, so an existing part 2 is not found when
		// part 1 is missing.
		for (int i = 0;; i++) {
			File f = createOutputFile(i);
			if (!f.exists()) {
				return files;
			}
			files.add(f);
		}
	}

	/** A file the export has written completely. */
	public void finishFile(ManagedFile file) {
		outputFiles.add(file);
	}

	public File[] getOutputFiles() {
		return outputFiles.toArray(new File[outputFiles.size()]);
	}

	/** Writes the selected taxpayers in the background; see {@link #getWorkerState()}. */
	public synchronized void startWorker() {
		// Both lists are cleared on every start, so they describe only the latest export.
		outputFiles.clear();
		skippedItems.clear();
		// The state is set before the thread starts, so getWorkerState never returns the previous
		// export's state once this returns.
		workerState = DeadlineRenewalWorker.STATE_NEW;
		LinkedHashMap<String, RenewalItem> map = new LinkedHashMap<String, RenewalItem>();
		for (RenewalItem item : items) {
			// An included item without a line is reported as skipped, but it is still handed to
			// the worker in the map.
			if (item.isIncluded() && item.getLine() == null) {
				skippedItems.add(item.getDisplayName());
			}
			// Keyed by tax number in list order. The keys are unique because addTaxNumber and
			// addFile turn repeated numbers into duplicates.
			map.put(item.getTaxNumber(), item);
		}
		worker = new DeadlineRenewalWorker(this, map);
		Thread t = new Thread(worker, "DeadlineRenewal");
		// A daemon thread does not keep the program running when it exits.
		t.setDaemon(true);
		t.start();
	}

	/** The state of the last export (DeadlineRenewalWorker.STATE_*), null before any. */
	public synchronized String getWorkerState() {
		return workerState;
	}

	/**
	 * Synchronized like getWorkerState, so the state set from the worker thread is seen by the
	 * thread that reads it.
	 */
	synchronized void onWorkerFinished(DeadlineRenewalWorker finished) {
		workerState = finished.getState();
	}

	public void destruct() {
		if (worker != null) {
			// The worker is cancelled before the lists are cleared. It works on its own map built
			// in startWorker, not on items.
			worker.cancel();
		}
		items.clear();
		duplicateItems.clear();
		unprocessableItems.clear();
		skippedItems.clear();
		outputFiles.clear();
	}
}
