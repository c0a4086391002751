package ch.talterio.jastine.pub.gr.jur.attachments.splitter.model;

import java.io.File;

/**
 * A part of a split PDF: its file with its page count, title (the description typed, numbered per
 * part) and attachment type (sequence, the type key).
 */
public class SplitItem {

	private final int index;
	private File file;
	/**
	 * Until setFile is called there is no file and the page count is 0. The state starts
	 * INCOMPLETE.
	 */
	private Integer pageCount = Integer.valueOf(0);
	private SplitState state = SplitState.INCOMPLETE;
	private String title;
	private int sequence;

	public SplitItem(int index) {
		this.index = index;
	}

	public int getIndex() {
		return index;
	}

	public void setFile(File file, int pageCount) {
		this.file = file;
		this.pageCount = Integer.valueOf(pageCount);
	}

	public File getFile() {
		return file;
	}

	public Integer getPageCount() {
		return pageCount;
	}

	public void setState(SplitState state) {
		this.state = state;
	}

	public SplitState getState() {
		return state;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTitle() {
		return title;
	}

	/** The attachment type (key of BeilageTypen) of the part. */
	public void setSequence(int sequence) {
		this.sequence = sequence;
	}

	/**
	 * Returns the value given to setSequence.
	 */
	public int getTypeKey() {
		return sequence;
	}

	/** The name the part is listed under in the return's attachments: its title. */
	public String getFilenameEnd() {
		return title;
	}
}
