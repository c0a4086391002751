package ch.talterio.jastine.link;

/**
 * Sent before the clipboard content is pasted into the table with the given id.
 */
public class BeforePasteEvent extends ProjectEvent {

	public BeforePasteEvent(String tableId) {
		// The event belongs to the model the TaxManager holds when it is created.
		super();
	}
}
