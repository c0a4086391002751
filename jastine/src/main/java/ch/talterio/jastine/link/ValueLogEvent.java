package ch.talterio.jastine.link;

import ch.talterio.jastine.model.AutosaveListener;

/**
 * Logs a value set on a data element (DataElement.logChange). It is the repaint event the
 * recorder and the status handler receive: logLinks is set for values applied without the
 * editable flag, logCompute for values that came with an update.
 */
public class ValueLogEvent extends RepaintEvent {

	public ValueLogEvent(AutosaveListener model) {
		super(model);
	}

	public void setFieldPath(String fieldPath) {
		this.taxModelPath = fieldPath;
	}

	public void setLogLinks(boolean logLinks) {
		// Inverted: logLinks true gives isEditable() false, and logLinks false gives true.
		this.editable = !logLinks;
	}

	public void setLogCompute(boolean logCompute) {
		// Read back through isUpdate().
		this.update = logCompute;
	}

	public void setValue(Object value) {
		this.value = value;
	}
}
