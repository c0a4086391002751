package ch.talterio.jfw.util;

/** Takes the result of a dialog (e.g. the calculator): null until the dialog was confirmed. */
public class ResultHolder {

	/**
	 * Null means there is no confirmed result, so callers must check before unboxing.
	 */
	private Double result;

	public Double getResult() {
		return result;
	}

	public void setResult(Double result) {
		this.result = result;
	}
}
