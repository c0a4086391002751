package ch.talterio.jastine.pub.vs.nat.result;

import ch.talterio.jastine.element.ContainerElement;
import ch.talterio.jastine.element.ElementContainer;
import ch.talterio.jfw.UserSettings;

/**
 * The result of a transmission, kept with the tax return: the web service's answer (or none when
 * it failed) in the field MDT_CUebermittlungsResultat of its StaticElements; also the taxpayer
 * number the transmission refers to and the folder the transmitted PDFs are backed up in (setting
 * upload.backup.path, else the save folder; none: the PDFs are not kept).
 */
public class ResultStore {

	static final String RESULT_FIELD = "MDT_CUebermittlungsResultat";

	private final ElementContainer root;

	public ResultStore(ElementContainer root) {
		this.root = root;
	}

	private ContainerElement statics() {
		return root == null ? null : root.getChild("StaticElements");
	}

	/** Stores the answer of the transmission (null: no valid answer). */
	public void store(String result) {
		// Without a model, a StaticElements group or the field, the answer is dropped; store never
		// creates the field.
		ContainerElement field = statics() == null ? null : statics().getElement(RESULT_FIELD);
		if (field != null) {
			field.setValue(result);
		}
	}

	/** The taxpayer number (MDT_CSteuerpflNr, with its dots), "" when none. */
	public String getTaxNumber() {
		String number = statics() == null ? null : statics().getString("MDT_CSteuerpflNr");
		// Callers get "" rather than null, so they need no null check.
		return number == null ? "" : number;
	}

	/** The folder of the transmitted PDFs: the setting, else the save folder (where the return's PDFs lie). */
	public String getBackupPath() {
		String path = UserSettings.getInstance().getString("upload.backup.path");
		// A setting of only whitespace counts as unset and falls back to _SaveDir.
		return path == null || path.trim().length() == 0 ? UserSettings.getInstance().getString("_SaveDir") : path;
	}
}
