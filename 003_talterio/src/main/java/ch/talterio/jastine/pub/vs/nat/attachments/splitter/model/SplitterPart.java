package ch.talterio.jastine.pub.vs.nat.attachments.splitter.model;

import java.io.File;

/**
 * One part of a PDF to be attached: its file and page count, short name, attachment type and
 * state.
 */
public class SplitterPart {

	private final int index;
	private File file;
	private int pageCount;
	private PartState state = PartState.NEW;
	private String shortName;
	/**
	 * Stays -1 until setTypeCode is called.
	 */
	private int typeCode = -1;

	public SplitterPart(int index) {
		// The worker gives the part's position in the model's parts list.
		this.index = index;
	}

	public int getIndex() {
		return index;
	}

	public void setFile(File file, int pageCount) {
		this.file = file;
		this.pageCount = pageCount;
	}

	public File getFile() {
		return file;
	}

	public int getPageCount() {
		return pageCount;
	}

	public PartState getState() {
		return state;
	}

	public void setState(PartState state) {
		this.state = state;
	}

	public String getShortName() {
		return shortName;
	}

	public void setShortName(String shortName) {
		this.shortName = shortName;
	}

	public void setTypeCode(int typeCode) {
		this.typeCode = typeCode;
	}

	/**
	 * Returns the code set by setTypeCode.
	 */
	public int getTypeKey() {
		return typeCode;
	}

	/** The part's page count: its callers hand it on as the attachment's page count (ZZZ_ColNAnzahlSeiten). */
	public Integer getParentTypeCode() {
		return Integer.valueOf(getPageCount());
	}
}
