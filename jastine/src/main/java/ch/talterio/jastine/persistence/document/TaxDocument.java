package ch.talterio.jastine.persistence.document;

import ch.talterio.jastine.AppContext;
import ch.talterio.jastine.element.ElementContainer;

import java.io.File;

/**
 * The tax return being edited (program 002): its file and a tax model of the program's model class
 * ({@link #setModelClass(Class)}), the path it is loaded from and the context it lives in.
 */
public class TaxDocument extends AttachmentContext {

	/**
	 * Static and shared by all documents: setModelClass must be called before any constructor, or
	 * newModel throws IllegalStateException.
	 */
	private static Class modelClass;

	private final boolean standardMode;
	private String exportPath;
	private AppContext documentContext;
	private Object saveContext;

	/** Sets the program's tax model class (a class implementing {@link ElementContainer}). */
	public static void setModelClass(Class taxModelClass) {
		modelClass = taxModelClass;
	}

	/** A new, untitled return with a new tax model; {@code standardMode} for the standard edition. */
	public TaxDocument(boolean standardMode) {
		super(null, newModel());
		this.standardMode = standardMode;
	}

	/** The return stored in the file (its model is read when the return is opened or imported). */
	public TaxDocument(File file) {
		// A return read from a file is never in standard mode; its model starts empty.
		this(false);
		setFile(file);
	}

	/** A new, untitled return in the same mode and context as the given one. */
	public TaxDocument(TaxDocument template) {
		this(template.standardMode);
		// Only the mode and context are taken over; the new return has no file and its own empty
		// model.
		documentContext = template.documentContext;
	}

	/** A new, empty tax model of the program's model class. */
	public static ElementContainer createModel() {
		return newModel();
	}

	/** The return's data: the XML of its tax model (as written to its file). */
	public byte[] getData() throws java.io.IOException {
		java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
		getModel().writeXml(out);
		return out.toByteArray();
	}

	/** Replaces the return's tax model (e.g. by a model of another declaration type). */
	public void setContainer(ElementContainer model) {
		setTaxModel(model);
	}

	private static ElementContainer newModel() {
		if (modelClass == null) {
			throw new IllegalStateException("no tax model class registered");
		}
		try {
			// The model class needs an accessible constructor without arguments; otherwise this
			// throws IllegalStateException.
			return (ElementContainer) modelClass.getDeclaredConstructor().newInstance();
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException("tax model " + modelClass.getName() + " cannot be created", e);
		}
	}

	public ElementContainer getModel() {
		return getTaxModel();
	}

	/** The model part that holds the entity type of the return (the model itself). */
	public ElementContainer getEntityType() {
		return getTaxModel();
	}

	public boolean isStandardMode() {
		return standardMode;
	}

	/** Whether the return has no file yet. */
	public boolean isUntitled() {
		return getFile() == null;
	}

	/** The path the return is to be loaded from (null: the user chooses). */
	public void setExportPath(String path) {
		exportPath = path;
	}

	public String getExportPath() {
		return exportPath;
	}

	public void setDocumentContext(AppContext context) {
		documentContext = context;
	}

	/** The autosave state the return was restored from, or null. */
	public void setSaveContext(Object context) {
		saveContext = context;
	}

	public Object getSaveContext() {
		return saveContext;
	}

	/**
	 * The return as one of the current period (this one is of the previous period, its model was
	 * migrated when it was loaded): a new, untitled return with this return's model.
	 */
	public TaxDocument migrate() {
		TaxDocument migrated = new TaxDocument(this);
		// The migrated return shares this model object, so changes show in both until this one is
		// discarded.
		migrated.setTaxModel(getModel());
		return migrated;
	}

	/** Whether the return's file does not exist yet (new or untitled return). */
	public boolean isFileNew() {
		// Also true for a file that was chosen but no longer exists on disk.
		return getFile() == null || !getFile().exists();
	}

	/** Marks the return's model as changed (true) or saved (false). */
	public void setChanged(boolean changed) {
		// After discard the model is null and this does nothing.
		if (getModel() != null) {
			if (changed) {
				getModel().setDirty(true);
			} else {
				getModel().clearChanged();
			}
		}
	}

	/**
	 * Reads the return's data (the XML of a tax model, also one of another period, e.g. a return of
	 * the previous period taken over by the import) into its model; the model keeps its own forms
	 * (the data's form infos are left out).
	 */
	public void importData(byte[] data) {
		try {
			org.w3c.dom.Document xml = ch.talterio.jastine.persistence.file.DefaultFileSaver.xmlFactory().newDocumentBuilder()
					.parse(new java.io.ByteArrayInputStream(data));
			org.w3c.dom.NodeList infos = xml.getElementsByTagName("FormularInfos");
			// Goes backwards because getElementsByTagName returns a live list that shrinks with
			// each removal.
			for (int i = infos.getLength() - 1; i >= 0; i--) {
				infos.item(i).getParentNode().removeChild(infos.item(i));
			}
			// The model must be a ContainerElement; a failed cast also ends as
			// IllegalArgumentException.
			new ch.talterio.jastine.persistence.ElementSerializer().deserialize(xml,
					(ch.talterio.jastine.element.ContainerElement) getModel());
		} catch (Exception e) {
			// Parse, cast and read errors all become an unchecked IllegalArgumentException, with
			// the cause kept.
			throw new IllegalArgumentException("no tax return data", e);
		}
	}

	/** The root of the return's model. */
	public ElementContainer getRootElement() {
		return getModel();
	}

	/** Releases the return after it was saved elsewhere (e.g. by the import): drops its model. */
	public void release() {
		discard();
	}

	/** Closes the return: it no longer has a file. */
	public void close() {
		setFile(null);
	}

	/** Drops the return and its model. */
	public void discard() {
		// Afterwards getFile and getModel both return null.
		close();
		setTaxModel(null);
	}
}
