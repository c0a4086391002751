package ch.talterio.jastine.pub.vs.nat.attachments.splitter.model;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.pdfbox.pdmodel.PDDocument;

/**
 * A PDF to be split into parts, each attached on its own: the parts are page ranges of the file
 * ("1-2, 3, 4-6"), each written to a file of its own.
 */
public class SplitterModel {

	private final File file;
	private final String name;
	private final int typeCode;
	private final int pageCount;
	private final List<SplitterPart> parts = new ArrayList<SplitterPart>();

	public SplitterModel(File file, String name, int typeCode) throws IOException {
		this.file = file;
		this.name = name;
		this.typeCode = typeCode;
		try (PDDocument doc = PDDocument.load(file)) {
			this.pageCount = doc.getNumberOfPages();
		}
	}

	public File getFile() {
		return file;
	}

	public int getPageCount() {
		return pageCount;
	}

	public List<SplitterPart> getParts() {
		return parts;
	}

	/**
	 * Splits the file into the page ranges (1-based, e.g. "1-2, 3"); each part gets the short name
	 * "name (n)" and the model's type.
	 * @throws IllegalArgumentException for a range outside the pages
	 */
	public void split(String ranges) throws IOException {
		parts.clear();
		String[] items = ranges.split(",");
		try (PDDocument source = PDDocument.load(file)) {
			for (int i = 0; i < items.length; i++) {
				String item = items[i].trim();
				if (item.length() == 0) {
					continue;
				}
				int dash = item.indexOf('-');
				int from = Integer.parseInt((dash < 0 ? item : item.substring(0, dash)).trim());
				int to = dash < 0 ? from : Integer.parseInt(item.substring(dash + 1).trim());
				if (from < 1 || to > pageCount || from > to) {
					throw new IllegalArgumentException(item);
				}
				File partFile = File.createTempFile("teil", ".pdf");
				partFile.deleteOnExit();
				try (PDDocument part = new PDDocument()) {
					for (int p = from - 1; p < to; p++) {
						part.importPage(source.getPage(p));
					}
					part.save(partFile);
				}
				SplitterPart splitterPart = new SplitterPart(parts.size());
				splitterPart.setFile(partFile, to - from + 1);
				splitterPart.setShortName(name + " (" + (parts.size() + 1) + ")");
				splitterPart.setTypeCode(typeCode);
				splitterPart.setState(PartState.COMPLETE);
				parts.add(splitterPart);
			}
		}
	}
}
