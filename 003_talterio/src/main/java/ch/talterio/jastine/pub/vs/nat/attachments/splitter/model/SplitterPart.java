package ch.talterio.jastine.pub.vs.nat.attachments.splitter.model;

import ch.talterio.jfw.codes.CodeEntry;
import ch.talterio.jfw.codes.CodeTable;

import java.io.File;

/**
 * One part of a PDF to be attached: its file and page count, short name, attachment type and
 * state. The type's group (code table BeilageTypenGruppen) is its parent type.
 */
public class SplitterPart {

	private final int index;
	private File file;
	private int pageCount;
	private PartState state = PartState.NEW;
	private String shortName;
	private int typeCode = -1;

	public SplitterPart(int index) {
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

	public int getTypeKey() {
		return typeCode;
	}

	/** The group of the part's type (BeilageTypenGruppen); the type itself when it has none. */
	public Integer getParentTypeCode() {
		CodeTable groups = CodeTable.load("BeilageTypenGruppen");
		CodeEntry group = groups == null ? null : groups.getFromKey(typeCode);
		return Integer.valueOf(group == null ? typeCode : Integer.parseInt(group.getValue()));
	}
}
