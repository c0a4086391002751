package ch.talterio.jastine.link;

import ch.talterio.jastine.model.AutosaveListener;

/**
 * The action of a data element was executed (replayed by the recorder as command 8).
 */
public class ExecuteActionEvent extends ProjectEvent {

	/**
	 * Protected so the logging subclass can set it; null until then.
	 */
	protected String taxModelPath = null;

	public ExecuteActionEvent(AutosaveListener model) {
		super(model);
	}

	public String getTaxModelPath() {
		return taxModelPath;
	}
}
