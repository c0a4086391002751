package ch.talterio.jastine.request;

import ch.talterio.jastine.elements.ElementList;
import ch.talterio.jastine.navigation.Target;

/** A request to the dispatcher: a workflow target (the actions' name of {@link Target}). */
public class ProcessRequest extends Target {

	/**
	 * Both constructors pass their arguments to Target unchanged; this class adds no state of its
	 * own.
	 */
	public ProcessRequest(int mode, String code, int index) {
		super(mode, code, index);
	}

	public ProcessRequest(int mode, String code, ElementList table, String dialogType, String typeAbbreviation) {
		super(mode, code, table, dialogType, typeAbbreviation);
	}
}
