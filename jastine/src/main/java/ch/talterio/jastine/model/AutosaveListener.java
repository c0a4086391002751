package ch.talterio.jastine.model;

import ch.talterio.jastine.pdftax.JstAbxBarcodeDefinition;
import java.awt.Font;
import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Locale;
import java.util.Observable;
import java.util.Observer;

import ch.talterio.jfw.state.DirtyListener;

/**
 * The tax model as its elements, events and savers see it (implemented by {@link TaxModel}). The default methods are the other names callers use for the model's members.
 */
public interface AutosaveListener extends Observer, Context, ch.talterio.jastine.taxmodel.CellValue {

	boolean isEnabled();

	void setEnabled(boolean enabled);

	boolean isCalculating();

	void addPendingObservable(Observable observable);

	void notifyPendingObservables();

	FormModel getOwner();

	Calculator getController();

	int getYear();

	void addChangeObserver(Observer observer);

	void removeChangeObserver(Observer observer);

	void setDirty(boolean dirty2);

	boolean isDirty();

	void setAutoCalculate(boolean autoCalculate);

	boolean isAutoCalculate();

	double getBottomMargin();

	double getTopMargin();

	void setBottomMargin(double bottomMargin);

	void setTopMargin(double topMargin);

	double getLeftMargin();

	void setLeftMargin(double leftMargin);

	double getRightMargin();

	void setRightMargin(double rightMarin);

	int getScreenDpi();

	void setScreenDpi(int screenDpi);

	void setHidden(boolean hidden);

	boolean isHidden();

	Font getFont();

	Font getAltFont();

	Font getFallbackFont();

	void setFontFamily(String fontFamily);

	String getFontFamily();

	void setFontSize(int fontSize);

	int getFontSize();

	void setFontStyle(int fontStyle);

	int getFontStyle();

	void setAltFontFamily(String familyName);

	String getAltFontFamily();

	void setAltFontStyle(int altFontStyle);

	int getAltFontStyle();

	void setAltFontSize(int altFontSize);

	int getAltFontSize();

	void setFallbackFontFamily(String fallbackFontFamily);

	String getFallbackFontFamily();

	void setFallbackFontSize(int fontSize);

	int getFallbackFontSize();

	void setFallbackFontStyle(int fontStyle);

	int getFallbackFontStyle();

	void setPrecision(int precision);

	int getPrecision();

	Iterator iterateChildren();

	void fillBarcodeValues(JstAbxBarcodeDefinition barcodeDef, Hashtable tableValues) throws Exception;

	String getTextValue();

	String getKeyValue();

	void importValue(String dstValue) throws Exception;

	void registerDataElement(DataElement de);

	String getCaption();

	void refreshReferences();

	boolean isNotifyEnabled();

	void setNotifyEnabled(boolean notifyEnabled);

	void onReset();

	String getCountryCode();

	int getModelIndex();

	String getDescription();

	void registerResources();

	void unregisterResources();

	void setPageIndex(int pageIndex);

	int getPageIndex();

	void setReadOnly(boolean readOnly);

	boolean isReadOnly();

	ModelNode findByPath(String fieldID);

	Date getStartDate();

	void setStartDate(Date startDate);

	Date getEndDate();

	void setEndDate(Date endDate);

	Locale getLocale();

	/** Builds the model's elements (called once by the model's constructor). */
	void initialize();

	// ------------------------------------------------------------------ shared with the elements

	void addListener(DirtyListener listener);

	void removeListener(DirtyListener listener);

	boolean hasChanged();

	void setChanged();

	void clearChanged();

	void refreshChildren();

	// ------------------------------------------------------------------ other names callers use

	/** Sends the collected changes of the elements to their observers. */
	default void fireChanges() {
		// Observers hear nothing of collected changes until this runs; Calculator.fireChanged
		// sends the same pending set.
		notifyPendingObservables();
	}

	/** Recomputes the model. */
	default void refresh() {
		refreshChildren();
	}

	/** Collects a changed element until {@link #fireChanges()}. */
	default void registerChangedObservable(Observable observable) {
		addPendingObservable(observable);
	}

	/**
	 * Like registerChangedObservable, this only collects; nothing is sent until fireChanges.
	 */
	default void observableChanged(Observable observable) {
		addPendingObservable(observable);
	}

	default boolean isUpdateEnabled() {
		return isNotifyEnabled();
	}

	default boolean isActive() {
		return isEnabled();
	}

	/** The document the model belongs to. */
	default FormModel getDocument() {
		// getDocument, getData and getRootDocument all return the owner.
		return getOwner();
	}

	/** Canton code (e.g. GR). */
	default String getCanton() {
		return getCountryCode();
	}

	/** Program type: 1 natural persons, 2 legal persons. */
	default int getProgramType() {
		return getModelIndex();
	}

	default int getTaxYear() {
		return getYear();
	}

	/** The element with the path ("A|B|C"). */
	default ModelNode getElementById(String id) {
		// The id is looked up as a path, the same lookup getElement does.
		return findByPath(id);
	}

	default ModelNode getElement(String path) {
		return findByPath(path);
	}

	/** The document (forms, instances, lists) of the model. */
	default FormModel getData() {
		return getOwner();
	}

	/** Registers the model's resources when it becomes the current model. */
	default void attach() {
		registerResources();
	}

	/** Unregisters the model's resources when another model becomes current. */
	default void detach() {
		unregisterResources();
	}

