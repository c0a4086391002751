package ch.talterio.jastine.pub.vs.nat.attachments.api;

import ch.talterio.jastine.pub.vs.nat.attachments.api.importdialog.Attachment;
import ch.talterio.jfw.preview.PreviewFactory;

/**
 * Lists and fetches the documents of an attachment source (e.g. the cloud document service).
 */
public interface AttachmentHandler {

	Attachment[] listAttachments() throws ServiceException;

	boolean isCachingEnabled();

	ImportDocument[] listDocuments() throws ServiceException;

	/**
	 * ClientContext reads doc.getDocumentFile() right after this call, so an implementation must
	 * set it.
	 */
	void downloadDocument(ImportDocument doc) throws ServiceException;

	void addAttachment(Attachment attachment);

	PreviewFactory getPreviewFactory();
}
