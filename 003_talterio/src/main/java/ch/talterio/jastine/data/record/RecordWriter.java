/*
 * Saves a record through a RecordController built without a handler, so no file dialog opens; a
 * record without a file first takes the one TaxFileHandler gives it.
 */
package ch.talterio.jastine.data.record;

import ch.talterio.jastine.persistence.records.RecordController;
import ch.talterio.jastine.pub.vs.nat.io.TaxFileHandler;

import java.io.IOException;

/** Writes a record into its tax file (the program's encrypted format, RecordController). */
public class RecordWriter {

	private final TaxFileHandler handler;

	public RecordWriter(TaxFileHandler handler) {
		this.handler = handler;
	}

	public void write(AppContext record) throws IOException {
		if (record.getFile() == null) {
			record.setFile(handler.getFile(record));
		}
		// save reports a missing file or model, or a failed write, as false rather than throwing;
		// it becomes an IOException here.
		if (!new RecordController().save(record)) {
			throw new IOException("Steuerdatei nicht geschrieben: " + record.getFile());
		}
	}
}
