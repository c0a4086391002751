package ch.talterio.jastine.link;

import ch.talterio.jastine.model.AutosaveListener;

/**
 * A value of the model was set, so its views repaint. Carries the model path of the field, the
 * new value, whether it was set by the user as editable value and whether it came with an update.
 */
public class RepaintEvent extends ProjectEvent {

	/**
	 * Only subclasses such as ValueLogEvent set these; until then path and value are null and both
	 * flags false.
	 */
	protected String taxModelPath = null;
	protected Object value = null;
	protected boolean editable = false;
	protected boolean update = false;

	public RepaintEvent(AutosaveListener model) {
		super(model);
	}

	public String getTaxModelPath() {
		return taxModelPath;
	}

	public Object getValue() {
		return value;
	}

	public boolean isEditable() {
		return editable;
	}

	public boolean isUpdate() {
		return update;
	}
}
