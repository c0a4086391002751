package ch.talterio.jastine.pub.vs.nat.attachments.api;

import java.util.ArrayList;
import java.util.List;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

/**
 * A document offered for import as an attachment: its name, metadata (meta.json of the cloud), preview image,
 * the attachment type and description the user gives it, and the local file once downloaded.
 */
public class ImportDocument {

	private String name;
	private JSONObject metaData;
	private byte[] previewImage;
	private boolean imported;
	/**
	 * New documents start selected, so confirming imports them unless the user deselects them.
	 */
	private boolean selectedForImport = true;
	private String description;
	private Object type;
	private DocumentFile documentFile;

	public ImportDocument() {
		// A document built empty: no name, empty metadata, no preview.
		this(null, new JSONObject(), null);
	}

	public ImportDocument(String name, JSONObject metaData, byte[] previewImage) {
		this.name = name;
		// Null metadata becomes an empty object, so the getters below never see null.
		this.metaData = metaData == null ? new JSONObject() : metaData;
		this.previewImage = previewImage;
		Object title = this.metaData.get("title");
		// The description starts as meta.json "title", null when missing; the user may change it.
		this.description = title == null ? null : title.toString();
	}

	public String getName() {
		return name;
	}

	/** The file name of the document (meta.json "name", else the folder name). */
	public String getFileName() {
		Object n = metaData.get("name");
		// Example: meta.json name "a.pdf" in folder "doc1" gives "a.pdf"; without the name,
		// "doc1".
		return n == null ? name : n.toString();
	}

	public JSONObject getMetaData() {
		return metaData;
	}

	public byte[] getPreviewImage() {
		return previewImage;
	}

	public boolean isImported() {
		return imported;
	}

	public void setImported(boolean imported) {
		this.imported = imported;
	}

	public boolean isSelectedForImport() {
		return selectedForImport;
	}

	public void setSelectedForImport(boolean selectedForImport) {
		this.selectedForImport = selectedForImport;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public Object getType() {
		return type;
	}

	public void setType(Object type) {
		this.type = type;
	}

	/** The dossiers (meta.json "dossierIds") the document belongs to. */
	public List getDossierIds() {
		Object ids = metaData.get("dossierIds");
		// Anything other than a JSON array, a missing key included, gives a fresh empty list.
		return ids instanceof JSONArray ? (JSONArray) ids : new ArrayList();
	}

	public boolean hasDossier() {
		return !getDossierIds().isEmpty();
	}

	public DocumentFile getDocumentFile() {
		return documentFile;
	}

	public void setDocumentFile(DocumentFile documentFile) {
		this.documentFile = documentFile;
	}
}
