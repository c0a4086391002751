package ch.talterio.jastine.pub.vs.nat.attachments.splitter.model;

/**
 * A page of a PDF being split: the attachment it belongs to (short description and type, the
 * "chapter", with the texts of the type and its group) and its state.
 */
public class AttachmentPage {

	private final int pageIndex;
	private String description;
	private int chapter;
	private String chapterText;
	private String groupText;
	/**
	 * Every page starts INCOMPLETE until its state is set.
	 */
	private PageState state = PageState.INCOMPLETE;

	public AttachmentPage(int pageIndex) {
		this.pageIndex = pageIndex;
	}

	/** 0-based. */
	public int getPageIndex() {
		return pageIndex;
	}

	/** 1-based, as shown. */
	public int getPageNumber() {
		return pageIndex + 1;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	/** The attachment type (code table BeilageTypen), 0 for none. */
	public int getChapter() {
		return chapter;
	}

	public void setChapter(int chapter) {
		this.chapter = chapter;
	}

	public String getChapterText() {
		return chapterText;
	}

	public void setChapterText(String chapterText) {
		this.chapterText = chapterText;
	}

	public String getGroupText() {
		return groupText;
	}

	public void setGroupText(String groupText) {
		this.groupText = groupText;
	}

	public PageState getState() {
		return state;
	}

	public void setState(PageState state) {
		this.state = state;
	}

	/** Assigned: it has a description and a type. */
	public boolean isComplete() {
		// A null or blank description, or a type of 0 or less, makes the page incomplete. This
		// only checks; the caller sets the state.
		return description != null && description.trim().length() > 0 && chapter > 0;
	}
}
