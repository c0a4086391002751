package ch.talterio.jastine.model;

/**
 * The status of a form instance: complete (green), incomplete (yellow) or faulty (red); the values
 * are the {@link StatusCheck.Result} constants.
 */
public interface Status {

	/**
	 * These alias the enum constants, so comparing with == matches Result values.
	 */
	StatusCheck.Result STATUS_GREEN = StatusCheck.Result.STATUS_GREEN;
	StatusCheck.Result STATUS_YELLOW = StatusCheck.Result.STATUS_YELLOW;
	StatusCheck.Result STATUS_RED = StatusCheck.Result.STATUS_RED;
}