	default void setModified(boolean modified) {
		setDirty(modified);
	}

	default void resetState() {
		onReset();
	}

	default boolean isBulkUpdate() {
		// Reads the same flag that setBulkUpdate and setNotifyEnabled write.
		return isNotifyEnabled();
	}

	default void setBulkUpdate(boolean notify) {
		setNotifyEnabled(notify);
	}

	/** Fills the model from the values of a barcode. */
	default void setBarcodeData(JstAbxBarcodeDefinition definition, Hashtable tableValues) throws Exception {
		fillBarcodeValues(definition, tableValues);
	}

	/** Tells the model that a field got its value from outside (barcode import). */
	default void notifyElement(DataElement element) {
		registerDataElement(element);
	}

	/** The title of the model (its caption). */
	default String getTitle() {
		return getCaption();
	}

	/** The model as {@link TaxModel} (every model is one). */
	default TaxModel getTaxModel() {
		// Throws ClassCastException for an implementation that is not a TaxModel.
		return (TaxModel) this;
	}

	/** Whether added and removed elements are reported to a {@link Tracker}: the model tracks none. */
	default boolean isTracking() {
		// Kept in step with getTracker: nothing is tracked, so the tracker is null.
		return false;
	}

	default Tracker getTracker() {
		return null;
	}

	/** Told about elements added to and removed from the model. */
	// ------------------------------------------------------------------ called by TaxManager, JstPdfTax and print

	/** Hook before an external run (print, PDF, barcode): a model prepares its derived values. */
	default void prepareExternal() {
	}

	/** Hook after the external preparation is complete. */
	default void finishExternal() {
	}

	/** Hook when the external run is released again. */
	default void releaseExternal() {
	}

	/** Hook to restore what prepareExternal changed. */
	default void restoreExternal() {
	}

	/** Hook after the barcode was rebuilt for the model. */
	default void updateBarcode() {
	}

	/** The families of the model's fonts (text, alternative, fallback), each once. */
	default Iterator getFontNames() {
		// The LinkedHashSet keeps the order text, alternative, fallback and drops repeats; null
		// families are skipped, so the iterator can be empty.
		java.util.Set names = new java.util.LinkedHashSet();
		for (String f : new String[] { getFontFamily(), getAltFontFamily(), getFallbackFontFamily() }) {
			if (f != null) {
				names.add(f);
			}
		}
		return names.iterator();
	}

	/** Number of decimal digits of the model. */
	default int getDigits() {
		return getPrecision();
	}

	/** Font of print titles: the model font in bold. */
	default Font getTitleFont() {
		// Needs a non-null model font; the family and size are kept and only the style becomes
		// bold.
		return getFont().deriveFont(Font.BOLD);
	}

	/** Font of print labels: the model's alternative font. */
	default Font getLabelFont() {
		return getAltFont();
	}

	default int getDefaultFontSize() {
		return getFontSize();
	}

	/** Font files are resources next to the model class. */
	default ch.talterio.jastine.TaxModelSource getFontSource() {
		// getClass() gives the implementing class, so fonts are looked up next to the concrete
		// model, not next to this interface.
		return new ch.talterio.jastine.TaxModelSource(null, 0, 0, null, getClass().getName());
	}

	/** Whether landscape pages are printed rotated; a model that wants it overrides this. */
	default boolean isRotateLandscape() {
		return false;
	}

	/** Print scale of the model in percent. */
	default int getScalePercent() {
		return 100;
	}

	/** Zoom of the model's pages in percent (print layout). */
	default int getZoom() {
		// Follows getScalePercent unless a model overrides it, so both are 100 by default.
		return getScalePercent();
	}

	/** The document (form model) at the root of the model. */
	default FormModel getRootDocument() {
		return getOwner();
	}

	/** The path of the element with the given id (null when the model has none). */
	default String getElementPath(String id) {
		ModelNode e = findByPath(id);
		// An id that finds no element gives null here instead of failing on getPath.
		return e == null ? null : e.getPath();
	}

	/** Whether the model's document is loaded (no file is being read into it). */
	boolean isDocumentLoaded();

	/** Whether the model is being disposed (its instances are then left as they are). */
	boolean isDisposing();

	/** The definition the form items read (table dialogs, view index). */
	ModelDefinition getFormDefinition();

	/** Layout version of the model's forms (1: the newer form layout). */
	default int getLayoutVersion() {
		// 0 by default; a model on the newer layout overrides this to return 1.
		return 0;
	}

	/** The working mode of the model (1: the forms are filled in; set by the program). */
	int getMode();

	/** The layout mode of the model's tables (1: tables are edited in place). */
	int getLayoutMode();

	/** The table row the model is bound to: none (0), the model is no table-row instance. */
	default int getRowBinding() {
		return 0;
	}

	/** The PDF password of the model's output (null: none). */
	String getPassword();

	/** The forms selected for the tax output (comma separated names; null: all). */
	String getTaxSelection();

	/** Remembers the path the model's output was written to. */
	void setOutputPath(String path);

	/**
	 * Receives elements added to and removed from the model; the default methods supply no
	 * tracker.
	 */
	interface Tracker {

		void elementAdded(ModelNode element);

		void elementRemoved(ModelNode element);
	}

	// ------------------------------------------------------------------ report printing (006 print/JstReportPrinter)

	/** True if the model's report form is an input form (landscape pages keep their footer space). */
	default boolean isInputReportForm() {
		return false;
	}
}
