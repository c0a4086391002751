package ch.talterio.jastine.pub.vs.nat.attachments.api;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

import ch.talterio.jastine.pub.vs.nat.attachments.api.importdialog.ImportDialogView;
import ch.talterio.jfw.ServiceRegistry;
import ch.talterio.jfw.Settings;

/**
 * The client side of the cloud document import: the connection (its sign-in, document handler and import
 * dialog, made once per program session), and the import the dialog confirms or cancels.
 */
public class ClientContext {

	static final Logger log = Logger.getLogger("ClientContext");

	/**
	 * Static and shared by all ClientContext objects; made once and kept until clear(), even if
	 * the setting is switched off meanwhile.
	 */
	private static CloudComponents connection;

	/** The documents shown in the import dialog. */
	private static final List<ImportDocument> offered = new ArrayList<ImportDocument>();

	/** The documents the confirmed imports downloaded. */
	private static final List<ImportDocument> imported = new ArrayList<ImportDocument>();

	/**
	 * The cloud connection: made by the registered plugin that is {@link CloudComponents} (constructor taking
	 * this context); null when the cloud is switched off (jastine.pub.attachments.cloud.enabled) or no such
	 * plugin is registered.
	 */
	public CloudComponents getConnection() {
		// Locked on the class because the connection is static, not per object.
		synchronized (ClientContext.class) {
			if (connection == null && Settings.getInstance().getBoolean("jastine.pub.attachments.cloud.enabled")) {
				// Plugins are taken as classes; the first one whose constructor succeeds is kept,
				// and a failing one is logged before the next is tried.
				for (Object p : ServiceRegistry.getInstance().getPlugins()) {
					Class c = (Class) p;
					if (CloudComponents.class.isAssignableFrom(c)) {
						try {
							connection = (CloudComponents) c.getConstructor(ClientContext.class).newInstance(this);
							break;
						} catch (Exception e) {
							log.error("Cloud-Verbindung nicht erstellt: " + c.getName(), e);
						}
					}
				}
			}
			return connection;
		}
	}

	/** The import dialog of the connection. */
	public ImportDialogView getView() {
		return getConnection() == null ? null : getConnection().getDialog();
	}

	/** Forgets the connection (sign-in session, dialog) and the last import, e.g. when another return is opened. */
	public void clear() {
		synchronized (ClientContext.class) {
			if (connection != null) {
				// Ends the sign-in session before the connection is dropped; the next
				// getConnection() builds a new one.
				connection.getLoginHandler().clearSession();
			}
			connection = null;
			offered.clear();
			imported.clear();
		}
	}

	/** Lists the new documents of the cloud into the import dialog (it keeps those it lists already). */
	public void offerDocuments() throws ServiceException {
		CloudComponents c = getConnection();
		if (c == null) {
			return;
		}
		for (ImportDocument doc : c.getAttachmentHandler().listDocuments()) {
			// Documents are matched by name, so one already offered is not added twice, even
			// across calls.
			if (!isOffered(doc)) {
				offered.add(doc);
				c.getDialog().addItem(doc);
			}
		}
	}

	private static boolean isOffered(ImportDocument doc) {
		for (ImportDocument o : offered) {
			if (o.getName().equals(doc.getName())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Downloads the documents selected in the import dialog and adds each to the open return as an
	 * attachment of the type and with the description chosen there; then the dialog closes, unless a download
	 * failed (the error is shown and the dialog stays open).
	 */
	public void confirmImport() {
		CloudComponents c = getConnection();
		if (c == null) {
			return;
		}
		ImportDialogView view = c.getDialog();
		view.showBusy();
		boolean failed = false;
		try {
			for (ImportDocument doc : offered) {
				// Already imported documents are skipped, so confirming again downloads only the
				// rest.
				if (doc.isSelectedForImport() && !doc.isImported()) {
					try {
						view.setBusyMessage(doc.getFileName());
						c.getAttachmentHandler().downloadDocument(doc);
						ch.talterio.jfw.model.CodeEntry type = (ch.talterio.jfw.model.CodeEntry) doc.getType();
						// Without a type, or when attaching fails, the document stays not imported
						// and is tried again on the next confirm while still selected.
						if (type == null || !attach(doc, type, view)) {
							continue;
						}
						doc.setImported(true);
						imported.add(doc);
					} catch (ServiceException e) {
						// A failed download does not stop the loop; the other documents are still
						// imported.
						log.error(e.getMessage(), e);
						failed = true;
					}
				}
			}
		} finally {
			// The busy state is hidden even when attaching throws.
			view.hideBusy();
		}
		if (failed) {
			ch.talterio.jfw.MessageBox.showError(view instanceof java.awt.Component ? (java.awt.Component) view : null,
					ch.talterio.jfw.app.AppContext.getResources(), "cloud.import.connectivityError");
			return;
		}
		if (view instanceof java.awt.Window) {
			((java.awt.Window) view).dispose();
		}
	}

	/** Adds the downloaded document to the open return, as the attachment dialog adds a file. */
	private boolean attach(ImportDocument doc, ch.talterio.jfw.model.CodeEntry type, ImportDialogView view) {
		ch.talterio.jastine.pub.startpanel.Start start = ch.talterio.jastine.pub.startpanel.Start.getInstance();
		return new ch.talterio.jastine.pub.vs.nat.attachments.AttachmentHandler(start.getRecord(),
				start.getMainFrame().getAttachments()).addFiles(doc.getDocumentFile().getFile().getPath(), type.getText(),
				type.getId(), doc.getDescription(), false, (java.awt.Window) view);
	}

	/** The import dialog was cancelled: nothing is downloaded. */
	public void cancelImport() {
		log.info("Import abgebrochen");
	}

	/** The documents the confirmed imports downloaded. */
	public List<ImportDocument> getImportedDocuments() {
		// The live list, not a copy; clear() empties it.
		return imported;
	}
}
