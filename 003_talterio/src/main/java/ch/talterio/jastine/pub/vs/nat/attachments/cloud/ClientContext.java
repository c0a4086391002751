package ch.talterio.jastine.pub.vs.nat.attachments.cloud;

import ch.talterio.jastine.data.record.AppContext;

/**
 * The cloud import's client context under the name Start, Uploader and AttachmentPanel use
 * ({@link ch.talterio.jastine.pub.vs.nat.attachments.api.ClientContext}), with the count of cloud documents
 * the print and upload hand to the barcode ("Belege_Cloud").
 */
public class ClientContext extends ch.talterio.jastine.pub.vs.nat.attachments.api.ClientContext {

	/**
	 * The documents imported from the cloud into the open return (the import list is cleared whenever
	 * another return becomes the open one). mode: 1 print, 2 upload.
	 */
	public int countDocuments(AppContext record, int mode) {
		// mode does not change the count: a null record gives 0, and any other record gives the
		// size of the imported documents list.
		return record == null ? 0 : getImportedDocuments().size();
	}

	/**
	 * The same count under a second name; mode is ignored here too.
	 */
	public int countCloudDocuments(AppContext record, int mode) {
		return countDocuments(record, mode);
	}
}
