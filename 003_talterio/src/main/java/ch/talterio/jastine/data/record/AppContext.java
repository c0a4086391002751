package ch.talterio.jastine.data.record;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;

import ch.talterio.jastine.element.ElementContainer;

/**
 * One tax return of program 003 (the record): its tax file, its model (the form data) and
 * whether it is read only. The code names it AppContext in several packages; this is the one
 * class (import mends in the callers). The model has several names in the callers (form data,
 * model, data model, tax data, root, document); all are the same model.
 */
public class AppContext implements ch.talterio.jastine.core.context.AppContext {

	private ElementContainer model;
	private File file;
	private boolean readOnly;
	private Object bundleInfo;
	/**
	 * Kept beside the model; getContent falls back to it when there is no model.
	 */
	private byte[] restoredData;

	/** An empty record (no file, no model yet). */
	public AppContext() {
	}

	/** A new record; when {@code fresh} it gets a new, empty model of the program's model class. */
	public AppContext(boolean fresh) {
		this();
		if (fresh) {
			// createModel may give null, so even a fresh record can have no model.
			this.model = createModel();
		}
	}

	/**
	 * A new model of the program's model class (TaxManager.setTaxModelClass, done by BeanRegistry at
	 * start), or null when none is set or it is no element model.
	 */
	public static ElementContainer createModel() {
		try {
			Object m = ch.talterio.jastine.TaxManager.getInstance().createTaxModel();
			// A model of another type counts as none.
			return m instanceof ElementContainer ? (ElementContainer) m : null;
		} catch (RuntimeException e) {
			org.apache.log4j.Logger.getLogger("jastine.data.record.AppContext").error("Kein Steuermodell", e);
			return null;
		}
	}

	/** A new record from a loaded one (new tax return): the given one's bundle, a new, empty model. */
	public AppContext(AppContext template) {
		this.model = createModel();
		// Only the bundle is taken over; file and read-only state start empty.
		this.bundleInfo = template.bundleInfo;
	}

	/** The record of a tax file; read only when only its data is read (lists, exports). */
	public AppContext(File file, boolean readOnly) {
		this.file = file;
		this.readOnly = readOnly;
	}

	// ------------------------------------------------------------------ model

	public void setModel(ElementContainer model) {
		this.model = model;
	}

	public ElementContainer getModel() {
		return model;
	}

	public ElementContainer getFormData() {
		return model;
	}

	public ElementContainer getDataModel() {
		return model;
	}

	public ElementContainer getTaxData() {
		return model;
	}

	public ElementContainer getRoot() {
		return model;
	}

	public ElementContainer getRootElement() {
		return model;
	}

	public ElementContainer getDocument() {
		return model;
	}

	/** The data of the record as XML: the model written out, else the restored (autosaved) data. */
	public byte[] getContent() throws IOException {
		if (model == null) {
			// Without a model: the restored bytes, or null when nothing was restored.
			return restoredData;
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		model.writeXml(out);
		return out.toByteArray();
	}

	/** Data restored from an autosave; read into the model when there is one. */
	public void setRestoredData(byte[] data) {
		// Kept first, so the data stays here even when reading it into the model fails below.
		this.restoredData = data;
		if (model != null && data != null) {
			try {
				model.readXml(new ByteArrayInputStream(data));
			} catch (IOException e) {
				// An unreadable stream surfaces as an unchecked exception.
				throw new IllegalArgumentException("Wiederhergestellte Daten nicht lesbar", e);
			}
		}
	}

	/** Data restored from an autosave, null without. */
	public byte[] getRestoredData() {
		return restoredData;
	}

	// ------------------------------------------------------------------ file, state

	public File getFile() {
		return file;
	}

	public void setFile(File file) {
		this.file = file;
	}

	public void setFileName(String fileName) {
		// Null clears the file.
		this.file = fileName == null ? null : new File(fileName);
	}

	public String getFileName() {
		return file == null ? null : file.getName();
	}

	public boolean isReadOnly() {
		return readOnly;
	}

	public Object getBundleInfo() {
		return bundleInfo;
	}

	public void setBundleInfo(Object bundleInfo) {
		this.bundleInfo = bundleInfo;
	}

	/** The record is saved: its model counts as unchanged. */
	public void commit() {
		// Without a model nothing is marked saved.
		if (model != null) {
			model.clearChanged();
			model.setDirty(false);
		}
	}

	/** Lets go of the model and the data (the record is no longer used). */
	public void dispose() {
		// File, bundle and attachments remain; getContent then gives null.
		model = null;
		restoredData = null;
	}

	private final java.util.List attachments = new java.util.ArrayList();

	/** The attachments (persistence.attachment.Attachment) of the tax return. */
	public java.util.List getAttachments() {
		// The live list, not a copy: changes by the caller change the record.
		return attachments;
	}

	/** Same as {@link #getAttachments()}. */
	public java.util.List getAttachmentFiles() {
		// The same list object as getAttachments.
		return attachments;
	}

	/** The items the tax return holds already: its attachments, by file name. */
	@Override
	public java.util.Collection getExistingItems() {
		java.util.List items = new java.util.ArrayList();
		for (Object o : attachments) {
			final ch.talterio.jastine.persistence.attachment.Attachment a = (ch.talterio.jastine.persistence.attachment.Attachment) o;
			items.add(new ch.talterio.jastine.core.context.ExistingItem() {
				public String getName() {
					// Read at each call, not when the item is made.
					return a.getFileName();
				}
			});
		}
		return items;
	}

	/** The taxpayer of the tax return: name (MDT_CName) and number (digits of MDT_CSteuerpflNr). */
	@Override
	public User getUser() {
		// Values are taken when getUser is called; later model changes do not reach this User.
		final Object name = model == null ? null : model.getValue("MDT_CName");
		final Object number = model == null ? null : model.getValue("MDT_CSteuerpflNr");
		return new User() {
			public String getName() {
				// A missing name gives an empty string.
				return name == null ? "" : name.toString();
			}

			public long getId() {
				// Only the digits count: "12.345.678" gives 12345678, and no digits or no number
				// gives 0.
				String digits = number == null ? "" : number.toString().replaceAll("[^0-9]", "");
				// More digits than a long holds make parseLong throw NumberFormatException.
				return digits.length() == 0 ? 0 : Long.parseLong(digits);
			}
		};
	}

	/** The program context the tax return lives in (code tables ...). */
	public ch.talterio.jastine.AppContext getSession() {
		// The program-wide context, not this record.
		return ch.talterio.jastine.AppContext.getInstance();
	}
}
