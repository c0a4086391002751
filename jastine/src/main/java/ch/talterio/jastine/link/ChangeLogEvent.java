/*
 * Carries the model path of the changed field, set by setFieldPath after construction;
 * getTaxModelPath returns null until then.
 */
package ch.talterio.jastine.link;

import ch.talterio.jastine.model.AutosaveListener;

/**
 * Logs DataElement.commitChange() (replayed by the recorder as command 6).
 */
public class ChangeLogEvent extends ProjectEvent {

	private String taxModelPath = null;

	public ChangeLogEvent(AutosaveListener model) {
		super(model);
	}

	public void setFieldPath(String fieldPath) {
		this.taxModelPath = fieldPath;
	}

	public String getTaxModelPath() {
		return taxModelPath;
	}
}
