package ch.talterio.jastine.link;

import ch.talterio.jastine.model.AutosaveListener;

/**
 * Logs DataElement.executeAction(); it is the execute-action event the recorder receives.
 */
public class ActionLogEvent extends ExecuteActionEvent {

	public ActionLogEvent(AutosaveListener model) {
		super(model);
	}

	public void setFieldPath(String fieldPath) {
		// Writes the field that ExecuteActionEvent.getTaxModelPath() returns; it is null until
		// set.
		this.taxModelPath = fieldPath;
	}
}
